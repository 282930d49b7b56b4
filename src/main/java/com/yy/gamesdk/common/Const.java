/*
 * Holds the SDK's shared constants: a mutable push flag, a notification id, the floating-window
 * service action, server endpoint addresses, SharedPreferences key names and an exit broadcast
 * action. The five sdk/ endpoints are built by concatenating paths onto SDKSERVER_HOST when the
 * URL interface initializes, while the password, registration and server-map addresses stand
 * alone. SERVER_MAP_URL is a String.format template whose two %s slots
 * GameInfoManager.notifyGameZone fills with the app id and the partner server id.
 */
package com.yy.gamesdk.common;

public class Const {
    // 是否接收推送
    public static boolean isPush = true;
    
    // 通知ID
    public static final int NOTIFY_ID = 10086;
    // 悬浮窗服务action
    public static final String ACTION_FLOATING_SERVICE = "com.yy.gamesdk.service.FloatWindowsService";
    
    // URL
    public interface URL {
        /**
         * Ends with a slash because the endpoints below and GameInfoManager.getGameDetailUrl
         * append relative paths straight onto it.
         */
        public static final String SDKSERVER_HOST   = "https://sdk-server.example/";
        
        public static final String YY_LOGIN       = SDKSERVER_HOST + "sdk/yy_login.do";
        public static final String GUEST_CREATE     = SDKSERVER_HOST + "sdk/reg_guest.do";
        public static final String GUEST_LOGIN    = SDKSERVER_HOST + "sdk/guest_login.do";
        public static final String GUEST_FORMAL = SDKSERVER_HOST + "sdk/guest_formal.do";
        public static final String GUEST_RECOVER  = SDKSERVER_HOST + "sdk/guest_recover.do";  
        
        // 忘记密码
        public static final String FORGET_PASSWORD_URL = "https://account-security.example/p/pwd/fgt/m/index.do";
        // 注册
        public static final String REGISTER_URL = "https://account-register.example/reg/wap/reg4Wap.do?appid=YOUR_APP_ID&mode=wap&action=3";
        // 游戏服务器映射关系地址
        public static final String SERVER_MAP_URL = "http://server-map.example/out/getServerByPartnerServerId.do?gameId=%s&partnerServerId=%s";
    }
    
    // SharePreference的键值
    public interface PreferencesKey {
        // 自动登录标志
        public static final String AUTO_LOGIN_FLAG = "AUTO_LOGIN_FLAG";
        // 游戏服务器
        public static final String GAMESERVER = "GAMESERVER";
        // 游客注册信息
        public static final String GUEST_REG_JSON = "GUEST_REG_JSON";
    }
    
    public interface IntentAction {
        public static final String ACTION_EXIT = "com.yy.gamesdk.exit";
    }
    
}
