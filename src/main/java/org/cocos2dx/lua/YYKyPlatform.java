/*
 * Adapts the YY game SDK to the KyPlatform commands. Each SDK call is posted to the UI thread and
 * reports back to Lua through the activity's callback. initSDK must succeed before showLoginPage
 * will log in. The _inited and _islogin flags carry state from SDK callbacks to later commands,
 * and the personal settings screen also serves as logout.
 */
package org.cocos2dx.lua;

import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.yy.gamesdk.AppInfo;
import com.yy.gamesdk.LoginInfo;
import com.yy.gamesdk.PayInfo;
import com.yy.gamesdk.YYGame;
import com.yy.gamesdk.callbacks.YYGameSDKCallback;
import com.yy.gamesdk.utils.ShareFileTool;

import java.util.ArrayList;

public class YYKyPlatform extends KyPlatform {
	/**
	 * Set only by the init callback; showLoginPage refuses to log in while it is false.
	 */
	private boolean _inited = false;
	private String _appId = "YOUR_YY_APP_ID";
	
	private String _serverId = "";
	private String _nick = "";
	private String _roleId = "";
	
	/**
	 * True after a successful login; cleared on cancel or when personal settings reports code 0.
	 */
	private boolean _islogin = false;
	
	@Override
	public int getSDKId() {
		return 1;
	}
	
	@Override
	public String initSDK(final String[] v) {
		final AppInfo info = new AppInfo();
		info.setAppId(_appId);
		info.setDebug(false);
		info.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 横屏
		
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				YYGame.getInstance().init(_activity, info, new YYGameSDKCallback<String>() {
					@Override
					public void callback(int code, String data) {
						if (code == 0) {
							_inited = true;
							_activity.callback(Cocos2dxActivity.INITCOMPLETE, "");
						} else {
							_inited = false;
							Toast.makeText(_activity, "初始化失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		
		return "";
	}
	
	@Override
	public String showLoginPage(final String[] v){
		if (!_inited) {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(_activity, "还没完成初始化，或者初始化失败", Toast.LENGTH_SHORT).show();
				}
			});
		}else {
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Already logged in, so personal settings opens instead of a second login.
					if (_islogin) {
						enterSNSCenter(null);
					} else {
						YYGame.getInstance().login(_activity, new YYGameSDKCallback<LoginInfo>()
							{
								@Override
								public void callback(int code, LoginInfo data)
								{
									if (code == 0){
										_islogin = true;
										
										ArrayList<String> list = new ArrayList<String>();
										list.add("yy");
										// Lua receives
										// "yy#@$sid=...&account=...&channel=...&time=..." built by
										// listToStr. Codes other than 0 and 10004 send nothing.
										list.add("sid="+data.getSid()+"&account="+data.getAccount()+"&channel="+getChildChannel()+"&time="+data.getTime());
										
										_activity.callback(Cocos2dxActivity.SDKLOGINSUCCESS, Cocos2dxActivity.listToStr(list));
									}
									
									else if (code == 10004) {
										_islogin = false;
										_activity.callback(Cocos2dxActivity.SDKLOGCANCEL, "");
									}
								}
							});
					}
					
				}
			});
		}
		
		return "";
	}
	
	@Override
	public String sendData(final String[] v) {
		
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// v[1] names the action, and unknown names do nothing. For enterGameServer, v[2],
				// v[3] and v[4] are the server id, role id and nick, which are kept in fields.
				String callFunc = v[1];
				if (callFunc.equals("enterGameServer")) {
					_serverId = v[2];
					_roleId = v[3];
					_nick = v[4];
					YYGame.getInstance().enterGameServer(_serverId, _roleId, _nick);
				} else if (callFunc.equals("createRole")) {
					YYGame.getInstance().OnCreateNewRole(v[2]);
				} else if (callFunc.equals("levelChange")) {
					// v[3] is parsed as the new level and throws on non-numeric text.
					YYGame.getInstance().OnRoleLevelChanged(v[2], Integer.parseInt(v[3]));
				} 
			}
		});
		return "";
	}
	
	@Override
	public String pay(final String[] v) {
		// Fields are read before posting, on the caller's thread: v[1] server, v[2] role id, v[4]
		// role name, v[7] amount, v[9] extra data. A short array or a bad amount throws from
		// luaCall.
		final PayInfo info = new PayInfo();
		
		info.setServerId(v[1]);
		info.setRoleId(v[2]);
		info.setRoleName(v[4]);
		
		// The product id is fixed; only the amount varies per order.
		info.setProductId("ZS");
		info.setAmount(Float.parseFloat(v[7]));
		
		info.setExtData(v[9]);
		
		_activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				YYGame.getInstance().pay(_activity, info,
						new YYGameSDKCallback<String>()
						{
							@Override
							public void callback(int code, String data)
							{
								// 0 reports success and 10006 reports cancel; other codes send
								// nothing to Lua.
								if (code == 0) {
									_activity.callback(Cocos2dxActivity.SDKPAYSUCCESS, "");
								} else if (code == 10006) 
								{
									_activity.callback(Cocos2dxActivity.SDKPAYCANCEL, "");
								}
							}
						});
			}
		});
		
		return "";
	}
	
	@Override
	public String loginOut() {
		// Logout goes through the personal settings screen, whose code 0 result sends LOGOUT.
		enterSNSCenter(null);
		
		return super.loginOut();
	}
	
	@Override
	public String doExit(String[] values) {
		
		_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				YYGame.getInstance().exitSDK(_activity, new YYGameSDKCallback<String>()
					{
						@Override
						public void callback(int code, String data)
						{
							// Only code 20001 ends the process; other results leave the game
							// running.
							if (code == 20001)
							{
								_activity.doExit();
							}
						}
					});
			}
		});
		
		return "";
	}
	
	@Override
	public String enterSNSCenter(String[] values) {
		
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				YYGame.getInstance().openPersonalSetting(_activity, new YYGameSDKCallback<String>(){
					@Override
					public void callback(int resultCode, String data)
					{
						// Code 0 from personal settings counts as logout, so login state clears
						// and the next login request calls the SDK login again.
						if (resultCode == 0) {
							_islogin = false;
							_activity.callback(Cocos2dxActivity.LOGOUT, "");
						}
					}
				});
			}
		});
		return "";
	}
	
	public String getChildChannel() {
		// The channel comes from the SDK's ShareFileTool and is also embedded in the login
		// payload.
		return ShareFileTool.getChannel(_activity);
	}
}
