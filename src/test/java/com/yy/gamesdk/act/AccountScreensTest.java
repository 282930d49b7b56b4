/*
 * Robolectric tests of the account screens reached from login: the register and forgotten-password
 * web pages, guest recovery, the personal centre and guest conversion. Screens are driven by
 * resource name through GameHarness's view, click and type helpers, and Host.open returns the
 * activity started next. Server answers arrive asynchronously, so results are polled with
 * Host.waitFor.
 */
package com.yy.gamesdk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.gamesdk.common.Const;
import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.data.YYUserInfo;
import com.yy.gamesdk.logic.SdkServerProxyImp;
import com.yy.gamesdk.logic.UserManagerImp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.Cocos2dxActivity;
import org.cocos2dx.lua.GameHarness;
import org.junit.Test;

import standin.Host;

public class AccountScreensTest extends GameHarness {

	/**
	 * This runs init, then lua("2") to open YYGLoginMain, then clicks its yy_start_btn and returns
	 * the YYGLoginYY that click opens.
	 */
	private YYGLoginYY openPasswordScreen() {
		init();
		lua("2");
		click(Host.open(YYGLoginMain.class), "yy_start_btn");
		return Host.open(YYGLoginYY.class);
	}

	@Test
	public void registerPageLoadsAndClosesOnTheGameCentreCommand() throws Exception {
		click(openPasswordScreen(), "header_rightbtn");
		YYRegisterActivity register = Host.open(YYRegisterActivity.class);
		WebView page = view(register, "webview");
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("reg4Wap.do"));
		Object external = shadowOf(page).getJavascriptInterface("external");
		// The bridge method is looked up by name and made accessible, so the test can call it
		// without compile-time access to its class.
		Method send = external.getClass().getMethod("sendCommand", String.class, String.class);
		send.setAccessible(true);
		send.invoke(external, "other", "");
		// Any command other than gamecenter leaves the register page open, while gamecenter
		// finishes it.
		assertFalse(register.isFinishing());
		send.invoke(external, "gamecenter", "");
		assertTrue(register.isFinishing());
	}

	@Test
	public void forgotPasswordPageLoadsItsAddress() {
		click(openPasswordScreen(), "retrieve");
		YYForgetPasswordActivity forget = Host.open(YYForgetPasswordActivity.class);
		assertEquals(Const.URL.FORGET_PASSWORD_URL, shadowOf((WebView) view(forget, "webview")).getLastLoadedUrl());
	}

	@Test
	public void guestRetrieveBringsTheGuestBackAndRefusesAWrongCode() {
		YYGLoginYY yy = openPasswordScreen();
		final List<GuestInfo> guests = new ArrayList<GuestInfo>();
		SdkServerProxyImp.getInstance().guestCreate("YOUR_YY_APP_ID", "device-9", (code, msg, guest) -> guests.add(guest));
		assertTrue(Host.waitFor(() -> !guests.isEmpty()));
		GuestInfo lost = guests.get(0);
		// The new guest is dropped from storage, so recovery is the only way back to it.
		UserManagerImp.getInstance().removeGuestInfo();

		click(yy, "guest_retrieve");
		assertTrue(yy.isFinishing());
		YYGGuestRetrieve retrieve = Host.open(YYGGuestRetrieve.class);
		type(retrieve, "guest_account", lost.userId);
		click(retrieve, "submit_btn");
		// With no recovery code entered, the prompt toast is checked at once, without waiting.
		assertEquals("请输入恢复码", lastToast());
		type(retrieve, "retrieve_code", "nope");
		click(retrieve, "submit_btn");
		assertTrue(lastToast().startsWith("找回游客帐号失败:"));
		// A refused code stores no guest.
		assertNull(UserManagerImp.getInstance().getGuestInfo());
		server.breakNext("guest_recover", "502 Bad Gateway");
		click(retrieve, "submit_btn");
		// When the recovery call fails at the gateway, the toast is the failure prefix alone.
		assertTrue(Host.waitFor(() -> "找回游客帐号失败:".equals(lastToast())));

		type(retrieve, "retrieve_code", lost.retCode);
		click(retrieve, "submit_btn");
		assertTrue(retrieve.isFinishing());
		assertEquals(lost, UserManagerImp.getInstance().getLastUserInfo());
		// The right code brings back the same guest, password included.
		assertEquals(lost.pwd, ((GuestInfo) UserManagerImp.getInstance().getLastUserInfo()).pwd);
	}

	@Test
	public void personalCentreShowsTheYYUserAndLogsOut() {
		YYGLoginYY yy = openPasswordScreen();
		type(yy, "username", "player1");
		type(yy, "password", "pass123");
		click(yy, "loginbtn");
		heard(Cocos2dxActivity.SDKLOGINSUCCESS);

		lua("3");
		YYPersonalCenterActivity centre = Host.open(YYPersonalCenterActivity.class);
		assertEquals("YY50001", ((TextView) view(centre, "nickname_text")).getText().toString());
		ImageView head = view(centre, "head_iv");
		assertTrue(Host.waitFor(() -> head.getDrawable() != null));
		// The guest conversion entry stays hidden for a non-guest user.
		assertEquals(View.GONE, view(centre, "guest_convert").getVisibility());

		click(centre, "logout_btn");
		heard(Cocos2dxActivity.LOGOUT);
		// After logout, lua("2") opens the login screen again rather than the personal centre.
		lua("2");
		assertNotNull(Host.open(YYGLoginMain.class));
	}

	@Test
	public void guestConvertsToAYYAccountFromThePersonalCentre() {
		init();
		lua("2");
		click(Host.open(YYGLoginMain.class), "quick_start_btn");
		heard(Cocos2dxActivity.SDKLOGINSUCCESS);
		lua("3");
		YYPersonalCenterActivity centre = Host.open(YYPersonalCenterActivity.class);
		assertTrue(Host.waitFor(() -> ((ImageView) view(centre, "head_iv")).getDrawable() != null));
		click(centre, "guest_convert");

		YYGGuestConvert convert = Host.open(YYGGuestConvert.class);
		type(convert, "username", "player2");
		type(convert, "password", "wrong");
		click(convert, "convert_btn");
		assertTrue(Host.waitFor(() -> "登录失败:密码错误".equals(lastToast())));
		// A refused conversion keeps the convert screen on top.
		assertSame(convert, Host.top());

		type(convert, "password", "secret456");
		click(convert, "convert_btn");
		// Success closes the convert screen back to the centre, which then shows the new name,
		// hides the guest entry and holds yyuid 50002.
		assertTrue(Host.waitFor(() -> convert.isFinishing() && Host.top() == centre));
		assertEquals("player2", ((TextView) view(centre, "nickname_text")).getText().toString());
		assertEquals(View.GONE, view(centre, "guest_convert").getVisibility());
		assertNull(UserManagerImp.getInstance().getGuestInfo());
		assertEquals(50002, ((YYUserInfo) UserManagerImp.getInstance().getLastUserInfo()).yyuid);
	}
}
