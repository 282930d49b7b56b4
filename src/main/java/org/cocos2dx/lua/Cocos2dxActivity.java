/*
 * Hosts the Cocos2d-x Lua game as a native activity and bridges Lua with a platform SDK object.
 * attachBaseContext stores the static instance and builds the KyPlatform, so both exist before
 * onCreate. Each lifecycle callback forwards to the platform and, for most, reports a status code
 * to Lua through callback. Lua sends commands through luaCall as fields joined by "#@$", where the
 * first field picks the command code. Lua gets JSON results on the GL thread through the function
 * handle stored by setCallbackF. The platform classes call back into callback, showConfirm and
 * doExit.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Cocos2dxActivity extends NativeActivity {
	
	/**
	 * Set in attachBaseContext, which runs before onCreate, so registerPush in onCreate and static
	 * helpers such as showConfirm can use it.
	 */
	static Cocos2dxActivity _instance;
    private static String _packName;
    /**
     * Lua function handle from setCallbackF; 0 means none is set, and callback then only logs.
     */
    private static int _callback = 0;
	private static KyPlatform _platform = null; // 通用平台
    
    /**
     * Codes 1 to 14 are commands that Lua passes as the first field to luaCall.
     */
    public static int CHGHOSTTOIP = 1;    //连网之后HOST转换到ip
    public static int SHOWSDKLOGINPAGE = 2;      //显示登录页面
    public static int ENTERSNSCENTER = 3; //进入渠道群和用户中心
    public static int SHOWTIP = 4;
    public static int SHOWPAYPAGE = 5;
    public static int INITSDK = 6;
    public static int SENDDATA = 7;
    public static int PRESSBACK = 9;
    public static int EXIT = 10;
    public static int LOGINOUT = 11;
    public static int HASUSERCENTER = 12;
    public static int GETBIGVERSION = 13;
    public static int GETCHILDCHANNEL = 14;
    
    /**
     * Codes from 101 up are statuses sent to Lua as the "status" field of callback's JSON.
     */
    public static int ONRESUME = 101;
    public static int ONDESTROY = 102;
    public static int ONPAUSE = 103;
    public static int STARTLEAVING = 104;
    public static int DIALOGOK = 105;
    public static int DIALOGCANCEL = 106;
    public static int INITCOMPLETE = 107;
    public static int SDKLOGINSUCCESS = 108;
    public static int SDKLOGINERROR = 109;
    public static int SDKLOGCANCEL = 110;
    public static int SDKPAYSUCCESS = 111;
    public static int SDKPAYCANCEL = 112;
    public static int LOGOUT = 113;
    public static int ONSTART = 114;
    public static int ONNEWINTENT = 115;
    public static int ONSTOP = 116;
  
    private PowerManager.WakeLock mWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
  
    	// The platform hook runs before the super call; _platform already exists because
    	// attachBaseContext ran first.
    	if (_platform != null) _platform.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        Utils.setContext(getApplicationContext());
        _packName = Utils.getPackageName();
        
     // start XGPush
        XGPushManager.registerPush(_instance,new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
			}
			
			@Override
			public void onFail(Object data, int errCode, String msg) {
			}
		});
    }
    
    @Override
    protected void attachBaseContext(Context newBase) {
        _instance = this;
    	_platform  = KyPlatformCreator.createSDK(this);
    	if (_platform != null) { _platform.attachBaseContext(newBase); }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onResume() {
    	// The screen wake lock is held only while the activity is resumed: it is taken here and
    	// released in onPause.
    	startLock();
    	callback(ONRESUME, "");
    	if (_platform != null) _platform.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
    	callback(ONDESTROY, "");
    	if (_platform != null) _platform.doDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
    	releaseLock();
    	callback(ONPAUSE, "");
    	if (_platform != null) _platform.onPause();
        super.onPause();
    }
    
    @Override
    protected void onStart() {
    	callback(ONSTART, "");
    	if (_platform != null) _platform.onStart();
    	super.onStart();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	callback(ONNEWINTENT, "");
    	if (_platform != null) _platform.onNewIntent(intent);
    	super.onNewIntent(intent);
    	// Replaces the stored intent so that later getIntent calls return the newest one.
    	setIntent(intent);
    }
    
    @Override
    protected void onStop() {
    	callback(ONSTOP, "");
    	if (_platform != null) _platform.onStop();
    	super.onStop();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	if (_platform != null) _platform.onActivityResult(requestCode, resultCode, data);
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void startLock() {  
        // The null check keeps at most one lock, so a second onResume without an onPause does not
        // acquire twice.
        if (mWakeLock == null) {  
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);  
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, _packName);  
            mWakeLock.acquire();  
        }  
    }  
  
    private void releaseLock() {  
        if (mWakeLock != null) {  
        	mWakeLock.release();  
            // Cleared so that the next startLock creates a fresh lock.
            mWakeLock = null;  
        }  
    } 
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
    	// Acts only on the first down press of Back; repeats and key-up events pass straight
    	// through.
    	if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    			&& event.getAction() == KeyEvent.ACTION_DOWN
    			&& event.getRepeatCount() == 0){
    		
    	        // SDK id "0" means no platform is set, so the process exits. Otherwise Lua gets
    	        // STARTLEAVING and decides what to do.
    	        if (getSDKID().equals("0")) {
    	            doExit();
    	            return super.dispatchKeyEvent(event);
    	        } else {
    	            callback(STARTLEAVING, "");
    	        }
    	        return super.dispatchKeyEvent(event);
    	} else return super.dispatchKeyEvent(event);
    }
    
    public void doExit(){
    	System.exit(0);
    }

    public static String getSDKID() {
    	// Example: YYKyPlatform returns 1, which gives "1"; a null platform gives "0".
    	return _platform != null ? _platform.getSDKId()+"" : "0";
    }
    
    public static String setCallbackF(int callback) {
        _callback = callback;
        return "";
    }
    
    /**
     * Example: "5#@$a#@$b" splits to ["5","a","b"], so code 5 routes to pay with the whole array,
     * index 0 included. A non-numeric first field makes parseInt throw NumberFormatException. Only
     * CHGHOSTTOIP, HASUSERCENTER, GETBIGVERSION and GETCHILDCHANNEL return a value; other and
     * unknown codes return "".
     */
    public static String luaCall(String values) {
    	// With no platform, every command is ignored and returns an empty string.
    	if (_platform == null) return "";
    	String[] v = strToList(values);
    	int func = Integer.parseInt(v[0]);
    	if (func == INITSDK) {
    	    _platform.initSDK(v);
    	} else if (func == CHGHOSTTOIP) {
    	    return _platform.chgHostToIP(v);
    	} else if (func == SHOWSDKLOGINPAGE) {
    	    _platform.showLoginPage(v);
    	} else if (func == ENTERSNSCENTER) {
    	    _platform.enterSNSCenter(v);
    	} else if (func == SHOWTIP) {
    	    _platform.showTip(v);
    	} else if(func == SHOWPAYPAGE) {
    	    _platform.pay(v);
    	} else if (func == SENDDATA) {
    		_platform.sendData(v);
    	} else if (func == PRESSBACK) {
    	    _platform.pressBack(v);
    	} else if (func == EXIT) {
    	    _platform.doExit(v);
    	} else if (func == LOGINOUT) {
    	    _platform.loginOut();
    	} else if (func == HASUSERCENTER) {
    	    return _platform.hasUserCenter();
    	} else if (func == GETBIGVERSION) {
    		return Utils.getVersionName();
    	} else if (func == GETCHILDCHANNEL) {
    	    return _platform.getChildChannel();
    	}
    	return "";
    }
    

    /**
     * Shows the dialog on the UI thread and returns "" at once, without waiting for the user's
     * choice.
     */
    public static String showConfirm(final String tips, final String tag) {
        _instance.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_instance);
                builder.setTitle("提示");
                builder.setMessage(tips);
                // The 取消 button has an empty listener, so it only closes the dialog.
                builder.setPositiveButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                });
                builder.setNegativeButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Tag "exit" ends the process; any other tag goes to Lua as DIALOGOK with
                    	// the tag as vals.
                    	if (tag.equals("exit")) {
                    		_instance.doExit();
                        } else {
                            _instance.callback(DIALOGOK, tag);
                        }
                    }
                });
                
                builder.create().show();
            }
        });
        
        return "";
    }
    
	public static String[] strToList(String value) {
    	// The regex escapes $ so "#@$" is matched literally. split drops trailing empty fields, so
    	// "7#@$x#@$" yields ["7","x"].
    	return value.split("#@\\$");
	}

    /**
     * Inverse of strToList: ["yy","sid=1"] becomes "yy#@$sid=1", and an empty list gives "".
     */
    public static String listToStr(ArrayList<String> list){
    	String result = "";
    	int len = list.size();
    	if (len>0) {
    		for (int i=0; i<len; i++) {
    			if (i<len-1) {
    				result = result+list.get(i)+"#@$";
    			} else {
    				result = result+list.get(i);
    			}
    		}
    		return result;
    	} else {
    		return result;
    	}
    }
    
    /**
     * Builds {"status":"108","vals":data}, with the status turned into a string. The Lua call is
     * posted to the GL thread because callers such as SDK callbacks run on the UI thread.
     */
    public void callback(final int status, final String data) {
        if (_callback > 0) {
            
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", status+"");
                ret.put("vals", data);   
            } catch (JSONException e) {
                e.printStackTrace();
            }
           
            final String dataStr = ret.toString();
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                public void run() {
                	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_callback, dataStr);
                }
            });
        } else {
            Log.e(_packName, "没有设置回调方法, status:"+status);
        }
    }
}
