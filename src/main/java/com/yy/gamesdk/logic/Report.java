/*
 * Static front end for two analytics agents, sGasReport and sPasReport, plus a direct encrypted
 * upload of role events. init configures both agents with one EssentialInfo, derives a run source
 * from running activities' intents and the app channel, stores it in GameInfoManager, and
 * registers two broadcast receivers for the login-response and server-changed actions. Every
 * public method except init does nothing until init has set mInited. uninit unregisters the
 * receivers and flushes sGasReport.
 */
package com.yy.gamesdk.logic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.request.StringRequest;
import com.yy.gamesdk.LoginInfo;
import com.yy.gamesdk.net.Netroid;
import com.yy.gamesdk.utils.Base64Util;
import com.yy.gamesdk.utils.Sdes;
import com.yy.gamesdk.utils.ShareFileTool;
import com.yy.gamesdk.utils.UrlBuilder;
import com.yy.gamesdk.utils.util;
import com.yy.sdk.YYAnalyseProxy;
import com.yy.sdk.common.EssentialInfo;
import com.yy.sdk.common.UuidManager;
import com.yy.sdk.report.entity.ExtraInfo;
import com.yy.sdk.report.entity.StrategyEnum;
import com.yy.sdk.report.interf.FlushCallback;
import com.yy.sdk.report.interf.IAnalyseAgent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Report {
	private static final String TAG="Report";

	private static boolean mInited = false;
	//FROM_PH_DESKLINK也是默认值
	public static final String DEFAULT_RUN_SOURCE_FROM = "FROM_PH_DESKLINK";
	private static final String DEFAULT_RUN_SOURCE_FROM_DESC = "桌面";
	private static BroadcastReceiver mLoginResponseNotify;
	private static BroadcastReceiver mServerChangedNotify;
	public static final String LOGIN_RESULT = "login_result";
	public static final String GUEST_LOGIN_RESULT = "guest_login_result";
	/**
	 * Suffixes appended to event ids, e.g. LOGIN_RESULT + SUCCESS gives "login_result/success".
	 */
	public static final String SUCCESS = "/success";
	public static final String FAILD = "/faild";
	public static final String CANCEL = "/cancel";
	public static final String ERROR = "/error";
	public static final String BEGIN = "/begin";
	private static final int HEART_BEAT_INTERVAL = 300;

	//data report
	private static String gameChannel;
	/**
	 * Both agents are null until init; the mInited checks keep the other public methods from
	 * dereferencing them early.
	 */
	private static IAnalyseAgent sGasReport = null;
	private static IAnalyseAgent sPasReport = null;

	public static void init(String gameId){
		sGasReport = YYAnalyseProxy.getGasInstance(0, util.getGlobalApplicationContext());
		sPasReport = YYAnalyseProxy.getPasInstance(1, util.getGlobalApplicationContext());
		//联运渠道标识
		sGasReport.setChannelDesc("YY");
		sPasReport.setChannelDesc("YY");
		// 产品：phgame_no
		EssentialInfo essential = new EssentialInfo();
		essential.channel = "YY";
		essential.product = "phgame_no";

		sGasReport.setHeatbeatInterval(HEART_BEAT_INTERVAL);
		sPasReport.setHeatbeatInterval(HEART_BEAT_INTERVAL);

		//获取游戏中心点击进来的渠道号。如果没有则会当作默认FROM_PH_DESKLINK
		String runSource = DEFAULT_RUN_SOURCE_FROM; //FROM_PH_DESKLINK也是默认值
		String runSourceDesc = DEFAULT_RUN_SOURCE_FROM_DESC;
		int activityNum = 0;
		Activity[] runningActivities = util.getAllRunningActivities();
		// The first running activity whose intent carries a non-empty run_source extra wins: its
		// value replaces the default and the description switches to the alternate label.
		for (; activityNum < runningActivities.length; activityNum++) {
			String runSourceFromGameCenter = runningActivities[activityNum].getIntent().getStringExtra("com.duowan.mobile.run_source");
			if (runSourceFromGameCenter != null && runSourceFromGameCenter.length() > 0) {
				runSource = runSourceFromGameCenter;
				runSourceDesc = "手游大厅";
				break;
			}
		}

		//取到游戏channel之后，替换默认值
		gameChannel = ShareFileTool.getChannel(util.getGlobalApplicationContext());
		// With channel "c1" and no extra found, runSource becomes "c1/FROM_PH_DESKLINK"; the
		// description gets the channel description as prefix the same way.
		if (gameChannel != null && gameChannel.length() > 0) {
			runSource = gameChannel + "/" + runSource;
			String channelDesc = ShareFileTool.getChannelDesc(util.getGlobalApplicationContext());
			runSourceDesc = channelDesc + "/" + runSourceDesc;
		}
		// Stored so GameInfoManager.getRunSource returns the same value that is sent to the agents
		// as rso.
		GameInfoManager.getInstance().setRunSource(runSource);
		Log.i(TAG, "rso="+runSource+",rsodes="+runSourceDesc);

		essential.rso = runSource;
		// 渠道描述
		sGasReport.setExternalSourceDesc(runSourceDesc);
		sPasReport.setExternalSourceDesc(runSourceDesc);
		// 游戏ID
		essential.gamecode = gameId;

		// 上报立即上报触发机制
		sGasReport.setDefaultStrategy(StrategyEnum.STRATEGY_OF_IMMEDITALY);
		sPasReport.setDefaultStrategy(StrategyEnum.STRATEGY_OF_IMMEDITALY);

		// 设置基本信息
		sGasReport.setEssentialInfo(essential);
		sPasReport.setEssentialInfo(essential);
		// Set before the receivers register, because the login receiver records its event through
		// onEvent, which does nothing while mInited is false.
		mInited = true;

		captureLoginResponse();
		captureServerChangedNotify();
	}

	private static void captureLoginResponse(){
		// 登录返回监听
		IntentFilter intentFilter = new IntentFilter(
				"com.duowan.mobile.gamesdk.action.login.response");
		mLoginResponseNotify = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.duowan.mobile.gamesdk.action.login.response".equals(intent
						.getAction())) {
					Log.i(TAG,"captureLoginResponse receiver called!");
					Bundle info = intent
							.getBundleExtra("LoginResponse");
					// A broadcast without the LoginResponse bundle is ignored entirely; absent
					// string keys yield null and absent long keys 0.
					if(info != null){
						String sid = info.getString("sid");
						String time = info.getString("time");
						long yyuid = info.getLong("yyuid");
						String account = info.getString("account");
						long udbid = info.getLong("udbuid");
						String username = info.getString("uname");

						LoginInfo loginInfo = new LoginInfo();
						loginInfo.setSid(sid);
						loginInfo.setTime(time);
						loginInfo.setYYUid(yyuid);
						loginInfo.setUdbid(udbid);
						loginInfo.setUsername(username);
						loginInfo.setAccount(account);
						GameInfoManager.getInstance()
								.setUserInfo(loginInfo);

						// Only sGasReport gets the passport; the success event then goes to both
						// agents through onEvent.
						sGasReport.setPassport(username);
						onEvent(util.getGlobalApplicationContext(), LOGIN_RESULT + SUCCESS, null);
					}
				}
			}
		};
		util.getGlobalApplicationContext().registerReceiver(mLoginResponseNotify,
				intentFilter);
	}

	private static void captureServerChangedNotify(){
		// 服务器切换监听
		IntentFilter intentFilter = new IntentFilter("com.duowan.mobile.gamesdk.action.server.changed");
		mServerChangedNotify = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.duowan.mobile.gamesdk.action.server.changed".equals(intent
						.getAction())) {
					Log.i(TAG, "captureServerChangedNotify receiver called!");
					// Relies on notifyGameZone having called setGameZone before broadcasting, and
					// on GameInfoManager.init having stored an AppInfo.
					String server = GameInfoManager.getInstance().getAppInfo().getGameZone();
					Log.i(TAG, "Server has changed to"+server);
					sGasReport.setGameServiceZone(server);
				}
			}
		};
		util.getGlobalApplicationContext().registerReceiver(mServerChangedNotify,
				intentFilter);
	}

	private static void unCaptureLoginResponse(){
		// The null check and reset let uninit run more than once without unregistering the same
		// receiver twice, which Android rejects with IllegalArgumentException.
		if(mLoginResponseNotify != null){
			util.getGlobalApplicationContext().unregisterReceiver(mLoginResponseNotify);
			mLoginResponseNotify = null;
		}
	}

	private static void unCaptureServerChangedNotify(){
		if(mServerChangedNotify != null){
			util.getGlobalApplicationContext().unregisterReceiver(mServerChangedNotify);
			mServerChangedNotify = null;
		}
	}

	/**
	 * Unregisters both receivers, then flushes only sGasReport; if init never ran, nothing happens
	 * and the callback is not invoked.
	 */
	public static void uninit(FlushCallback callback){
		if(mInited){
			unCaptureServerChangedNotify();
			unCaptureLoginResponse();
			sGasReport.flush(callback);
		}
	}

	/**
	 * sGasReport receives eventId as given, while sPasReport gets it prefixed: with SDK version v,
	 * "login_result/success" becomes "Android/v/login_result/success".
	 */
	public static void onEvent(Context context, String eventId,
			String desc, ExtraInfo... extras){
		if(mInited){
			sGasReport.onEvent(context, eventId, desc, extras);
			sPasReport.onEvent(context, "Android/" + util.getSDKVersion() + "/" + eventId, desc, extras);
		}
	}

	public static void setWebView(WebView wv) {
		if(mInited){
			sGasReport.setWebView(util.getGlobalApplicationContext(), wv);
		}
	}

	public static void onRoleCreatedReport(String gameId, String userZone, String userGroup,
										   String userRole, String channel, String yyuid, String udbid, String sourceStr){
		if(mInited){
			// A null channel becomes "from_other" and a null group "other"; the role level is
			// always "0", and JSONObject.quote escapes the role name so a name containing a double
			// quote still yields valid json_data.
			if (channel == null) {
				channel = "from_other";
			}
			if (userGroup == null) {
				userGroup = "other";
			}

			String jsonData = "{\"game_event\":\"new_role\", \"role_level\":\"" + "0"
					+ "\",\"role_name\":" + JSONObject.quote(userRole)
					+ "}";
			Map<String, String> params = new HashMap<String, String>();
			params.put("act", "/game_profile");
			params.put("ati", util.getCurrentTimeSec());
			params.put("mid", UuidManager.fetchUUid(util.getGlobalApplicationContext()));
			params.put("pro", "phgame_no");
			params.put("pas", userGroup);
			params.put("gam", gameId);
			params.put("gse", userZone);
			params.put("ref", channel);
			params.put("yyuid", yyuid);
			params.put("udbid", udbid);
			params.put("json_data", jsonData);
			params.put("rso", sourceStr);

			doRoleReport(params);
		}
	}

	public static void onRoleLevelChangedReport(String gameId, String userZone, String userGroup,
												String userRole, int level, String channel, String yyuid, String udbid, String sourceStr) {
		if(mInited){
			if (channel == null) {
				channel = "from_other";
			}

			if (userGroup == null) {
				userGroup = "other";
			}

			// Same payload as onRoleCreatedReport apart from the event name and the level, which
			// is sent as a string, e.g. 12 becomes "12".
			String jsonData = "{\"game_event\":\"level_change\",\"role_name\":" + JSONObject.quote(userRole)
					+", \"role_level\":\"" + String.valueOf(level) + "\"}";
			Map<String, String> params = new HashMap<String, String>();
			params.put("act", "/game_profile");
			params.put("ati", util.getCurrentTimeSec());
			params.put("mid", UuidManager.fetchUUid(util.getGlobalApplicationContext()));
			params.put("pro", "phgame_no");
			params.put("pas", userGroup);
			params.put("gam", gameId);
			params.put("gse", userZone);
			params.put("ref", channel);
			params.put("yyuid", yyuid);
			params.put("udbid", udbid);
			params.put("json_data", jsonData);
			params.put("rso", sourceStr);

			doRoleReport(params);
		}
	}

	private static void doRoleReport(Map<String, String> params) {
		// Flattens the parameters with UrlBuilder.makeUrl, encrypts the bytes with
		// Sdes.des3EncodeECB and Base64-encodes the result; any exception here is printed and the
		// report is dropped without sending a request.
		String src = UrlBuilder.makeUrl(params);
		String param;
		try {
			// 参数经3DES加密后Base64编码
			param = Base64Util.encode(Sdes.des3EncodeECB("REPLACE_WITH_24BYTE_KEY!".getBytes(),
					src.getBytes()));
			// The URL encoding only affects this log text; the param value placed in the map below
			// is the raw Base64 string.
			Log.i(TAG,"role report: http://stats.example/data.do?ya_appid=YOUR_APP_ID&param="+URLEncoder.encode(param, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// A fresh map replaces the local reference, so only ya_appid and the encrypted param are
		// posted.
		params = new HashMap<String, String>();
		params.put("ya_appid", "YOUR_APP_ID");
		params.put("param", param);
		NetroidPostRequest request = new NetroidPostRequest("http://stats.example/data.do", params, new Listener<String>() {
			@Override
			public void onSuccess(String response) {
				// An empty or null body is logged as Success; any other body is logged as it is.
				Log.i(TAG, "role report result: " + ((response == null || response.equals("")) ? "Success" : response));
			}
		});
		Netroid.addRequest(request);
	}

	/**
	 * POST variant of StringRequest whose getParams supplies the form fields given at
	 * construction.
	 */
	private static class NetroidPostRequest extends StringRequest {
		private Map<String, String> mParams;

		public NetroidPostRequest(String url, Map<String, String> params, Listener<String> listener) {
			super(Method.POST, url, listener);
			mParams = params;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return mParams;
		}
	}

	/**
	 * Only sGasReport receives pause and resume; sPasReport gets no lifecycle calls.
	 */
	public static void onPause(Context context){
		if(mInited){
			sGasReport.onPause(context);
		}
	}

	public static void onResume(Context context){
		if(mInited){
			sGasReport.onResume(context);
		}
	}

}
