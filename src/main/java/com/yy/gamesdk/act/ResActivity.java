/*
 * Base activity for the SDK screens. On creation it applies the game's screen orientation. It
 * looks up layout, view, string and drawable ids by name through util.getResourceIdByName in the
 * app package. It also manages at most one progress dialog and shows short toasts.
 */
package com.yy.gamesdk.act;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.utils.util;

/**
 * Base of every SDK screen: resource ids are looked up by name in the app package, so the
 * screens work with whatever R class the game is built with.
 */
public class ResActivity extends Activity {
	/**
	 * The one progress dialog this screen owns; null while none is shown.
	 */
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 屏幕方向跟随游戏的设置
		if (GameInfoManager.getInstance().getAppInfo() != null) {
			// Orientation is applied only once the app info is loaded; before that, the manifest's
			// setting stays in force.
			setRequestedOrientation(GameInfoManager.getInstance().getScreenOrientation());
		}
	}

	public int getLayoutID(String name) {
		// getIdentifier gives 0 for an unknown name, so a misspelt resource name shows up only
		// when the id is used.
		return util.getResourceIdByName("layout", name);
	}

	public int getViewID(String name) {
		return util.getResourceIdByName("id", name);
	}

	public int getStringID(String name) {
		return util.getResourceIdByName("string", name);
	}

	public int getDrawableID(String name) {
		return util.getResourceIdByName("drawable", name);
	}

	public View getViewByName(String name) {
		return findViewById(getViewID(name));
	}

	public void showProgress(String msg, boolean cancelable) {
		// Dismisses any earlier dialog first, so a second call replaces it instead of stacking
		// another one on screen.
		hideProgress();
		mProgress = new ProgressDialog(this);
		mProgress.setMessage(msg);
		mProgress.setCancelable(cancelable);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.show();
	}

	public void hideProgress() {
		if (mProgress != null) {
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
			mProgress = null;
		}
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the activity goes away, so no shown dialog outlives its
		// window.
		hideProgress();
		super.onDestroy();
	}
}
