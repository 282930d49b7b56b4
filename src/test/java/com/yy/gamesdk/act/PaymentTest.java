package com.yy.gamesdk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.yy.gamesdk.PayInfo;
import com.yy.gamesdk.YYGame;
import com.yy.gamesdk.utils.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.cocos2dx.lua.Cocos2dxActivity;
import org.cocos2dx.lua.GameHarness;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Host;

public class PaymentTest extends GameHarness {
	private static final String PAY = "5#@$s1#@$role7#@$x#@$hero#@$x#@$x#@$6.0#@$x#@$ext9";

	private void loginAsYYUser() {
		init();
		lua("2");
		click(Host.open(YYGLoginMain.class), "yy_start_btn");
		YYGLoginYY yy = Host.open(YYGLoginYY.class);
		type(yy, "username", "player1");
		type(yy, "password", "pass123");
		click(yy, "loginbtn");
		heard(Cocos2dxActivity.SDKLOGINSUCCESS);
	}

	private WebView payPage() {
		lua(PAY);
		return view(Host.open(YYGPayWeb.class), "webview");
	}

	private static Object js(WebView page, String name, String method, Object... args) throws Exception {
		Object target = shadowOf(page).getJavascriptInterface(name);
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				Object result = m.invoke(target, args);
				Host.settle();
				return result;
			}
		}
		throw new NoSuchMethodException(name + "." + method);
	}

	private void switchOn(String name) {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData.putBoolean(name, true);
	}

	@Test
	public void paidPageClosesWithSuccess() throws Exception {
		loginAsYYUser();
		WebView page = payPage();
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://pay.example/wap/index_v2.do?token=50001%3A"));
		for (String part : new String[] {"gameId=YOUR_YY_APP_ID", "serverId=s1", "roleId=role7", "nickname=hero",
				"itemId=ZS", "amount=6.0", "cparam=ext9"}) {
			assertTrue(part, url.contains("&" + part));
		}
		js(page, "gamecenter", "onPayResult", 0);
		js(page, "gamecenter", "closePage");
		heard(Cocos2dxActivity.SDKPAYSUCCESS);
	}

	@Test
	public void closingUnpaidCancels() {
		loginAsYYUser();
		WebView page = payPage();
		((YYGPayWeb) Host.top()).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		heard(Cocos2dxActivity.SDKPAYCANCEL);
		assertFalse(didHear(Cocos2dxActivity.SDKPAYSUCCESS));
	}

	@Test
	public void guestIsSentToConvertWith10005() {
		init();
		lua("2");
		click(Host.open(YYGLoginMain.class), "quick_start_btn");
		heard(Cocos2dxActivity.SDKLOGINSUCCESS);
		final List<Integer> codes = new ArrayList<Integer>();
		YYGame.getInstance().pay(activity, new PayInfo(), (code, data) -> codes.add(code));
		assertEquals("[10005]", codes.toString());
		Host.open(YYGGuestConvert.class);
	}

	@Test
	public void payBeforeInitIsRefusedWith10002() {
		final List<Integer> codes = new ArrayList<Integer>();
		YYGame.getInstance().pay(activity, new PayInfo(), (code, data) -> codes.add(code));
		assertEquals("[10002]", codes.toString());
		assertNull(Host.openNext());
	}

	@Test
	public void debugPropertiesUseTheTestPayAddress() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		util.writeStringToFile("Debug=1", Environment.getExternalStorageDirectory() + "/com.yy.yygamesdkExt/config/properties.dat");
		loginAsYYUser();
		assertTrue(shadowOf(payPage()).getLastLoadedUrl().startsWith("https://pay-test.example/"));
	}

	@Test
	public void iapInTheMatchingZoneAnswersUnpaidAndReloads() throws Exception {
		switchOn("iap");
		loginAsYYUser();
		lua("7#@$enterGameServer#@$s1#@$role7#@$hero");
		WebView page = payPage();
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.endsWith("&source=yidong"));
		page.loadUrl("about:blank");
		js(page, "gamecenter", "payFor10086", "30000800001", "ext9");
		assertTrue(lastToast().startsWith("订购失败"));
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		page.loadUrl("about:blank");
		js(page, "gamecenter_IAP", "pay", "30000800001", "ext9");
		assertTrue(Host.waitFor(() -> url.equals(shadowOf(page).getLastLoadedUrl())));
	}

	@Test
	public void iapPaidOrderClosesWithSuccess() throws Exception {
		switchOn("iap");
		loginAsYYUser();
		WebView page = payPage();
		Purchase.setNextResult(102);
		js(page, "gamecenter_IAP", "pay", "30000800001", "ext9");
		heard(Cocos2dxActivity.SDKPAYSUCCESS);
	}

	@Test
	public void iapOutsideTheZoneAddsNoSource() {
		switchOn("iap");
		loginAsYYUser();
		lua("7#@$enterGameServer#@$s2#@$role7#@$hero");
		assertFalse(shadowOf(payPage()).getLastLoadedUrl().contains("source="));
	}

	@Test
	public void alipayAnswersUnpaidAndReloads() throws Exception {
		switchOn("ali");
		loginAsYYUser();
		WebView page = payPage();
		String url = shadowOf(page).getLastLoadedUrl();
		page.loadUrl("about:blank");
		js(page, "gamecenter_Ali", "pay", "order-1", "ext9");
		assertTrue(Host.waitFor(() -> url.equals(shadowOf(page).getLastLoadedUrl())));
		assertFalse(didHear(Cocos2dxActivity.SDKPAYSUCCESS));
	}
}
