package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.yy.gamesdk.utils.util;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;
import standin.SdkServer;

/** Starts each test as the game starts: server stand-in, launched activity, a Lua handle. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	protected SdkServer server;
	protected Cocos2dxActivity activity;

	@Before
	public void startGame() {
		resetSingletons();
		server = Host.startServer();
		activity = Host.launch(launchIntent());
		Cocos2dxActivity.setCallbackF(7);
		Cocos2dxLuaJavaBridge.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Intent launchIntent() {
		return new Intent(Intent.ACTION_MAIN);
	}

	/** The SDK keeps process-wide singletons; a new test is a new process. */
	private static void resetSingletons() {
		ReflectionHelpers.setStaticField(com.yy.gamesdk.YYGame.class, "sYYGameInstance", null);
		ReflectionHelpers.setStaticField(com.yy.gamesdk.YYGame.class, "lastServer", "");
		ReflectionHelpers.setStaticField(com.yy.gamesdk.logic.GameInfoManager.class, "sGameInfoManager", null);
		ReflectionHelpers.setStaticField(com.yy.gamesdk.payment.PayManager.class, "sPayManager", null);
		ReflectionHelpers.setField(ReflectionHelpers.getStaticField(com.yy.gamesdk.logic.UserManagerImp.class, "SINGLETON"), "mInstance", null);
	}

	protected String lua(String call) {
		String result = Cocos2dxActivity.luaCall(call);
		Host.settle();
		return result;
	}

	/** Waits until Lua heard the status; returns that message's vals. */
	protected String heard(int status) {
		String prefix = "{\"status\":\"" + status + "\",\"vals\":\"";
		assertTrue("Lua did not hear " + status + " in " + Cocos2dxLuaJavaBridge.heard(),
				Host.waitFor(() -> find(prefix) != null));
		return find(prefix);
	}

	protected boolean didHear(int status) {
		Host.settle();
		return find("{\"status\":\"" + status + "\"") != null;
	}

	private static String find(String prefix) {
		List<String> heard = Cocos2dxLuaJavaBridge.heard();
		for (String message : heard) {
			if (message.contains(prefix)) {
				return message.substring(message.indexOf("\"vals\":\"") + 8, message.length() - 2);
			}
		}
		return null;
	}

	/** The view of that id name on the screen, as the SDK screens look them up. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Activity screen, String name) {
		return (V) screen.findViewById(util.getResourceIdByName("id", name));
	}

	protected static void click(Activity screen, String name) {
		assertTrue(name, view(screen, name).performClick());
		Host.settle();
	}

	protected static void type(Activity screen, String name, String text) {
		((TextView) view(screen, name)).setText(text);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected void init() {
		lua("6");
		heard(Cocos2dxActivity.INITCOMPLETE);
	}
}
