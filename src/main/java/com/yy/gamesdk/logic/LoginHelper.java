package com.yy.gamesdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.gamesdk.utils.StringUtil;
import com.yy.gamesdk.utils.util;

/**
 * YY account sign-in entry points. Each answer goes through a YYLoginListener, which finishes
 * the sign-in with the SDK server.
 */
public class LoginHelper {
	public static final String EXTRA_YYUID = "com.duowan.mobile.yyuid";
	public static final String EXTRA_YYTICKET = "com.duowan.mobile.yyticket";

	/** A sign-in ticket the game was launched with. */
	public static class YYTicketInfo {
		public long yyuid;
		public String yyticket;
	}

	/** The first running activity whose intent carries a uid and a ticket, else null. */
	public static YYTicketInfo getYYTicketInfo() {
		for (Activity activity : util.getAllRunningActivities()) {
			Intent intent = activity == null ? null : activity.getIntent();
			if (intent == null) {
				continue;
			}
			long yyuid = intent.getLongExtra(EXTRA_YYUID, 0);
			String ticket = intent.getStringExtra(EXTRA_YYTICKET);
			if (yyuid > 0 && !StringUtil.isNullOrEmpty(ticket)) {
				YYTicketInfo info = new YYTicketInfo();
				info.yyuid = yyuid;
				info.yyticket = ticket;
				return info;
			}
		}
		return null;
	}

	public static void login(Context context, String passport, String pwd, boolean keep,
			YYLoginListener.UdbListener listener) {
		OpenUdbSdk.INSTANCE.login(passport, pwd, keep, new YYLoginListener(context, listener));
	}

	/** Signs in a stored YY user with the credential the SDK kept. */
	public static void loginWithYYUidOnly(Context context, long yyuid, YYLoginListener.UdbListener listener) {
		OpenUdbSdk.INSTANCE.loginWithUid(yyuid, new YYLoginListener(context, listener));
	}

	public static void loginWithTicket(Context context, long yyuid, String ticket, boolean keep,
			YYLoginListener.UdbListener listener) {
		OpenUdbSdk.INSTANCE.loginWithTicket(yyuid, ticket, keep, new YYLoginListener(context, listener));
	}
}
