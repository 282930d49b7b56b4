// Stand-in for the UDB sign-in SDK (com.yy.android.udbopensdk): the answer to a login or jump-token request.
package com.yy.android.udbopensdk.entity;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.ArrayList;
import java.util.List;

public class LoginAck2 implements IUdbResult {
	public static final int OK = 0;
	public static final int NEED_PIC_CODE = 1;
	public static final int WRONG_PASSWORD = 4;
	public static final int NO_ACCOUNT = 5;
	public static final int WRONG_PIC_CODE = 6;
	public static final int NOT_LOGGED_IN = 7;
	public static final int NO_CREDENTIAL = 8;
	public static final int BAD_TICKET = 9;

	/** 0 success, 1 picture code needed, anything else a failure. */
	public int resCode;
	public long yyuid;
	/** Set on success. */
	public LoginDataAck loginData;

	public static class LoginDataAck {
		public String passport;
		public List<JumpTokenAck> jumpTokens = new ArrayList<JumpTokenAck>();

		public static class JumpTokenAck {
			/** "yyuid:uuid" */
			public String token;
		}
	}

	public String getResCodeInfo() {
		switch (resCode) {
			case OK: return "登录成功";
			case NEED_PIC_CODE: return "需要输入验证码";
			case WRONG_PASSWORD: return "密码错误";
			case NO_ACCOUNT: return "帐号不存在";
			case WRONG_PIC_CODE: return "验证码错误";
			case NOT_LOGGED_IN: return "用户未登录";
			case NO_CREDENTIAL: return "登录凭证已失效,请重新输入密码";
			case BAD_TICKET: return "登录票据无效";
			default: return "未知错误(" + resCode + ")";
		}
	}

	@Override
	public String toString() {
		return "LoginAck2{resCode=" + resCode + ", " + getResCodeInfo() + ", yyuid=" + yyuid + "}";
	}
}
