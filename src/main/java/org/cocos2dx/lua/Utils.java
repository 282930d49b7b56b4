package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Keeps the application context that Cocos2dxActivity hands over in onCreate, for the package
 * name and the version that Lua asks for.
 */
public class Utils {
	private static Context _context;

	public static void setContext(Context context) {
		_context = context;
	}

	public static String getPackageName() {
		return _context.getPackageName();
	}

	public static String getVersionName() {
		try {
			return _context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
