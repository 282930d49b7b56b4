/*
 * Serializable result of an SDK server sign-in, carrying sid, server time, udbid, reg and the
 * signed-in user.
 */
package com.yy.gamesdk.data;

import java.io.Serializable;

/**
 * SDK服务器登录结果
 */
public class SdkResponse implements Serializable {

	private static final long serialVersionUID = -7051437281716350212L;

	public String sid;
	/** 服务器时间(秒) */
	public String time;
	public long udbid;
	public String reg;
	public UserInfo userInfo;
}
