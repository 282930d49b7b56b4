/*
 * Public entry point of the game SDK, reached through one lazily created instance. init must
 * succeed first: it sets up shared services, fetches the game detail JSON, optionally runs the
 * update check, then counts runs, reports startup, prepares payment and sets mInit. login and pay
 * check mInit before doing anything. They start an SDK screen or a payment and deliver the result
 * through one-shot broadcast receivers on the application context, each unregistering itself on
 * its first broadcast. The role and server methods report events using the AppInfo and LoginInfo
 * that GameInfoManager holds.
 */
package com.yy.gamesdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.yy.gamesdk.act.YYGGuestConvert;
import com.yy.gamesdk.act.YYGLoginMain;
import com.yy.gamesdk.act.YYPersonalCenterActivity;
import com.yy.gamesdk.callbacks.YYGameSDKCallback;
import com.yy.gamesdk.callbacks.YYGameSDKCallbackNullException;
import com.yy.gamesdk.common.Const;
import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.data.UserInfo;
import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.logic.Report;
import com.yy.gamesdk.logic.UdbManager;
import com.yy.gamesdk.logic.UserManagerImp;
import com.yy.gamesdk.net.Netroid;
import com.yy.gamesdk.payment.Pay;
import com.yy.gamesdk.payment.PayManager;
import com.yy.gamesdk.update.UpdateErrorCode;
import com.yy.gamesdk.update.UpdateHelp;
import com.yy.gamesdk.update.UpdateListener;
import com.yy.gamesdk.utils.StringUtil;
import com.yy.gamesdk.utils.util;
import com.yy.sdk.report.interf.FlushCallback;

import java.net.URLEncoder;

import org.json.JSONObject;

public class YYGame {

	public static final String TAG = "YYGameExt";

	private static YYGame sYYGameInstance = null;
	
	/**
	 * Synchronized on the class, so two threads making the first call still share one instance.
	 */
	public synchronized static YYGame getInstance() {
		if (sYYGameInstance == null) {
			sYYGameInstance = new YYGame();
		}
		return sYYGameInstance;
	}
	
	/**
	 * The result arrives later on callback. Code 0 means setup finished, and 10003 means the
	 * detail request returned a null body. A failed request still finishes setup, only without
	 * stored game details.
	 */
	public void init(final Activity activity, final AppInfo info, final YYGameSDKCallback<String> callback) throws YYGameSDKCallbackNullException
	{
		// A null callback throws before any service is touched, so nothing is partly set up.
		if (callback == null)
			throw new YYGameSDKCallbackNullException();
		
		// Runs first so GameInfoManager has the AppInfo and Netroid is initialised before the
		// detail URL is read and the request is queued.
		initBaseSdk(activity, info);

		final String gameDetailUrl = GameInfoManager.getInstance().getGameDetailUrl();
		Listener<JSONObject> lsn  = new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				if(response != null) {
					GameInfoManager.getInstance().setGameJsonInfo(response);
					// 是否需要进行版本升级
					if(info.isNeedUpdate())
					{
					    UpdateHelp helper = new UpdateHelp(activity, info.getAppId(),
	                            new UpdateListener()
	                            {
	                                @Override
	                                public void onUpdateComplete(UpdateErrorCode code, String desc)
	                                {
	                                    // The update's code and description are ignored, so setup
	                                    // continues whether the update succeeded or failed.
	                                    initExternalSdk(activity, info, callback);
	                                }
	                            });
	                    helper.update();
					}
					else
					    initExternalSdk(activity, info, callback);
				}else{
					// mInit stays false on this path, so later login and pay calls answer 10002.
					callback.callback(10003, "no game detail info");
				}
			}

			@Override
			public void onError(NetroidError error) {
				// A network error does not block setup; the game simply has no detail JSON stored.
				initExternalSdk(activity, info, callback);
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(gameDetailUrl,null, lsn);
		Netroid.addRequest(request);
	}

	private void initBaseSdk(Activity activity,AppInfo info){
		GameInfoManager.getInstance().init(info);
		Netroid.init();
		UdbManager.getInstance();
		Report.init(info.getAppId());
		registerPush(activity.getApplicationContext());
	}
	
	private void registerPush(Context context) {
		// Push registration happens only when Const.isPush is set, and its outcome is only logged.
		if (Const.isPush) {
			XGPushManager.registerPush(context, new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					Log.w("TPush", "+++ register push sucess. token:" + data);
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.w("TPush", "+++ register push fail. token:" + data
							+ ", errCode:" + errCode + ",msg:" + msg);
				}
			});
		}
	}
	
	private static final String RUN_TIME = "RunTime";
	

	private void initExternalSdk(Activity activity,AppInfo info,YYGameSDKCallback<String> callback){
		boolean isFirstInstall = false;
		SharedPreferences sp = util.getSharedPreferences();

		int runCount = sp.getInt(RUN_TIME, 0);
		// The stored run count rises by one on each completed init. A stored 0 marks the first run
		// after install, so that run reports "install" and stores 1; the next init reads 1 and
		// stores 2.
		if (runCount == 0) {
			isFirstInstall = true;
			sp.edit().putInt(RUN_TIME, runCount + 1).commit();
		}
		sp.edit().putInt(RUN_TIME, runCount + 1).commit();

		if (isFirstInstall) {
			Report.onEvent(util.getGlobalApplicationContext(), "install",
					"安装后第一次运行事件");
		}
		Report.onEvent(util.getGlobalApplicationContext(), "startup", "启动事件");
		PayManager.getInstance().init(activity);

		// 成功返回
		mInit = true;
        // Each completed init resets the auto-login preference to true.
        util.saveBoolean(Const.PreferencesKey.AUTO_LOGIN_FLAG, true);
        // This is the only place init reports success.
        callback.callback(0, "");
	}

	/**
	 * Read by login and pay. It is set only in initExternalSdk, and exitSDK does not clear it.
	 */
	private boolean mInit = false;

	private void addPayObserver(BroadcastReceiver receiver){
		IntentFilter intentFilter = new IntentFilter("com.duowan.mobile.gamesdk.action.pay.response");
		// Registered on the application context, so the receiver stays active after the calling
		// activity closes, until removePayObserver runs.
		util.getGlobalApplicationContext().registerReceiver(receiver, intentFilter);
	}
	
	private void removePayObserver(BroadcastReceiver receiver){
		// Android throws IllegalArgumentException for a receiver that is not registered, so each
		// receiver here calls this exactly once, from its own onReceive.
		util.getGlobalApplicationContext().unregisterReceiver(receiver);
	}
	
	private void addLoginObserver(BroadcastReceiver receiver){
	    IntentFilter intentFilter = new IntentFilter("com.duowan.mobile.gamesdk.action.login.response");
        util.getGlobalApplicationContext().registerReceiver(receiver, intentFilter);
	}
	
    private void removeLoginObserver(BroadcastReceiver receiver){
        util.getGlobalApplicationContext().unregisterReceiver(receiver);
    }
	
    /**
     * 退出SDK
     * @param activity
     * @param callback
     * @throws YYGameSDKCallbackNullException
     */
    public void exitSDK(final Activity activity,final YYGameSDKCallback<String> callback) throws YYGameSDKCallbackNullException
    {
        if (callback == null)
            throw new YYGameSDKCallbackNullException();

        Log.i(TAG, "game request to exit sdk");

        // The Handler takes the calling thread's Looper, so exitSDK must be called on a thread
        // that has one. The callback is then posted back to that thread.
        final Handler handler = new Handler();
        Report.uninit(new FlushCallback()
        {
            @Override
            public void onFlushEnd()
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Exit always answers 20001, and only after Report has finished flushing.
                        callback.callback(20001, "");
                    }
                });
            }
        });
    }
	
	/**
	 * Static, so it is shared by all calls. It is also the key source for the zone lookup in
	 * OnRoleLevelChanged.
	 */
	private static String lastServer = "";
	
	/**
	 * 进入游戏区服，在选择进入区服时调用
	 * @param gameServer
	 * @param roleId
	 * @param roleName
	 */
	public void enterGameServer(String gameServer,String roleId,String roleName){
		// A null or empty server and a repeat of the last server are both ignored, so the zone is
		// notified only on a change. For example, "s1", "s1", "s2" notifies "s1" and then "s2".
		if(gameServer != null && gameServer.length() != 0){
			if(!lastServer.equals(gameServer)){
				lastServer = gameServer;
			}else{
				return;
			}
		}else{
			return;
		}
		Log.i(TAG, "enterGameServer: gamesever("+gameServer+"), roleId("+roleId+"), roleName("+roleName+")");
		GameInfoManager.getInstance().notifyGameZone(gameServer);
	}
	
	/**
	 * 接口说明：登录功能，该接口在init接口之后调用
	 * 回调Callback: <LoginInfo> login，Login信息对象
	 * 			Login错误追回Callback：
	 * 					10002 init未调用
	 * 					10004 登录未成功
	 * @param activity
	 * @param callback
	 * @throws YYGameSDKCallbackNullException
	 */
	public void login(final Activity activity, final YYGameSDKCallback<LoginInfo> callback) throws YYGameSDKCallbackNullException {
		if (callback == null)
			throw new YYGameSDKCallbackNullException();
		
		// Before init has succeeded, login answers 10002 with null info and opens nothing.
		if(!mInit){
			callback.callback(10002, null);
			return ;
		}

		// The receiver is registered before the dialog opens so it is already listening when the
		// response arrives. Each login call adds its own receiver, so receivers from two pending
		// calls both hear the next broadcast.
		addLoginObserver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Unregistering first keeps the receiver to a single response.
				removeLoginObserver(this);
				// A broadcast without the "LoginResponse" bundle is reported as 10004. Inside the
				// bundle, missing ids read as 0 and missing strings read as null.
				Bundle bundle = intent.getBundleExtra("LoginResponse");
				if(bundle != null ){
					LoginInfo info = new LoginInfo();
					info.setSid(bundle.getString("sid"));
					info.setTime(bundle.getString("time"));
					info.setYYUid(bundle.getLong("yyuid"));
					info.setUdbid(bundle.getLong("udbuid"));
					info.setUsername(bundle.getString("uname"));
					info.setAccount(bundle.getString("account"));
					callback.callback(0, info);
				}else{
					callback.callback(10004, null);
				}
			}
		});
		openLoginDlg();
	}
	
	private void openLoginDlg(){
		Intent in = new Intent(util.getGlobalApplicationContext(), YYGLoginMain.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity
		// context such as the application context.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		util.getGlobalApplicationContext().startActivity(in);
	}
	
	/**
	 * 接口说明：启动支付，调用该接口需传入一个 Activity对象实例，启动充值界面
	 * 回调Callback: <String> ""
	 * 			错误回调Callback：
	 * 					10002 init未调用
	 * 					10005 游客帐号不能使用支付功能，需要转为正式帐号
	 * 					10006 支付未成功
	 * @param activity 入口activity
	 * @param info PayInfo支付信息对象
	 * @param callback YYGameSDKCallback
	 * @throws YYGameSDKCallbackNullException
	 */
	public void pay(Activity activity, final PayInfo info, final YYGameSDKCallback<String> callback) throws YYGameSDKCallbackNullException {
		if (callback == null)
		   throw new YYGameSDKCallbackNullException();
		
		if(!mInit){
			callback.callback(10002, "please call function init");
			return ;
		}
		
		// A guest account gets the conversion screen and code 10005, and no payment is started.
		UserInfo userInfo = UserManagerImp.getInstance().getLastUserInfo();
		if(userInfo instanceof GuestInfo){
			Intent intent = new Intent(activity, YYGGuestConvert.class);
			activity.startActivity(intent);
			callback.callback(10005, "游客帐号不能使用支付功能，需要转为正式帐号");
			return ;
		}
		
		Pay pay = new Pay();
		// The debug mode comes from GameInfoManager rather than from the activity or PayInfo
		// passed in.
		pay.setDebug(GameInfoManager.getInstance().isDebug());
		pay.pay(info);

		
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				removePayObserver(this);
				// A missing ErrorCode extra defaults to 0 and is treated as success; any non-zero
				// code becomes 10006.
				int errCode = intent.getIntExtra("ErrorCode", 0);
				if (errCode == 0) {
					callback.callback(0, "");
				} else {
					callback.callback(10006, "");
				}
			}
		};
		// The receiver is registered only after pay.pay(info) has returned.
		addPayObserver(receiver);
	}
	
	
	/**
	 * 接口说明：启动个人中心界面
	 * @param activity
	 * @param logoutCallback 用户退出SDK后的回调
	 */
	public void openPersonalSetting(Activity activity,  YYGameSDKCallback<String> logoutCallback) {
		// The callback is kept in a static field of the activity, so a later call replaces an
		// earlier one.
		YYPersonalCenterActivity.logoutCallback = logoutCallback;
		Intent in = new Intent(activity, YYPersonalCenterActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        util.getGlobalApplicationContext().startActivity(in);
	}
	
	/**
	 * 接口说明：创建新角色时调用，上报角色创建
	 * 
	 *  @param roleName
	 */ 
	public void OnCreateNewRole(String roleName) {
		Log.i(TAG, "OnCreateNewRole:"+ roleName);
		
		AppInfo ai=GameInfoManager.getInstance().getAppInfo();
		LoginInfo li=GameInfoManager.getInstance().getUserInfo();
		// The YY uid is reported as a decimal string, for example 12345 becomes "12345".
		String yyuid=""+li.getYYUid();
		
		Report.onRoleCreatedReport(ai.getAppId(),ai.getGameZone() , li.getUsername(), roleName,"", yyuid, li.getAccount(), GameInfoManager.getInstance().getRunSource());
	}
	
    /**
     * 角色级别改变时调用
     * 
     * @param roleName
     * @param level
     */
    public void OnRoleLevelChanged(String roleName, int level) {
        Log.i(TAG, "OnRoleLevelChanged:"+ roleName+","+level);
        
        AppInfo ai=GameInfoManager.getInstance().getAppInfo();
        LoginInfo li=GameInfoManager.getInstance().getUserInfo();
        String yyuid=""+li.getYYUid();
        String gz = ai.getGameZone();
        // When no zone is set, the zone saved for the last entered server is looked up. The key is
        // the URL-encoded server name, so "s 1" is stored under "s+1". A missing entry yields "",
        // which leaves the zone empty.
        if (StringUtil.isNullOrEmpty(gz)) {
            try {
                SharedPreferences history = util.getGameServerSharedPreferences();
                String t = history.getString(URLEncoder.encode(lastServer, "UTF-8"), "");
                // Storing the looked-up zone on the AppInfo means later calls find it set and skip
                // this lookup.
                ai.setGameZone(t);
            } catch (Exception e) {
                // A failed lookup is only printed; the report below still goes out with whatever
                // zone is set.
                e.printStackTrace();
            }
        }
        // The zone is read again after the lookup, so a value found above is the one reported.
        Report.onRoleLevelChangedReport(ai.getAppId(),ai.getGameZone() , li.getUsername(), roleName,level,"", yyuid, li.getAccount(), GameInfoManager.getInstance().getRunSource());
    }
	
}
