package com.yy.gamesdk.logic;

import android.content.Context;
import android.util.Log;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.gamesdk.utils.Singleton;
import com.yy.gamesdk.utils.util;

/**
 * Owns the sign-in SDK: initialises it once and remembers which YY uid is signed in, so the
 * pay page can ask for a jump token.
 */
public class UdbManager {
	private static final String TAG = "UdbManager";
	public static final int ERROR_UNKNOWN = -101;
	public static final int ERROR_CANCEL = -102;

	private static final Singleton<UdbManager> SINGLETON = new Singleton<UdbManager>() {
		@Override
		protected UdbManager create() {
			return new UdbManager();
		}
	};

	private volatile long mCurrentYYUid;

	public interface GetTokenListener {
		/** token is null when there is none (no signed-in uid, or the SDK refused). */
		void onResult(String token);
	}

	private UdbManager() {
		OpenUdbSdk.INSTANCE.init(util.getGlobalApplicationContext());
	}

	public static UdbManager getInstance() {
		return SINGLETON.get();
	}

	public void setCurrentYYUid(long yyuid) {
		mCurrentYYUid = yyuid;
	}

	/** Asks the SDK for a fresh jump token of the current uid; the answer comes on the main thread. */
	public void getJumpToken(final GetTokenListener listener) {
		long yyuid = mCurrentYYUid;
		if (yyuid <= 0) {
			Log.i(TAG, "getJumpToken: no YY user signed in");
			listener.onResult(null);
			return;
		}
		OpenUdbSdk.INSTANCE.getJumpToken(yyuid, new OnResultListener() {
			@Override
			public void onResult(IUdbResult result) {
				String token = null;
				if (result instanceof LoginAck2) {
					LoginAck2 ack = (LoginAck2) result;
					if (ack.resCode == 0 && ack.loginData != null && ack.loginData.jumpTokens != null
							&& ack.loginData.jumpTokens.size() > 0) {
						token = ack.loginData.jumpTokens.get(0).token;
					} else {
						Log.i(TAG, "getJumpToken: " + ack);
					}
				}
				listener.onResult(token);
			}

			@Override
			public void onFail(String message) {
				Log.i(TAG, "getJumpToken failed: " + message);
				listener.onResult(null);
			}
		});
	}

	/** Signs in with the account info the register page hands back (acctInfo is the credential). */
	public void loginWithAccount(Context context, String passport, String acctInfo,
			YYLoginListener.UdbListener listener) {
		OpenUdbSdk.INSTANCE.login(passport, acctInfo, true, new YYLoginListener(context, listener));
	}
}
