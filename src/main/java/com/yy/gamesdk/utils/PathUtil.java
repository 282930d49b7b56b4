/*
 * Picks where the SDK keeps its user file. That is the SDK folder on mounted external storage, or
 * else the app's files directory. Both results end with a slash, so a file name can be appended
 * directly.
 */
package com.yy.gamesdk.utils;

import android.os.Environment;

/**
 * SDK本地文件路径
 */
public class PathUtil {

	private static final String SDK_FOLDER = "/com.yy.yygamesdkExt/";
	private static final String USER_INFO_FILE = "users.json";

	/** 外部存储可用时为外部存储下的SDK目录,否则为应用files目录;以"/"结尾 */
	public static String getAvailableStoragePath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + SDK_FOLDER;
		}
		return util.getGlobalApplicationContext().getFilesDir().getAbsolutePath() + "/";
	}

	public static String getUserInfoPath() {
		// The directory is chosen on each call, so a change in storage state can point later calls
		// at a different file.
		return getAvailableStoragePath() + USER_INFO_FILE;
	}
}
