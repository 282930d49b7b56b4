package com.yy.gamesdk.payment;

import android.app.Activity;

import com.yy.gamesdk.utils.UrlBuilder;

/**
 * One way to pay besides the pay web page. PayManager keeps the ones whose init returns true,
 * adds their URL parameters and exposes their PayInterface to the page as "gamecenter_" + getName().
 */
public abstract class PayBase {
	public interface PayListener {
		void onPayResult(int errorCode);
	}

	private PayListener mListener;

	/** Returns false when this payment is switched off. */
	public abstract boolean init(Activity activity);

	public abstract String getName();

	public void setListener(PayListener listener) {
		mListener = listener;
	}

	/** 0 = paid, anything else = not paid. */
	protected void onPayResult(int errorCode) {
		PayListener listener = mListener;
		if (listener != null) {
			listener.onPayResult(errorCode);
		}
	}

	public void addUrlBuilderParam(UrlBuilder urlBuilder) {
	}

	public PayInterface getPayInterface(Activity activity) {
		return null;
	}
}
