/*
 * Process-wide singleton that keeps the game's AppInfo, an optional game JSON object, the current
 * LoginInfo and a run-source string for other SDK classes. The private constructor, reached
 * through getInstance, loads optional properties from external storage, and init then reads their
 * Debug key. Methods that touch mGameInfo throw NullPointerException until init has stored an
 * AppInfo. notifyGameZone resolves a partner server id over the network, saves the result in
 * AppInfo and SharedPreferences, then broadcasts the server-changed action that Report listens
 * for.
 */
package com.yy.gamesdk.logic;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.yy.gamesdk.AppInfo;
import com.yy.gamesdk.LoginInfo;
import com.yy.gamesdk.common.Const;
import com.yy.gamesdk.net.Netroid;
import com.yy.gamesdk.utils.ShareFileTool;
import com.yy.gamesdk.utils.UrlBuilder;
import com.yy.gamesdk.utils.util;

import java.io.File;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoManager {

	public static final String TAG = "GameInfoManager";
	
    private AppInfo mGameInfo;
    private JSONObject mGameJsonInfo;
    private static GameInfoManager sGameInfoManager = null;
    /**
     * Starts as an empty LoginInfo rather than null; Report's login receiver replaces it on each
     * login response broadcast.
     */
    private LoginInfo mUserInfo = new LoginInfo();
    /**
     * Holds Report.DEFAULT_RUN_SOURCE_FROM until Report.init overwrites it with the
     * channel-prefixed source it computes.
     */
    private String mRunSource = Report.DEFAULT_RUN_SOURCE_FROM;

    // load from external storage config/properties.dat
    private Properties mProperties = null;
    private static String GAMENAME = "gameName";
    
    private GameInfoManager() {
    	loadExternalConfig();
    }

    /**
     * Synchronized so concurrent first calls build one instance; the constructor's storage read
     * runs under this lock.
     */
    public static synchronized GameInfoManager getInstance() {
        if (sGameInfoManager == null) {
            sGameInfoManager = new GameInfoManager();
        }
        return sGameInfoManager;
    }

    public void init(AppInfo gameInfo) {
    	mGameInfo = gameInfo;
    	
    	// 外部配置中Debug为true或1时开启调试模式
    	if (mProperties != null) {
    		String isDebug = mProperties.getProperty("Debug");
    		// Only the exact strings "true" or "1" count, so "TRUE" or "yes" leave the flag
    		// untouched, and nothing here sets debug back to false.
    		if (isDebug!=null && (isDebug.equals("true") || isDebug.equals("1"))) {
    			mGameInfo.setDebug(true);
    		}
    	}
    }

    public AppInfo getAppInfo() {
        return mGameInfo;
    }
    
    public boolean isDebug() {
		return mGameInfo.isDebug();
	}

    public String getGameName() {
        String gameName = null;
        // Returns null when no JSON was set or the gameName key is missing, since getString then
        // throws and the exception is only printed.
        if(mGameJsonInfo != null) {
            try {
                gameName = mGameJsonInfo.getString(GAMENAME);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return gameName;
    }
    
    public JSONObject getGameJsonInfo() {
        return mGameJsonInfo;
    }
    
    public void setGameJsonInfo(JSONObject gameJsonInfo) {
        mGameJsonInfo = gameJsonInfo;
    }
    
    private void loadExternalConfig() {
    	// load from external storage    	
    	// try to get external storage status
    	String state = Environment.getExternalStorageState();    	
    	// Without mounted storage or an existing file, mProperties stays null, which init checks
    	// before reading.
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		// external storage is ready
    		String configPath = Environment.getExternalStorageDirectory() + "/com.yy.yygamesdkExt/config/properties.dat";
    		File file = new File(configPath);
    		if (file.exists()) {
    			mProperties = util.loadConfig(configPath);
    		}
    	} 
    }
    
    /**
     * Only queues the request; the listener below applies the result later on success, so the zone
     * is not updated when this method returns.
     */
    public void notifyGameZone(String server) {
		String url = String.format(Const.URL.SERVER_MAP_URL, mGameInfo.getAppId(), server);
		Log.i(TAG, "enterGameServer:"+server+", now begin to map server info:"+url);
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					int status = response.getInt("status");
					JSONObject data = response.getJSONObject("data");
					// A response without a data object makes getJSONObject throw, so it lands in
					// the catch block rather than this else branch.
					if (status == 200 && data != null) {
						String duowanServer = data.getString("serverId");
						// 保存映射关系
						mGameInfo.setGameZone(duowanServer);
						// The URL-encoded partner server id is the preference key, and commit
						// writes synchronously before the broadcast.
						util.getGameServerSharedPreferences().edit()
								.putString(URLEncoder.encode(server, "UTF-8"), duowanServer).commit();
						// Broadcast only after setGameZone, because Report's receiver reads the
						// zone back from AppInfo.
						onServerChanged();
					} else {
						String msg = "Get server map response ok, but parse error, status = " + status;
						Log.e(TAG, msg);
						Report.onEvent(util.getGlobalApplicationContext(), Report.ERROR, msg);
					}
				} catch (Exception e) {
					String msg = "Get server map response error, JSONException" + e.getMessage();
					Log.e(TAG, msg);
					Report.onEvent(util.getGlobalApplicationContext(), Report.ERROR, msg);
				}
			}
			@Override
			public void onError(NetroidError error) {
				String msg = "Get server map response NetroidError:" + error.getMessage();
				Log.e(TAG, msg);
				Report.onEvent(util.getGlobalApplicationContext(), Report.ERROR, msg);
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(url, null, listener);
		request.setRetryPolicy(new DefaultRetryPolicy(20000,2,1.0f));
		Netroid.addRequest(request);
	}

    public int getScreenOrientation() {
    	return mGameInfo.getScreenOrientation();
    }
    
    public void setScreenOrientation(int screenOrientation)
    {
    	mGameInfo.setScreenOrientation(screenOrientation);
    }

    private void onServerChanged(){
    	Intent intent = new Intent();
    	// Must match the filter action registered in Report.captureServerChangedNotify, or the
    	// analytics zone is never updated.
    	intent.setAction("com.duowan.mobile.gamesdk.action.server.changed");
    	util.getGlobalApplicationContext().sendBroadcast(intent);
    }

	public String getGameDetailUrl() {
		String channel = ShareFileTool.getChannel(util.getGlobalApplicationContext());
		UrlBuilder urlBuilder = new UrlBuilder(
				Const.URL.SDKSERVER_HOST + "client/gameDetail.do");
		urlBuilder.add("game", getAppInfo().getAppId());
		// The channel parameter is omitted when the channel is null or empty, leaving only the
		// game parameter.
		if (channel != null && channel.length() > 0) {
			urlBuilder.add("channel", channel);
		}

		return urlBuilder.build();
	}
	
	public void setUserInfo(LoginInfo li) {
		mUserInfo = li;
	}
	
	public LoginInfo getUserInfo() {
		return mUserInfo;
	}

	public void setRunSource(String rso) {
		mRunSource = rso;
	}

	public String getRunSource() {
		return mRunSource;
	}
}
