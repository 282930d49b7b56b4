/*
 * update reads the latest versionCode from the game detail JSON and compares it with the installed
 * package's versionCode. It ends at once with ERROR or NO_UPDATE. Otherwise it shows a dialog
 * whose two buttons report UPDATE_ACCEPTED or UPDATE_REFUSED. Each early return and each button
 * makes one listener call, and the listener, activity and appId are fixed at construction.
 */
package com.yy.gamesdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.util.Log;

import com.yy.gamesdk.logic.GameInfoManager;

import org.json.JSONObject;

/**
 * 版本升级检查:比较初始化时取得的游戏详情(versionCode/versionName/downloadUrl)与已安装版本,
 * 有新版本时提示用户更新。在主线程调用,结束时回调一次UpdateListener。
 */
public class UpdateHelp {

	private static final String TAG = "UpdateHelp";

	private final Activity mActivity;
	private final String mAppId;
	private final UpdateListener mListener;

	public UpdateHelp(Activity activity, String appId, UpdateListener listener) {
		mActivity = activity;
		mAppId = appId;
		mListener = listener;
	}

	public void update() {
		JSONObject detail = GameInfoManager.getInstance().getGameJsonInfo();
		// A missing detail, a missing versionCode or a negative one all become -1 and end as
		// ERROR.
		int latestCode = detail == null ? -1 : detail.optInt("versionCode", -1);
		if (latestCode < 0) {
			mListener.onUpdateComplete(UpdateErrorCode.ERROR, "no version in game detail");
			return;
		}
		int installedCode;
		try {
			installedCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			mListener.onUpdateComplete(UpdateErrorCode.ERROR, e.toString());
			return;
		}
		Log.i(TAG, "appId=" + mAppId + ", installed=" + installedCode + ", latest=" + latestCode);
		// Equal codes count as up to date. For example, installed 12 with latest 12 gives
		// NO_UPDATE, while latest 13 shows the dialog.
		if (latestCode <= installedCode) {
			mListener.onUpdateComplete(UpdateErrorCode.NO_UPDATE, "already the latest version");
			return;
		}
		// optString gives an empty string when downloadUrl is absent.
		final String downloadUrl = detail.optString("downloadUrl");
		// The dialog is not cancelable, so it can only be closed through a button, and each button
		// calls the listener.
		new AlertDialog.Builder(mActivity)
				.setTitle("发现新版本")
				.setMessage("发现新版本 " + detail.optString("versionName") + ",是否现在更新?")
				.setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
						// NEW_TASK opens the download page in its own task rather than on top of
						// the game's.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(intent);
						mListener.onUpdateComplete(UpdateErrorCode.UPDATE_ACCEPTED, downloadUrl);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onUpdateComplete(UpdateErrorCode.UPDATE_REFUSED, "update refused");
					}
				})
				.show();
	}
}
