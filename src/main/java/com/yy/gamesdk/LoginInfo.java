/*
 * Carries one user's login result: the SDK account, UDB uid, user name, sid, login time and YY
 * uid. YYGame.login fills it from the login broadcast's bundle and passes it to the game's
 * callback. It is a plain mutable bean with no checks.
 */
package com.yy.gamesdk;

/** 记录用户登录信息 */
public class LoginInfo
{
    /** 游戏SDK生成帐号 */
    private String mAccount;
    // udb uid
    private long mUdbid;
    //用户名
    private String mUsername;
    // sid
    private String mSid;
    // 登陆时间
    private String mTime;
    //yy uid
    private long mYYUid;
	
	public String getAccount() {
		return mAccount;
	}
	public void setAccount(String account) {
		this.mAccount = account;
	}
	public long getUdbid() {
		return mUdbid;
	}
	public void setUdbid(long udbid) {
		this.mUdbid = udbid;
	}
	public String getUsername() {
		return mUsername;
	}
	public void setUsername(String username) {
		this.mUsername = username;
	}
	public String getSid() {
		return mSid;
	}
	public void setSid(String sid) {
		this.mSid = sid;
	}
	public String getTime() {
		return mTime;
	}
	public void setTime(String time) {
		// The time is stored exactly as the string taken from the login bundle and is never
		// parsed.
		this.mTime = time;
	}
	public long getYYUid() {
		return mYYUid;
	}
	public void setYYUid(long yyuid) {
		this.mYYUid = yyuid;
	}
   
    
}
