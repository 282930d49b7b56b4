/*
 * Robolectric tests of the login flow on GameHarness. They cover quick start as a guest, the
 * stored-user picker, password and picture-code login, cancellation, auto-login from stored users
 * or from a launch ticket, and UserManagerImp's ordering of users. Most tests call init, open
 * YYGLoginMain through lua("2") and expect SDKLOGINSUCCESS values that match LOGIN_VALS.
 * createGuest, row and dialogView supply guests and views, and server answers are polled with
 * Host.waitFor.
 */
package com.yy.gamesdk.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.data.SdkResponse;
import com.yy.gamesdk.data.YYUserInfo;
import com.yy.gamesdk.logic.LoginHelper;
import com.yy.gamesdk.logic.SdkServerProxyImp;
import com.yy.gamesdk.logic.UserManagerImp;
import com.yy.gamesdk.utils.util;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.Cocos2dxActivity;
import org.cocos2dx.lua.GameHarness;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Host;

public class LoginTest extends GameHarness {
	/**
	 * \\$ in the Java source becomes a regex escape, so the pattern needs a literal yy#@$ followed
	 * by the query, for example yy#@$sid=ab&account=80000001&channel=official&time=42.
	 */
	private static final String LOGIN_VALS = "yy#@\\$sid=.+&account=\\d+&channel=official&time=\\d+";

	/**
	 * This stays null except in autoLoginPrefersTheLaunchTicket; when it is set, launchIntent adds
	 * it as an extra along with yyuid 50001.
	 */
	private String ticket;

	@Override
	protected Intent launchIntent() {
		Intent intent = super.launchIntent();
		if (ticket != null) {
			intent.putExtra(LoginHelper.EXTRA_YYUID, 50001L).putExtra(LoginHelper.EXTRA_YYTICKET, ticket);
		}
		return intent;
	}

	private YYGLoginMain openLogin() {
		lua("2");
		return Host.open(YYGLoginMain.class);
	}

	@Test
	public void loginBeforeInitOnlyToasts() {
		Cocos2dxHelper.runOnGLThread(() -> Cocos2dxActivity.luaCall("2"));
		assertTrue(Host.waitFor(() -> "还没完成初始化，或者初始化失败".equals(lastToast())));
		// Without init, the luaCall only shows a toast and no activity is opened.
		assertNull(Host.openNext());
	}

	@Test
	public void sdkServerRepliesKeepTheYYUidOfALoginAndAConvert() {
		init();
		SdkServerProxyImp proxy = SdkServerProxyImp.getInstance();
		// The number before the colon comes back as the yyuid of both replies. 5000000001 is above
		// Integer.MAX_VALUE (2147483647), so the asserts also show it stays a long the whole way.
		String token = "5000000001:0123abcd";
		List<GuestInfo> guests = new ArrayList<GuestInfo>();
		proxy.guestCreate("YOUR_YY_APP_ID", "device-7", (code, msg, guest) -> guests.add(guest));
		assertTrue(Host.waitFor(() -> !guests.isEmpty()));
		List<SdkResponse> replies = new ArrayList<SdkResponse>();
		proxy.yyLogin("YOUR_YY_APP_ID", token, (code, msg, data) -> replies.add(data));
		assertTrue(Host.waitFor(() -> replies.size() == 1));
		proxy.guestConvert("YOUR_YY_APP_ID", guests.get(0).userId, guests.get(0).pwd, token, "", "", "", "", "", "",
				(code, msg, data) -> replies.add(data));
		assertTrue(Host.waitFor(() -> replies.size() == 2));
		assertEquals(5000000001L, ((YYUserInfo) replies.get(0).userInfo).yyuid);
		assertEquals(5000000001L, ((YYUserInfo) replies.get(1).userInfo).yyuid);
	}

	@Test
	public void quickStartCreatesStoresAndLogsInAGuest() {
		System.clearProperty("http.proxyHost"); // the account calls go over TLS alone
		init();
		YYGLoginMain main = openLogin();
		// The login screen asks for landscape orientation.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		assertEquals(View.VISIBLE, view(main, "quick_start_layout").getVisibility());
		click(main, "quick_start_btn");
		assertTrue(heard(Cocos2dxActivity.SDKLOGINSUCCESS).matches(LOGIN_VALS));
		assertTrue(UserManagerImp.getInstance().getLastUserInfo() instanceof GuestInfo);
		// Quick start leaves the guest as the last user and a retrieve code stored.
		assertNotNull(UserManagerImp.getInstance().getRetrieveCode());
	}

	@Test
	public void storedUsersArePickedDroppedAndLoggedIn() {
		init();
		// Auto-login is turned off so that the login screen stays open on the stored users.
		util.saveBoolean("AUTO_LOGIN_FLAG", false);
		GuestInfo guest = createGuest("device-2");
		YYUserInfo yy = new YYUserInfo();
		yy.passport = "player1";
		yy.yyuid = 50001;
		// createGuest fixes the guest's time at 1000, so 1010 makes player1 the newest user and
		// the one shown first.
		yy.time = guest.time + 10;
		UserManagerImp.getInstance().saveUser(yy);

		YYGLoginMain main = openLogin();
		TextView name = view(main, "tv_user_name");
		assertEquals("player1", name.getText().toString());
		click(main, "img_list_icon");
		assertTrue(main.popUserList.isShowing());
		// Row 0 is player1, the newest; child 1 is its delete button. Clicking it leaves only the
		// guest, whose name the field then shows.
		row(main, 0, 1).performClick();
		assertEquals(1, UserManagerImp.getInstance().getUsers().size());
		assertEquals(UserManagerImp.getDisplayName(guest), name.getText().toString());

		click(main, "account_login_btn");
		assertTrue(heard(Cocos2dxActivity.SDKLOGINSUCCESS).matches(LOGIN_VALS));
	}

	@Test
	public void deletingTheLastUserBringsBackQuickStart() {
		init();
		util.saveBoolean("AUTO_LOGIN_FLAG", false);
		createGuest("device-3");
		YYGLoginMain main = openLogin();
		click(main, "img_list_icon");
		// Deleting the only stored user empties the list, which swaps the account picker back for
		// quick start.
		View delete = row(main, 0, 1);
		delete.performClick();
		assertTrue(UserManagerImp.getInstance().getUsers().isEmpty());
		assertEquals(View.VISIBLE, view(main, "quick_start_layout").getVisibility());
		assertEquals(View.GONE, view(main, "account_select_layout").getVisibility());
	}

	@Test
	public void yyAccountLogsInAndWrongPasswordStays() {
		init();
		YYGLoginMain main = openLogin();
		click(main, "yy_start_btn");
		YYGLoginYY yy = Host.open(YYGLoginYY.class);
		click(yy, "loginbtn");
		// Empty fields are checked in order, the user name before the password, each with its own
		// toast.
		assertEquals("请输入用户名", lastToast());
		type(yy, "username", "player2");
		click(yy, "loginbtn");
		assertEquals("请输入密码", lastToast());
		type(yy, "password", "nope");
		click(yy, "loginbtn");
		assertTrue(Host.waitFor(() -> lastToast().contains("密码错误")));
		// A wrong password keeps the password screen on top.
		assertSame(yy, Host.top());

		type(yy, "password", "secret456");
		click(yy, "loginbtn");
		assertTrue(heard(Cocos2dxActivity.SDKLOGINSUCCESS).matches(LOGIN_VALS));
		assertEquals("player2", ((YYUserInfo) UserManagerImp.getInstance().getLastUserInfo()).passport);
	}

	@Test
	public void pictureCodeAccountLogsInAfterTheRightCode() {
		init();
		YYGLoginYY yy = openPasswordScreen("player3", "pass789");
		// Clicking loginbtn for player3 brings up a picture-code dialog, taken here as the latest
		// dialog shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ImageView picture = (ImageView) dialogView(dialog, "verify_img");
		assertTrue(Host.waitFor(() -> picture.getVisibility() == View.VISIBLE));
		((EditText) dialogView(dialog, "verification_code")).setText("WRONG");
		dialogView(dialog, "ok").performClick();
		TextView error = (TextView) dialogView(dialog, "error_info");
		// A wrong code shows an error inside the dialog instead of closing it.
		assertTrue(Host.waitFor(() -> error.getText().toString().startsWith("验证失败")));

		dialogView(dialog, "get_new_code").performClick();
		// get_new_code loads another picture, which has to be visible before the right code is
		// typed.
		assertTrue(Host.waitFor(() -> picture.getVisibility() == View.VISIBLE));
		((EditText) dialogView(dialog, "verification_code")).setText("K7QF");
		dialogView(dialog, "ok").performClick();
		assertTrue(heard(Cocos2dxActivity.SDKLOGINSUCCESS).matches(LOGIN_VALS));
		assertFalse(dialog.isShowing());
		// The right code logs in, closes the dialog and finishes the password screen.
		assertTrue(yy.isFinishing());
	}

	@Test
	public void cancellingThePictureCodeIsAnError() {
		init();
		YYGLoginYY yy = openPasswordScreen("player3", "pass789");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialogView(dialog, "cancel").performClick();
		Host.settle();
		// Cancelling the dialog fails the login with code -102 in the toast and keeps the password
		// screen.
		assertEquals("登陆失败, 原因为登录取消,错误码为-102", lastToast());
		assertSame(yy, Host.top());
	}

	@Test
	public void backingOutCancelsAndALoggedInPlayerGetsThePersonalCentre() {
		init();
		// Backing out of the login screen reports SDKLOGCANCEL.
		openLogin().onBackPressed();
		heard(Cocos2dxActivity.SDKLOGCANCEL);
		click(openLogin(), "quick_start_btn");
		heard(Cocos2dxActivity.SDKLOGINSUCCESS);
		lua("2");
		// Once a player is logged in, lua("2") opens the personal centre instead of the login
		// screen.
		assertNotNull(Host.open(YYPersonalCenterActivity.class));
	}

	@Test
	public void autoLoginUsesTheNewestStoredUser() {
		// The guest is stored before init, so opening login logs it in without any click.
		createGuest("device-4");
		init();
		openLogin();
		assertTrue(heard(Cocos2dxActivity.SDKLOGINSUCCESS).matches(LOGIN_VALS));
	}

	@Test
	public void autoLoginPrefersTheLaunchTicket() {
		final List<String> tokens = new ArrayList<String>();
		OpenUdbSdk.INSTANCE.login("player1", "pass123", false, new OnResultListener() {
			public void onResult(IUdbResult result) {
				// The first jump token from a direct OpenUdbSdk login serves as the launch ticket.
				tokens.add(((LoginAck2) result).loginData.jumpTokens.get(0).token);
			}

			public void onFail(String message) {
			}
		});
		assertTrue(Host.waitFor(() -> !tokens.isEmpty()));
		ticket = tokens.get(0);
		// startGame relaunches through launchIntent, which now carries the ticket, and the
		// resulting user has yyuid 50001.
		startGame();
		init();
		openLogin();
		assertTrue(heard(Cocos2dxActivity.SDKLOGINSUCCESS).matches(LOGIN_VALS));
		assertEquals(50001, ((YYUserInfo) UserManagerImp.getInstance().getLastUserInfo()).yyuid);
	}

	@Test
	public void failedStoredYYLoginReopensThePasswordScreen() {
		YYUserInfo stored = new YYUserInfo();
		stored.passport = "ghost";
		stored.yyuid = 59999;
		UserManagerImp.getInstance().saveUser(stored);
		init();
		openLogin();
		YYGLoginYY yy = Host.open(YYGLoginYY.class);
		assertTrue(lastToast().startsWith("登录失败:"));
		EditText name = view(yy, "username");
		assertEquals("ghost", name.getText().toString());
		// A stored user whose login fails reopens the password screen with the passport filled in
		// and the field disabled.
		assertFalse(name.isEnabled());
	}

	@Test
	public void usersAreKeptNewestFirstUpdatedInPlaceAndRemoved() {
		UserManagerImp users = UserManagerImp.getInstance();
		GuestInfo old = guest("1", 100);
		GuestInfo newer = guest("2", 200);
		users.saveUser(old);
		users.saveUser(newer);
		assertSame(newer, users.getLastUserInfo());
		// Saving an id that is already stored updates that object in place: old takes time 300 and
		// moves to the front, while the count stays 2.
		users.saveUser(guest("1", 300));
		assertEquals(2, users.getUsers().size());
		assertSame(old, users.getLastUserInfo());
		assertEquals(300, old.time);
		// Removal matches on userId alone, since a copy with time 0 still removes old and leaves
		// newer as the guest.
		users.removeUser(guest("1", 0));
		assertEquals(1, users.getUsers().size());
		assertSame(newer, users.getGuestInfo());
	}

	private static GuestInfo guest(String userId, long time) {
		GuestInfo guest = new GuestInfo();
		guest.userId = userId;
		guest.time = time;
		return guest;
	}

	private YYGLoginYY openPasswordScreen(String passport, String pwd) {
		YYGLoginMain main = openLogin();
		click(main, "yy_start_btn");
		YYGLoginYY yy = Host.open(YYGLoginYY.class);
		type(yy, "username", passport);
		type(yy, "password", pwd);
		click(yy, "loginbtn");
		return yy;
	}

	private GuestInfo createGuest(String mid) {
		final List<GuestInfo> guests = new ArrayList<GuestInfo>();
		SdkServerProxyImp.getInstance().guestCreate("YOUR_YY_APP_ID", mid, (code, msg, guest) -> guests.add(guest));
		assertTrue(Host.waitFor(() -> !guests.isEmpty()));
		// A fixed time of 1000 gives tests a known value to order other users against.
		guests.get(0).time = 1000;
		return guests.get(0);
	}

	/** Child {@code child} of the popup list's row {@code row}: 0 the name, 1 the delete control. */
	private static View row(YYGLoginMain main, int row, int child) {
		ListView list = (ListView) main.popUserList.getContentView();
		// The adapter builds a new row at that position instead of one being read from the screen,
		// so the list does not need to be laid out.
		View rowView = list.getAdapter().getView(row, null, list);
		return ((android.view.ViewGroup) rowView).getChildAt(child);
	}

	private static View dialogView(Dialog dialog, String name) {
		// The id is resolved by resource type and name through util.
		return dialog.findViewById(util.getResourceIdByName("id", name));
	}
}
