package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;

public class LuaGlueTest extends GameHarness {

	@Test
	public void luaHearsTheActivityLife() {
		ActivityController<Cocos2dxActivity> controller = Robolectric.buildActivity(Cocos2dxActivity.class);
		controller.create().start().resume();
		controller.newIntent(new Intent("again")).pause().stop().destroy();
		for (int status : new int[] {114, 101, 115, 103, 116, 102}) {
			heard(status);
		}
	}

	@Test
	public void withoutAHandleLifeIsOnlyLogged() {
		Cocos2dxActivity.setCallbackF(0);
		Robolectric.buildActivity(Cocos2dxActivity.class).setup().pause();
		Host.settle();
		assertTrue(Cocos2dxLuaJavaBridge.heard().isEmpty());
	}

	@Test
	public void smallCallsAnswerAtOnce() {
		assertEquals("127.0.0.1", lua("1#@$localhost"));
		assertEquals("no-such-host.invalid", lua("1#@$no-such-host.invalid"));
		assertEquals("true", lua("12"));
		assertEquals("1.0", lua("13"));
		assertEquals("official", lua("14"));
		assertEquals("", lua("4"));
		assertEquals("", lua("99"));
	}

	@Test
	public void backKeyTellsLuaItIsLeaving() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		heard(Cocos2dxActivity.STARTLEAVING);
	}

	@Test
	public void pressBackAsksAndCancelStays() {
		lua("9");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出游戏?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void listsRoundTrip() {
		assertEquals(Arrays.asList("6", "a", "b"), Arrays.asList(Cocos2dxActivity.strToList("6#@$a#@$b")));
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("yy", "sid=1&account=2"));
		assertEquals(list, Arrays.asList(Cocos2dxActivity.strToList(Cocos2dxActivity.listToStr(list))));
		assertEquals("", Cocos2dxActivity.listToStr(new ArrayList<String>()));
	}
}
