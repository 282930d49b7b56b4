package com.yy.gamesdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.utils.StringUtil;

import org.json.JSONObject;

/**
 * 版本升级检查:比较初始化时取得的游戏详情(versionCode/versionName/downloadUrl)与已安装版本,
 * 有新版本时提示用户更新。在主线程调用。
 */
public class UpdateHelp {

	private static final String TAG = "UpdateHelp";

	private final Activity mActivity;
	private final String mAppId;
	private final UpdateListener mListener;
	private boolean mCompleted = false;

	public UpdateHelp(Activity activity, String appId, UpdateListener listener) {
		mActivity = activity;
		mAppId = appId;
		mListener = listener;
	}

	public void update() {
		JSONObject detail = GameInfoManager.getInstance().getGameJsonInfo();
		if (detail == null || !detail.has("versionCode")) {
			complete(UpdateErrorCode.ERROR, "no game detail info");
			return;
		}
		int latestCode;
		int installedCode;
		try {
			latestCode = Integer.parseInt(detail.get("versionCode").toString().trim());
			PackageInfo pi = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			installedCode = pi.versionCode;
		} catch (Exception e) {
			complete(UpdateErrorCode.ERROR, "read version failed: " + e);
			return;
		}
		Log.i(TAG, "appId=" + mAppId + ", installed=" + installedCode + ", latest=" + latestCode);
		if (latestCode <= installedCode) {
			complete(UpdateErrorCode.NO_UPDATE, "already the latest version");
			return;
		}
		showUpdateDialog(detail.optString("versionName"), detail.optString("downloadUrl"));
	}

	private void showUpdateDialog(final String versionName, final String downloadUrl) {
		try {
			new AlertDialog.Builder(mActivity)
					.setTitle("发现新版本")
					.setMessage("发现新版本 " + versionName + ",是否现在更新?")
					.setCancelable(false)
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							openDownload(downloadUrl);
						}
					})
					.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							complete(UpdateErrorCode.UPDATE_REFUSED, "update refused");
						}
					})
					.show();
		} catch (Exception e) {
			complete(UpdateErrorCode.ERROR, "show update dialog failed: " + e);
		}
	}

	private void openDownload(String downloadUrl) {
		if (StringUtil.isNullOrEmpty(downloadUrl)) {
			complete(UpdateErrorCode.ERROR, "no download url");
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mActivity.startActivity(intent);
		} catch (Exception e) {
			complete(UpdateErrorCode.ERROR, "open download url failed: " + e);
			return;
		}
		complete(UpdateErrorCode.UPDATE_ACCEPTED, downloadUrl);
	}

	private void complete(UpdateErrorCode code, String desc) {
		if (mCompleted)
			return;
		mCompleted = true;
		Log.i(TAG, "update complete: " + code + ", " + desc);
		if (mListener != null)
			mListener.onUpdateComplete(code, desc);
	}
}
