// Stand-in for the Alipay client SDK (com.alipay.sdk.app.PayTask): no payment happens; pay answers unpaid
// (resultStatus 6001, cancelled) unless a test's own call to setNextResultStatus chose the next answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private static final String CANCELLED = "6001";
	private static String sNextStatus;

	private final Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/** The result status of the next pay call (used once); "9000" means paid. */
	public static synchronized void setNextResultStatus(String status) {
		sNextStatus = status;
	}

	private static synchronized String takeNextStatus() {
		String status = sNextStatus;
		sNextStatus = null;
		return status;
	}

	/** Blocking; call it off the main thread. */
	public String pay(String orderInfo, boolean showLoading) {
		String status = takeNextStatus();
		if (status == null) {
			status = CANCELLED;
		}
		String result = "9000".equals(status) ? orderInfo : "";
		String answer = "resultStatus={" + status + "};memo={" + ("9000".equals(status) ? "支付成功" : "用户中途取消") + "};result={" + result + "}";
		Log.i("PayTask", "pay from " + mActivity + ": " + answer);
		return answer;
	}
}
