/*
 * Base account record shared by guest and YY users, serialized through its public fields.
 * setUserInfo copies every field from another record and does nothing for null.
 */
package com.yy.gamesdk.data;

import java.io.Serializable;

/**
 * 账号信息基类(游客GuestInfo / YY账号YYUserInfo)
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 4906351785934421536L;

	/** 从本地文件读取 */
	public static final int FROM_LOCAL = 1;

	/**
	 * String fields start as empty strings rather than null, so reads of an unfilled record do not
	 * hit null.
	 */
	public String userId = "";
	public String nickName = "";
	public String favicon = "";
	public String cellphone = "";
	public String email = "";
	public int sex;
	/** 最后登录时间 */
	public long time;
	/** 来源 */
	public int from;

	/** 复制另一账号的信息 */
	public void setUserInfo(UserInfo userInfo) {
		if (userInfo == null)
			return;
		this.userId = userInfo.userId;
		this.nickName = userInfo.nickName;
		this.favicon = userInfo.favicon;
		this.cellphone = userInfo.cellphone;
		this.email = userInfo.email;
		this.sex = userInfo.sex;
		this.time = userInfo.time;
		this.from = userInfo.from;
	}
}
