// Stand-in for the China Mobile MM billing SDK (mm.purchasesdk.Purchase): no billing happens; every order answers
// unpaid (401) unless a test's own call to setNextResult chose the next answer. Answers are posted to the main looper.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
	private static final String TAG = "Purchase";
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int AUTH_OK = 104;
	public static final int ORDER_CANCEL = 401;
	public static final int NOT_INIT = 402;
	public static final int APP_INFO_ERROR = 403;

	private static Purchase sInstance;
	private static Integer sNextResult;

	private String mAppId;
	private String mAppKey;
	private boolean mInited;

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	/** The answer of the next order (used once); 102 or 104 mean paid. */
	public static synchronized void setNextResult(int code) {
		sNextResult = code;
	}

	private static synchronized Integer takeNextResult() {
		Integer code = sNextResult;
		sNextResult = null;
		return code;
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		mInited = mAppId != null && mAppId.length() > 0 && mAppKey != null && mAppKey.length() > 0;
		final int code = mInited ? INIT_OK : APP_INFO_ERROR;
		Log.i(TAG, "init " + mAppId + ": " + getReason(code));
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(code);
			}
		});
	}

	public void order(Context context, String payCode, int count, String reserve, boolean showUI,
			final OnPurchaseListener listener) {
		Integer next = takeNextResult();
		final int code = !mInited ? NOT_INIT : next != null ? next : ORDER_CANCEL;
		Log.i(TAG, "order " + payCode + " x" + count + " (" + reserve + "): " + code + " " + getReason(code));
		post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, new HashMap<String, String>());
			}
		});
	}

	public static String getReason(int code) {
		switch (code) {
			case INIT_OK: return "初始化成功";
			case ORDER_OK: return "订购成功";
			case AUTH_OK: return "已订购";
			case ORDER_CANCEL: return "用户取消订购";
			case NOT_INIT: return "计费未初始化";
			case APP_INFO_ERROR: return "应用信息错误";
			default: return "未知错误(" + code + ")";
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
