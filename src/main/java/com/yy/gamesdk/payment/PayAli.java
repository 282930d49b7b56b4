/*
 * Alipay payment for the pay page. init turns it on only when the application meta-data holds true
 * under ali. The PayInterface it returns runs the Alipay client on a new thread and reports 0 or
 * -1 through onPayResult.
 */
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
	private static final String STATUS_PAID = "resultStatus={9000}";

	@Override
	public boolean init(Activity activity) {
		Bundle data = util.getMetaDataValue();
		// A missing meta-data bundle or key counts as switched off, since getBoolean defaults to
		// false.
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
						// PayTask.pay blocks until the client returns, so it runs off the main
						// thread; the listener is called on this worker thread too.
						String result = new PayTask(activity).pay(orderInfo, true);
						Log.i(TAG, "alipay result: " + result);
						// Only a result containing STATUS_PAID counts as paid; a null result or
						// any other status reports -1.
						onPayResult(result != null && result.contains(STATUS_PAID) ? 0 : -1);
					}
				}).start();
			}
		};
	}

	@Override
	public String getName() {
		return "Ali";
	}
}
