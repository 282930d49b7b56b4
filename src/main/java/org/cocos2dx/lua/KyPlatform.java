/*
 * Default platform that does nothing for lifecycle hooks and most commands. Init reports
 * INITCOMPLETE at once, the user center is always reported as present, Back asks the user to
 * confirm exit, and exit ends the process. Subclasses override what their SDK supports;
 * KyPlatformCreator sets the activity.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class KyPlatform {
	protected Cocos2dxActivity _activity;
	
	public void setActivity(Cocos2dxActivity activity) {
		_activity = activity;
	}
	
	public int getSDKId() {
		return 0;
	}
	
	public void attachBaseContext(Context newBase) {}
    public void onCreate(Bundle savedInstanceState) {}
    public void onResume() {}
    public void onPause() {}
    public void onStart() {}
    public void onNewIntent(Intent newIntent) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onStop() {}
	
	/**
	 * values[1] is the host. It is resolved by DNS on the calling thread, and on failure the host
	 * string is returned unchanged.
	 */
	public String chgHostToIP(String[] values) {
		String ipAddress = values[1];
		try {
			ipAddress = InetAddress.getByName(values[1]).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ipAddress;
	}
	public String initSDK(String[] values) {
	    _activity.callback(Cocos2dxActivity.INITCOMPLETE, "");
	    return "";
	}
	public String showLoginPage(String[] values) {
	    return "";
	}
	public String loginOut() {
	    return "";
	}
	public String hasUserCenter() {
	    return "true";
	}
	public String enterSNSCenter(String[] values) {
	    return "";
	};
	public String showTip(String[] values) {
	    return "";
	}
	public String getChildChannel() {
		return "";
	}
	public String pay(String[] values) {
		return "";
	}
	public String sendData(String[] values) {
		return "";
	}
	public String pressBack(String[] values) {
		// Tag "exit" makes the confirm button end the process.
		Cocos2dxActivity.showConfirm("确定退出游戏?", "exit");
		return "";
	}
	public String doExit(String[] values) {
	    _activity.doExit();
	    return "";
	}
	public String doDestroy() {
	    return "";
	}
}
