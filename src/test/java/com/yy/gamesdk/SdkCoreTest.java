/*
 * Robolectric tests of the SDK core, built on GameHarness's server, activity and helpers such as
 * init, lua and heard. Results are checked through GameInfoManager, util's preferences and the
 * analytics instance. Callbacks collect asynchronous answers into lists, which are polled with
 * Host.waitFor. The server object is also told to stop, offer a newer version or count role
 * reports.
 */
package com.yy.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.duowan.mobile.netroid.RequestQueue;
import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.logic.SdkServerProxyImp;
import com.yy.gamesdk.utils.util;
import com.yy.sdk.YYAnalyseProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.Cocos2dxActivity;
import org.cocos2dx.lua.GameHarness;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Host;

public class SdkCoreTest extends GameHarness {

	@Test
	public void initSdkFetchesDetailAndCompletes() {
		init();
		// The fetched game detail supplies the name, which here is a fixed prefix followed by the
		// app id.
		assertEquals("游戏YOUR_YY_APP_ID", GameInfoManager.getInstance().getGameName());
		assertTrue(util.getBoolean("AUTO_LOGIN_FLAG"));
		assertTrue(events().contains("\"event\":\"startup\""));
	}

	@Test
	public void initCompletesWithTheServerDown() {
		// No assertion follows; the test passes as long as init returns while the server is
		// stopped.
		server.stop();
		init();
	}

	@Test
	public void emptyGameDetailFailsWith10003() {
		final List<Integer> codes = new ArrayList<Integer>();
		AppInfo info = new AppInfo();
		info.setAppId("");
		YYGame.getInstance().init(activity, info, (code, data) -> codes.add(code));
		assertTrue(Host.waitFor(() -> codes.contains(10003)));
	}

	@Test
	public void newerVersionIsOfferedBeforeInitCompletes() {
		server.setLatestVersion(2);
		lua("6");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// While the update dialog is up, INITCOMPLETE must not have been heard; pressing the
		// dialog's negative button lets init finish.
		assertTrue(didHear(Cocos2dxActivity.INITCOMPLETE) == false);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		heard(Cocos2dxActivity.INITCOMPLETE);
	}

	@Test
	public void debugInExternalPropertiesTurnsDebugOn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Debug=1 in this file on external storage, which is marked mounted first, must turn debug
		// mode on.
		File config = new File(Environment.getExternalStorageDirectory(), "com.yy.yygamesdkExt/config/properties.dat");
		util.writeStringToFile("Debug=1\n", config.getPath());
		init();
		assertTrue(GameInfoManager.getInstance().isDebug());
	}

	@Test
	public void enterGameServerMapsAndKeepsTheServerOnce() {
		init();
		// Fields of the Lua call are joined by #@$. Server id s/1 maps to zone YOUR_YY_APP_ID_s/1,
		// which is stored under the percent-encoded key s%2F1.
		lua("7#@$enterGameServer#@$s/1#@$r1#@$nick");
		assertTrue(Host.waitFor(() -> "YOUR_YY_APP_ID_s/1".equals(YYAnalyseProxy.getGasInstance(0, activity).zone())));
		assertEquals("YOUR_YY_APP_ID_s/1", util.getGameServerSharedPreferences().getString("s%2F1", ""));
		Cocos2dxActivity.luaCall("7#@$enterGameServer#@$s/1#@$r1#@$nick");
		// A second entry into the same server must leave no request in flight.
		assertEquals(0, RequestQueue.inFlight());
	}

	@Test
	public void roleReportsReachTheStatsHostWithTheSavedZone() {
		init();
		// With a zone saved for s2 beforehand, the regex asks for level_change and gse=zone-saved
		// in one report, in either order. The list's toString separates reports with commas, which
		// is why [^,]* keeps the match inside one report.
		util.getGameServerSharedPreferences().edit().putString("s2", "zone-saved").commit();
		Cocos2dxActivity.luaCall("7#@$enterGameServer#@$s2#@$r1#@$nick");
		Cocos2dxActivity.luaCall("7#@$levelChange#@$hero#@$12");
		lua("7#@$createRole#@$hero");
		assertTrue(Host.waitFor(() -> server.roleReports().size() == 2));
		String reports = server.roleReports().toString();
		assertTrue(reports, reports.matches(".*level_change[^,]*gse=zone-saved.*|.*gse=zone-saved[^,]*level_change.*"));
		assertTrue(reports, reports.contains("new_role"));
	}

	@Test
	public void exitFlushesReportsThenAnswers20001() {
		init();
		final List<Integer> codes = new ArrayList<Integer>();
		YYGame.getInstance().exitSDK(activity, (code, data) -> codes.add(code));
		assertTrue(Host.waitFor(() -> codes.contains(20001)));
	}

	@Test
	public void serverMapErrorIsReported() {
		init();
		GameInfoManager.getInstance().notifyGameZone("");
		// The recorded JSON escapes the slash, so the expected text has a backslash before it.
		assertTrue(Host.waitFor(() -> events().contains("\"event\":\"\\/error\"")));
	}

	@Test
	public void sameDeviceGetsItsGuestBackWithMinus16() {
		init();
		final List<Integer> codes = new ArrayList<Integer>();
		final List<GuestInfo> guests = new ArrayList<GuestInfo>();
		for (int i = 0; i < 2; i++) {
			SdkServerProxyImp.getInstance().guestCreate("YOUR_YY_APP_ID", "device-1", (code, msg, guest) -> {
				codes.add(code);
				guests.add(guest);
			});
			// Waiting inside the loop keeps the second request from starting before the first
			// answer is in.
			Host.waitFor(() -> codes.size() == guests.size() && !codes.isEmpty());
		}
		assertTrue(Host.waitFor(() -> codes.size() == 2));
		assertEquals(1, (int) codes.get(0));
		// The same device id gets code 1 first, then -16 with the same guest returned.
		assertEquals(-16, (int) codes.get(1));
		assertEquals(guests.get(0).userId, guests.get(1).userId);
	}

	@Test
	public void wrongGuestPasswordGivesTheServerMessage() {
		init();
		final List<String> answers = new ArrayList<String>();
		SdkServerProxyImp.getInstance().guestLogin("80000001", "wrong", "YOUR_YY_APP_ID",
				(code, msg, data) -> answers.add(code + " " + msg + " " + data));
		assertTrue(Host.waitFor(() -> !answers.isEmpty()));
		// A wrong password answers -2, with the server's message in between and null data.
		assertTrue(answers.get(0), answers.get(0).startsWith("-2 ") && answers.get(0).endsWith(" null"));
	}

	private String events() {
		return YYAnalyseProxy.getGasInstance(0, activity).events().toString();
	}
}
