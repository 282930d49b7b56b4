package com.yy.gamesdk.payment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.yy.gamesdk.utils.util;

/**
 * Alipay, switched on by the boolean application meta-data "ali". The page calls
 * gamecenter_Ali.pay(orderInfo, extData); the Alipay client runs on a worker thread.
 */
public class PayAli extends PayBase {
	private static final String TAG = "PayAli";
	private static final String ALI_SWITCH = "ali";
	private static final String STATUS_PAID = "9000";

	@Override
	public boolean init(Activity activity) {
		Bundle data = util.getMetaDataValue();
		return data != null && data.getBoolean(ALI_SWITCH);
	}

	@Override
	public PayInterface getPayInterface(final Activity activity) {
		return new PayInterface() {
			@JavascriptInterface
			public void pay(final String orderInfo, final String extData) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = new PayTask(activity).pay(orderInfo, true);
						Log.i(TAG, "alipay result: " + result);
						onPayResult(STATUS_PAID.equals(getResultStatus(result)) ? 0 : -1);
					}
				}).start();
			}
		};
	}

	/** The value of resultStatus={...} in an Alipay result string, or null. */
	static String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		for (String part : result.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && "resultStatus".equals(part.substring(0, eq).trim())) {
				String value = part.substring(eq + 1).trim();
				if (value.startsWith("{") && value.endsWith("}")) {
					value = value.substring(1, value.length() - 1);
				}
				return value;
			}
		}
		return null;
	}

	@Override
	public String getName() {
		return "Ali";
	}
}
