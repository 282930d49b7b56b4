package com.yy.gamesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 读取清单文件application中的渠道信息(meta-data channel / channel_desc)
 */
public class ShareFileTool {

	private static final String TAG = "ShareFileTool";

	/** 渠道号,没有时返回null */
	public static String getChannel(Context context) {
		return getMetaString(context, "channel");
	}

	/** 渠道描述,没有时返回null */
	public static String getChannelDesc(Context context) {
		return getMetaString(context, "channel_desc");
	}

	private static String getMetaString(Context context, String key) {
		if (context == null)
			return null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = ai.metaData;
			if (meta == null)
				return null;
			Object value = meta.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (Exception e) {
			Log.e(TAG, "read meta-data " + key + " failed: " + e);
			return null;
		}
	}
}
