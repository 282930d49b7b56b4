// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): registration answers with a device token
// derived from the package name and account; no push ever arrives.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XGPushManager {
	private XGPushManager() {
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	/** Answers on the main looper: onSuccess(token, 0), token = a name-based UUID of "package:account"; onFail without a context. */
	public static void registerPush(final Context context, final String account, final XGIOperateCallback callback) {
		if (callback == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (context == null) {
					callback.onFail(null, -1, "context is null");
					return;
				}
				String seed = context.getPackageName() + ":" + (account == null ? "" : account);
				String token = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
				callback.onSuccess(token, 0);
			}
		});
	}
}
