// Stand-in for the maker's analytics SDK (com.yy.sdk): the device id of the statistics, kept in the app's preferences.
package com.yy.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UuidManager {
	private static final String PREFS = "yysdk_analyse";
	private static final String KEY = "uuid";

	private UuidManager() {
	}

	/** A random UUID made on the first call and kept in the context's SharedPreferences after. */
	public static synchronized String fetchUUid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY, null);
		if (uuid == null || uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString(KEY, uuid).commit();
		}
		return uuid;
	}
}
