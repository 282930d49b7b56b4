/*
 * Static helpers shared by the SDK. They find the Application and the live activities by
 * reflection into ActivityThread, store preferences, read manifest meta-data, keep a persisted
 * device id and look up resources by name. They also give screen metrics, show main-thread toasts,
 * and read and write files. Most helpers go through getGlobalApplicationContext, so they need no
 * setup; those that dereference it throw while no Application has been found. The file helpers log
 * errors and return null or an empty string instead of throwing.
 */
package com.yy.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * SDK通用工具方法(全部为静态方法)
 */
public class util {

	private static final String TAG = "util";
	private static final String SDK_VERSION = "3.0";
	private static final String SP_NAME = "yygamesdk";
	private static final String SP_GAMESERVER_NAME = "yygamesdk_gameserver";
	/**
	 * Preference key under which getMid stores the device id.
	 */
	private static final String KEY_MID = "MID";

	/**
	 * The last Application found; it is kept when a later lookup fails.
	 */
	private static Context sAppContext;
	/**
	 * The reflected method, cached after the first successful lookup.
	 */
	private static Method sCurrentApplication;

	/**
	 * 取得应用的Application,通过反射ActivityThread.currentApplication(),无需事先设置。
	 * 每次都向ActivityThread询问当前的Application(它可能被替换),取不到时用上次的结果。
	 */
	public static synchronized Context getGlobalApplicationContext() {
		try {
			// The lookup happens once, but the call is repeated every time, so a replaced
			// Application is picked up.
			if (sCurrentApplication == null)
				sCurrentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
			Object app = sCurrentApplication.invoke(null);
			if (app instanceof Context) {
				sAppContext = (Context) app;
			}
		} catch (Exception e) {
			Log.e(TAG, "currentApplication failed: " + e);
		}
		// Null if no lookup has ever succeeded.
		return sAppContext;
	}

	/**
	 * 当前进程中所有存活的Activity(反射ActivityThread.mActivities),失败时返回空数组
	 */
	public static Activity[] getAllRunningActivities() {
		List<Activity> list = new ArrayList<Activity>();
		try {
			Class<?> clazz = Class.forName("android.app.ActivityThread");
			Object thread = clazz.getMethod("currentActivityThread").invoke(null);
			// A null thread gives an empty array instead of failing on the field access below.
			if (thread == null)
				return new Activity[0];
			// mActivities is a hidden map of activity records, and each record's activity field is
			// read by reflection in the same way.
			Field field = clazz.getDeclaredField("mActivities");
			field.setAccessible(true);
			Object records = field.get(thread);
			if (records instanceof Map) {
				// Records come in the map's order; LoginHelper.getYYTicketInfo takes the first
				// match in this order.
				for (Object record : ((Map<?, ?>) records).values()) {
					if (record == null)
						continue;
					Field actField = record.getClass().getDeclaredField("activity");
					actField.setAccessible(true);
					Object act = actField.get(record);
					if (act instanceof Activity)
						list.add((Activity) act);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getAllRunningActivities failed: " + e);
			// Any reflection failure drops the activities already gathered and returns an empty
			// array.
			return new Activity[0];
		}
		return list.toArray(new Activity[list.size()]);
	}

	public static SharedPreferences getSharedPreferences() {
		return getGlobalApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences getGameServerSharedPreferences() {
		return getGlobalApplicationContext().getSharedPreferences(SP_GAMESERVER_NAME, Context.MODE_PRIVATE);
	}

	public static void saveBoolean(String key, boolean value) {
		// commit writes synchronously, so these setters block the calling thread until the write
		// is done.
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key) {
		// A missing key reads as false here, and as an empty string in getString.
		return getSharedPreferences().getBoolean(key, false);
	}

	public static void saveString(String key, String value) {
		getSharedPreferences().edit().putString(key, value).commit();
	}

	public static String getString(String key) {
		return getSharedPreferences().getString(key, "");
	}

	/** application的meta-data,取不到时返回null */
	public static Bundle getMetaDataValue() {
		return getMetaDataValue(getGlobalApplicationContext());
	}

	static Bundle getMetaDataValue(Context context) {
		try {
			// A null context throws inside the try and ends as null. A manifest without meta-data
			// also gives null, through ai.metaData.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData;
		} catch (Exception e) {
			Log.e(TAG, "getMetaDataValue failed: " + e);
			return null;
		}
	}

	/** 设备标识:首次生成随机UUID并保存在SDK配置中 */
	public static synchronized String getMid() {
		// An empty stored value counts as missing. The method is synchronized, so two first calls
		// cannot save different ids.
		String mid = getString(KEY_MID);
		if (StringUtil.isNullOrEmpty(mid)) {
			mid = UUID.randomUUID().toString();
			saveString(KEY_MID, mid);
		}
		return mid;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static String getCurrentTimeSec() {
		// Seconds as text; for example, 1500000123456 ms gives "1500000123".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** 按名字取应用包中的资源id,如("layout", "yyg_login_main"),找不到返回0 */
	public static int getResourceIdByName(String type, String name) {
		Context context = getGlobalApplicationContext();
		// The lookup is by name at run time and gives 0 when nothing matches.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getScreenWidthPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeightPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest integer. For
		// example, 3 dp at density 1.5 is 4.5 + 0.5 = 5, and 10 dp gives 15.5, cut to 15.
		return (int) (dp * density + 0.5f);
	}

	public static int getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so descent minus ascent is the full line height, rounded up. For
		// example, ascent -11.2 and descent 2.9 give 14.1, then 15.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** 在主线程弹出短提示 */
	public static void toast_short(final String msg) {
		// Posting to the main looper lets any thread call this; the context is fetched only when
		// the post runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Context context = getGlobalApplicationContext();
				if (context != null)
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 读取properties配置文件,失败返回null */
	public static Properties loadConfig(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			Properties properties = new Properties();
			properties.load(in);
			return properties;
		} catch (Exception e) {
			Log.e(TAG, "loadConfig failed: " + e);
			return null;
		} finally {
			// Closed on every path; a stream that never opened is null and is skipped by close.
			close(in);
		}
	}

	/** 以UTF-8读取整个文件,文件不存在或读取失败返回"" */
	public static synchronized String readStringFromFile(String path) {
		// Static synchronized, like writeStringToFile, so a read never overlaps a write done
		// through these helpers.
		File file = new File(path);
		if (!file.exists())
			return "";
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// Copies 4096-byte chunks until read returns -1 at the end of the file.
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			Log.e(TAG, "readStringFromFile failed: " + e);
			return "";
		} finally {
			close(in);
		}
	}

	/** 以UTF-8写入文件(覆盖),自动创建上级目录 */
	public static synchronized void writeStringToFile(String content, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			makeParentDirs(file);
			// FileOutputStream truncates an existing file, so the new content replaces the old.
			out = new FileOutputStream(file);
			// A null content writes an empty file.
			out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (Exception e) {
			// Errors are only logged, so callers get no sign that the write failed.
			Log.e(TAG, "writeStringToFile failed: " + e);
		} finally {
			close(out);
		}
	}

	/** 将图片以PNG格式保存到指定路径,自动创建目录 */
	public static void saveBitmapToSdCard(Bitmap bitmap, String path) {
		if (bitmap == null)
			return;
		OutputStream out = null;
		try {
			File file = new File(path);
			makeParentDirs(file);
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			Log.e(TAG, "saveBitmapToSdCard failed: " + e);
		} finally {
			close(out);
		}
	}

	private static void makeParentDirs(File file) {
		File parent = file.getParentFile();
		// The mkdirs result is not checked; a failure surfaces when the stream is opened.
		if (parent != null && !parent.exists())
			parent.mkdirs();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				// Close errors are dropped so they cannot replace the result of the read or write.
				c.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}
}
