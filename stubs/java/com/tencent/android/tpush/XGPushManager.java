// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): registration answers with a device token
// derived from the package name and account; no push ever arrives.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;

public class XGPushManager {
	private XGPushManager() {
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	/** Answers on the main looper: onSuccess(token, 0), token = SHA-1 hex of "package:account"; onFail without a context. */
	public static void registerPush(final Context context, final String account, final XGIOperateCallback callback) {
		if (callback == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					callback.onFail(null, -1, "context is null");
					return;
				}
				String token;
				try {
					String seed = context.getPackageName() + ":" + (account == null ? "" : account);
					StringBuilder sb = new StringBuilder();
					for (byte b : MessageDigest.getInstance("SHA-1").digest(seed.getBytes("UTF-8"))) {
						sb.append(String.format("%02x", b & 0xff));
					}
					token = sb.toString();
				} catch (Exception e) {
					callback.onFail(null, -2, e.toString());
					return;
				}
				callback.onSuccess(token, 0);
			}
		});
	}
}
