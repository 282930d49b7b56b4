/*
 * Adds in-app billing through the Purchase SDK as one PayBase channel. init reads an "iap" switch
 * from util.getMetaDataValue. When the switch is on, it reads appId, appKey and an optional
 * game-zone list from the game's JSON config, then initializes Purchase with mPurchaseListener.
 * The web page calls pay on the object from getPayInterface, which posts payWithData to the
 * handler made in init. Billing completion returns through onBillingFinish and is forwarded with
 * onPayResult.
 */
package com.yy.gamesdk.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.utils.UrlBuilder;
import com.yy.gamesdk.utils.util;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayIAP extends PayBase{
	
	private static final String IAP_SWITCH = "iap";
	private static final String IAP_NODE = "iap";
	private static final String IAP_APPID = "appId";
	private static final String IAP_APPKEY = "appKey";
	private static final String IAP_GAMEZONE = "gameZone";
	
	private String mAppid;
	private String mAppKey;
	private String[] mGameZoneFilter;
	private Handler mHandler;

	Purchase mPurchase;

	/**
	 * Only onBillingFinish acts; the other callbacks are required by the interface and do nothing.
	 */
	OnPurchaseListener mPurchaseListener = new OnPurchaseListener() {

		@Override
		public void onAfterApply() {
		}

		@Override
		public void onAfterDownload() {
		}

		@Override
		public void onBeforeApply() {
		}

		@Override
		public void onBeforeDownload() {
		}

		/*
		 * 交易完成后的回调
		 */
		@Override
		public void onBillingFinish(int code, HashMap info) {
			// Codes 102 and 104 are both reported as 0. Any other code shows a toast with
			// Purchase.getReason(code) and is reported as -1.
			if (code == 102 || code == 104) { // 102、104 视为成功
				onPayResult(0);
			} else {// 其他视为失败
				String tipString = "订购失败.请使用其他支付方式(" + Purchase.getReason(code) + ")";
				Toast.makeText(util.getGlobalApplicationContext(), tipString, Toast.LENGTH_SHORT).show();
				onPayResult(-1);
			}
		}

		@Override
		public void onInitFinish(int code) {
		}

		@Override
		public void onQueryFinish(int code, HashMap info) {
		}

		@Override
		public void onUnsubscribeFinish(int code) {
		}
	};

	@Override
	public boolean init(Activity activity) {
		Bundle data = util.getMetaDataValue();
		// The handler is bound to the thread that calls init, which is where JavaScript pay calls
		// are later run.
		mHandler = new Handler();
		
		boolean iapSwitch = false;
		if (data != null) {
			iapSwitch = data.getBoolean(IAP_SWITCH);
		}
		
		// When the switch is off, or appId or appKey is missing, init returns false and mPurchase
		// stays null, so PayManager does not keep this channel.
		if (iapSwitch) {
			parseIAPInfo();
			if (mAppid == null || mAppid.length() <= 0 || mAppKey == null
					|| mAppKey.length() <= 0) {
				return false;
			}

			mPurchase = Purchase.getInstance();
			
			// 设置appId/appKey
			mPurchase.setAppInfo(mAppid, mAppKey);

			// 初始化Purchase 并 设置计费请求监听器
			mPurchase.init(activity, mPurchaseListener);
			return true;
		}
		return false;
	}

	/**
	 * A missing "iap" node, appId or appKey throws JSONException, which is swallowed and leaves
	 * the fields unset. A missing gameZone array keeps the already-read appId and appKey but
	 * leaves mGameZoneFilter null, which means every zone matches.
	 */
	private void parseIAPInfo() {
		JSONObject gameJsonInfo = GameInfoManager.getInstance().getGameJsonInfo();
		if (gameJsonInfo != null) {
			try {
				JSONObject iap = gameJsonInfo.getJSONObject(IAP_NODE);
				if (iap != null) {
					mAppid = iap.getString(IAP_APPID);
					mAppKey = iap.getString(IAP_APPKEY);
					JSONArray gameZoneArray = iap.getJSONArray(IAP_GAMEZONE);
					if (gameZoneArray != null && gameZoneArray.length() > 0) {
						mGameZoneFilter = new String[gameZoneArray.length()];
						for (int i = 0; i < gameZoneArray.length(); i++) {
							mGameZoneFilter[i] = gameZoneArray.getString(i);
						}
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Returns true only when appId and appKey are set and there is either no zone list or a list
	 * containing the current zone exactly. For example, a list ["1","2"] with zone "3" returns
	 * false.
	 */
	private boolean filterGameZone() {
		if (mAppid == null || mAppid.length() <= 0 || mAppKey == null
				|| mAppKey.length() <= 0) {
			return false;
		}

		String server = GameInfoManager.getInstance().getAppInfo().getGameZone();
		if (mGameZoneFilter != null) {
			for (int i = 0; i < mGameZoneFilter.length; i++) {
				if (mGameZoneFilter[i] != null
						&& mGameZoneFilter[i].equals(server)) {
					return true;
				}
			}
		} else {
			return true;
		}

		return false;
	}

	public synchronized void payWithData(Context context, String payCode,
			String reserve) {
		
		if (mPurchase != null) {
			// Orders one unit of payCode and passes reserve through; the result arrives in
			// mPurchaseListener.onBillingFinish.
			mPurchase.order(context, payCode, 1, reserve, true, mPurchaseListener);
		} else {
			Toast.makeText(context, "收费充值功能已关闭，请使用其他方式进行充值", 2000).show();
		}
	}
	
	@Override
	public void addUrlBuilderParam(UrlBuilder urlBuilder) {
		if (filterGameZone()) {
			urlBuilder.add("source", "yidong");
		}
	}

	@Override
	public PayInterface getPayInterface(final Activity activity) {
		return new PayInterface() {
			@JavascriptInterface
			public void pay(final String paycode,final String extData) {
				// JavaScript interface methods are called on a WebView background thread, so the
				// order is posted to mHandler to run on init's thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						payWithData(activity, paycode, extData);
					}
				});
			}
		};
	}
	
	@Override
	public String getName() {
		return "IAP";
	}
}
