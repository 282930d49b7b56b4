/*
 * Reads the channel and channel_desc values from the application meta-data as strings. A null
 * context, missing meta-data or an absent key each give null. A non-string value is turned into
 * its text, so an integer 12 becomes "12".
 */
package com.yy.gamesdk.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * 读取清单文件application中的渠道信息(meta-data channel / channel_desc)
 */
public class ShareFileTool {

	/** 渠道号,没有时返回null */
	public static String getChannel(Context context) {
		return getMetaString(context, "channel");
	}

	/** 渠道描述,没有时返回null */
	public static String getChannelDesc(Context context) {
		return getMetaString(context, "channel_desc");
	}

	private static String getMetaString(Context context, String key) {
		Bundle meta = context == null ? null : util.getMetaDataValue(context);
		Object value = meta == null ? null : meta.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
