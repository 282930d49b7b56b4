/*
 * Holds the settings a game passes to YYGame.init: app id and key, the login and update flags,
 * screen orientation (portrait by default), the debug flag and the game zone. It is a plain
 * mutable bean with no validation. init reads isNeedUpdate to decide whether the update check runs
 * before setup finishes.
 */
package com.yy.gamesdk;

import android.content.pm.ActivityInfo;

/**
 * 应用信息,SDK初始屏幕竖屏,一般不需要修改，如果游戏自身需要横屏 通过接口{@link #setScreenOrientation}设置
 *
 *
 */
public class AppInfo
{
    private String mAppId;

    /** 应用密钥 */
    private String mAppKey;

    private boolean mNeedLogin = true;

    /** 初始化时是否需要检测升级 */
    private boolean mNeedUpdate = true;
    /** 屏幕方向 */
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public boolean isDebug() {
        return mDebug;
    }

    public void setDebug(boolean debug) {
        this.mDebug = debug;
    }

    /** debug模式 */
    private boolean mDebug = false;

    public int getScreenOrientation()
    {
        return mScreenOrientation;
    }

    public void setScreenOrientation(int screenOrientation)
    {
        // Takes an ActivityInfo SCREEN_ORIENTATION_* value like the default; nothing checks the
        // number given.
        mScreenOrientation = screenOrientation;
    }

    public boolean isNeedUpdate()
    {
        return mNeedUpdate;
    }

    public void setNeedUpdate(boolean needUpdate)
    {
        mNeedUpdate = needUpdate;
    }

    public String getAppId()
    {
        return mAppId;
    }

    public void setAppId(String appId)
    {
        mAppId = appId;
    }

    public String getAppKey()
    {
        return mAppKey;
    }
    
    public void setAppKey(String appKey)
    {
        mAppKey = appKey;
    }
    
    /**
     * 设置游戏所在的大区
     * @param zone
     */
    public void setGameZone(String zone) {
    	mGameZone = zone;
    }
    
    private String mGameZone;
    public String getGameZone() {
    	// An unset zone comes back as "", so report calls never receive null here.
    	// YYGame.OnRoleLevelChanged relies on this when it tests for an empty zone.
    	return mGameZone==null?"":mGameZone;
    }
}
