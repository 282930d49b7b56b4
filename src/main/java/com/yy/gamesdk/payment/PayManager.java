/*
 * Singleton that holds the payment channels that initialized successfully and fans out their
 * events. init tries PayAli, then PayIAP, keeping each one whose init returns true and setting
 * itself as its listener. init must run first, because it creates the lists and the handler.
 * Channel results are posted through the handler to every registered PayListener. URL building
 * asks each channel for extra parameters, and registPayment exposes each channel's JavaScript
 * object on a WebView.
 */
package com.yy.gamesdk.payment;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.yy.gamesdk.utils.UrlBuilder;

import java.util.ArrayList;

public class PayManager implements PayBase.PayListener {
	private static final String TAG = "PayManager";
	public interface PayListener{
		public void onPayResult(int errorCode);
	}
	
	private ArrayList<PayBase> mPayImps;
	private ArrayList<PayListener> mPayListeners;
	private Handler mHandler;
	
	private static PayManager sPayManager = null;
	public static synchronized PayManager getInstance() {
		if (sPayManager == null) {
			sPayManager = new PayManager();
		}
		return sPayManager;
	}
	
	/**
	 * Calling init again replaces the channel and listener lists, dropping any listeners added
	 * before.
	 */
	public void init(Activity activity) {
		mPayImps = new ArrayList<PayBase>();
		PayBase payBase = new PayAli();
		if (payBase.init(activity)) {
			mPayImps.add(payBase);
			payBase.setListener(this);
		}
		payBase = new PayIAP();
		if (payBase.init(activity)) {
			mPayImps.add(payBase);
			payBase.setListener(this);
		}
		mHandler = new Handler();
		mPayListeners = new ArrayList<PayListener>();
	}
	
	/**
	 * Duplicates are ignored, so a listener is notified once per result.
	 */
	public void addListener(PayListener listener) {
		if (mPayListeners.contains(listener)) {
			return;
		}
		mPayListeners.add(listener);
	}
	
	public void removeListener(PayListener listener) {
		mPayListeners.remove(listener);
	}
	
	public void addUrlBuilderParam(UrlBuilder urlBuilder) {
		for (int i = 0; i < mPayImps.size(); i++) {
			PayBase payBase = mPayImps.get(i);
			if (payBase != null) {
				payBase.addUrlBuilderParam(urlBuilder);
			}
		}
	}
	
	@Override
	public void onPayResult(final int errorCode) {
		// Posting moves delivery to the thread that ran init, whatever thread the channel reported
		// on.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mPayListeners.size(); i++) {
					PayListener listener = mPayListeners.get(i);
					if (listener != null) {
						listener.onPayResult(errorCode);
					}
				}
			}
		});
	}

	/**
	 * Returns the first kept channel whose getName equals name; returns null when none matches or
	 * that channel failed to init.
	 */
	public PayBase getPayment(String name) {
		for (int i = 0; i < mPayImps.size(); i++) {
			PayBase payBase = mPayImps.get(i);
			if (payBase != null
					&& payBase.getName().equals(name)) {
				return payBase;
			}
		}
		return null;
	}
	
	public void registPayment(Activity activity , WebView webView) {
		for (int i = 0; i < mPayImps.size(); i++) {
			PayBase payBase = mPayImps.get(i);
			if (payBase != null) {
				PayInterface payInterface = payBase.getPayInterface(activity);
				if (payInterface != null) {
					// Each channel is exposed under "gamecenter_" plus its getName; for example,
					// PayIAP becomes "gamecenter_IAP".
					String interfaceName = "gamecenter_"+payBase.getName();
					webView.addJavascriptInterface(payInterface,interfaceName);
					Log.i(TAG, "Regist javascript: "+interfaceName);
				}
			}
		}
	}
}
