/*
 * Opens the web payment page for a PayInfo. pay first fetches a jump token from UdbManager.
 * initPay builds the page URL from the token, the game id and the set PayInfo fields, and lets
 * PayManager add parameters from each active channel. showPayWebView then launches YYGPayWeb with
 * that URL. A one-shot broadcast receiver turns the page's response into a success or cancel
 * report event.
 */
package com.yy.gamesdk.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.yy.gamesdk.PayInfo;
import com.yy.gamesdk.act.YYGPayWeb;
import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.logic.Report;
import com.yy.gamesdk.logic.UdbManager;
import com.yy.gamesdk.utils.UrlBuilder;
import com.yy.gamesdk.utils.util;

public class Pay {

	private static final String SDK_PAY_URL = "https://pay.example/wap/index_v2.do";
	private static final String SDK_PAY_URL_TEST = "https://pay-test.example/wap/index_v2.do";

	/**
	 * Selects the test URL when true; it must be set before pay to take effect.
	 */
	private boolean mIsDebug = false;

	public void setDebug(boolean debug) {
		mIsDebug = debug;
	}

	public void pay(final PayInfo info) {
		UdbManager.getInstance().getJumpToken(new UdbManager.GetTokenListener() {
			@Override
			public void onResult(String token) {
				Log.i("ling", "Get jumptoken:" + token);
				// A missing or empty token ends the payment silently: no page opens and nothing is
				// reported.
				if (token == null || token.length() <= 0) {
					return;
				}
				initPay(info, token);
			}
		});
	}

	private void initPay(PayInfo info, String paytoken) {
		UrlBuilder urlBuilder;
		if (mIsDebug) {
			urlBuilder = new UrlBuilder(SDK_PAY_URL_TEST);
		} else {
			urlBuilder = new UrlBuilder(SDK_PAY_URL);
		}

		urlBuilder.add("token", paytoken);
		urlBuilder.add("gameId", GameInfoManager.getInstance().getAppInfo().getAppId());
		// Fixed parameters sent with every request, whatever the PayInfo holds.
		urlBuilder.add("appid", "5502");
		urlBuilder.add("version", "2");
		// Optional fields are added only when set. Null strings and zero numbers are left out of
		// the URL, so a zero amount or price is never sent.
		if (info.getServerId() != null) {
			urlBuilder.add("serverId", info.getServerId());
		}
		if (info.getRoleId() != null) {
			urlBuilder.add("roleId", info.getRoleId());
		}
		if (info.getRoleName() != null) {
			urlBuilder.add("nickname", info.getRoleName());
		}

		if (info.getProductId() != null) {
			urlBuilder.add("itemId", info.getProductId());
		}
		if (info.getProductName() != null) {
			urlBuilder.add("itemName", info.getProductName());
		}
		if (info.getProductCount() != 0) {
			urlBuilder.add("itemNum", info.getProductCount());
		}

		if (info.getAmount() != 0) {
			urlBuilder.add("amount", String.valueOf(info.getAmount()));
		}
		if (info.getExtData() != null) {
			urlBuilder.add("cparam", info.getExtData());
		}
		if (info.getPrice() != 0) {
			urlBuilder.add("price", String.valueOf(info.getPrice()));
		}

		// Each initialized channel appends its own parameters; for example, PayIAP adds source
		// when the game zone matches.
		PayManager.getInstance().addUrlBuilderParam(urlBuilder);

		String payUrl = urlBuilder.build();

		showPayWebView(payUrl);
	}

	private static final String PAY_RESULT = "pay_result";
	public static final String PAY_URL = "pay_url";

	private void showPayWebView(String url) {
		Intent intent = new Intent(util.getGlobalApplicationContext(), YYGPayWeb.class);
		intent.putExtra(PAY_URL, url);
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		util.getGlobalApplicationContext().startActivity(intent);

		Report.onEvent(util.getGlobalApplicationContext(), PAY_RESULT + "/begin", null);

		IntentFilter intentFilter = new IntentFilter("com.duowan.mobile.gamesdk.action.pay.response");

		BroadcastReceiver paymentResponseNotify = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The receiver unregisters on the first broadcast it gets, so each payment
				// produces at most one success or cancel event.
				context.unregisterReceiver(this);
				if (!"com.duowan.mobile.gamesdk.action.pay.response".equals(intent.getAction())) {
					return;
				}
				// A missing ErrorCode extra defaults to 0 and counts as success; any non-zero code
				// is reported as cancel.
				int errCode = intent.getIntExtra("ErrorCode", 0);
				if (errCode == 0) {
					Report.onEvent(util.getGlobalApplicationContext(), PAY_RESULT + "/success", null);
				} else {
					Report.onEvent(util.getGlobalApplicationContext(), PAY_RESULT + "/cancel", null);
				}
			}
		};

		util.getGlobalApplicationContext().registerReceiver(paymentResponseNotify, intentFilter);
	}

}
