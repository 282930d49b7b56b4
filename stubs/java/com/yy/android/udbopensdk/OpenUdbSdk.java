// Stand-in for the UDB sign-in SDK (com.yy.android.udbopensdk.OpenUdbSdk): signs in against the accounts in the
// class-path resource /udb_accounts.txt (lines "passport password yyuid [piccode]", '#' comments) and issues jump
// tokens "yyuid:uuid". State lives in memory for the life of the process. Every answer is posted to the main looper.
package com.yy.android.udbopensdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public enum OpenUdbSdk {
	INSTANCE;

	private static final String TAG = "OpenUdbSdk";
	private static final String ACCOUNTS = "/udb_accounts.txt";

	private static class Account {
		String passport, pwd, picCode;
		long yyuid;
	}

	/** A login that passed the password check and waits for its picture code. */
	private static class Pending {
		Account account;
		boolean keep;
		String picId;
	}

	private Map<String, Account> mByPassport;
	private final Map<Long, Account> mByUid = new HashMap<Long, Account>();
	private final Set<Long> mKept = new HashSet<Long>();
	private final Set<Long> mLoggedIn = new HashSet<Long>();
	private final Map<String, Long> mTokens = new HashMap<String, Long>();
	private Pending mPending;

	public synchronized void init(Context context) {
		load();
	}

	public synchronized void login(String passport, String pwd, boolean keep, OnResultListener l) {
		load();
		Account a = passport == null ? null : mByPassport.get(passport);
		if (a == null) {
			answer(l, ack(LoginAck2.NO_ACCOUNT, 0));
		} else if (!a.pwd.equals(pwd)) {
			answer(l, ack(LoginAck2.WRONG_PASSWORD, a.yyuid));
		} else if (a.picCode != null) {
			mPending = new Pending();
			mPending.account = a;
			mPending.keep = keep;
			answer(l, ack(LoginAck2.NEED_PIC_CODE, a.yyuid));
		} else {
			answer(l, success(a, keep));
		}
	}

	/** Continues the pending login with the typed picture code. */
	public synchronized void login(DynamicToken token, OnResultListener l) {
		Pending p = mPending;
		if (p == null) {
			fail(l, "没有待验证的登录");
			return;
		}
		String code = token == null ? null : token.getPicCode();
		String id = token == null ? null : token.getPicCodeId();
		boolean idOk = id == null || p.picId == null || id.equals(p.picId);
		if (idOk && code != null && code.trim().equalsIgnoreCase(p.account.picCode)) {
			mPending = null;
			answer(l, success(p.account, p.keep));
		} else {
			answer(l, ack(LoginAck2.WRONG_PIC_CODE, p.account.yyuid));
		}
	}

	/** Only for a uid whose credential was kept by an earlier login. */
	public synchronized void loginWithUid(long yyuid, OnResultListener l) {
		load();
		Account a = mByUid.get(yyuid);
		if (a != null && mKept.contains(yyuid)) {
			answer(l, success(a, true));
		} else {
			answer(l, ack(LoginAck2.NO_CREDENTIAL, yyuid));
		}
	}

	/** The ticket must be a jump token this SDK issued for yyuid. */
	public synchronized void loginWithTicket(long yyuid, String ticket, boolean keep, OnResultListener l) {
		load();
		Account a = mByUid.get(yyuid);
		Long owner = ticket == null ? null : mTokens.get(ticket);
		if (a != null && owner != null && owner == yyuid) {
			answer(l, success(a, keep));
		} else {
			answer(l, ack(LoginAck2.BAD_TICKET, yyuid));
		}
	}

	/** A new picture of the pending login's code; may be called from any thread. */
	public void refreshIdentifyCode(OnResultListener l) {
		String code;
		GetPicCodeAck ack = new GetPicCodeAck();
		synchronized (this) {
			if (mPending == null) {
				fail(l, "没有待验证的登录");
				return;
			}
			mPending.picId = UUID.randomUUID().toString();
			ack.strInternalId = mPending.picId;
			code = mPending.account.picCode;
		}
		try {
			ack.imgByte = drawCode(code);
			answer(l, ack);
		} catch (Exception e) {
			Log.w(TAG, "picture code", e);
			fail(l, "验证码生成失败");
		}
	}

	/** A fresh jump token for a uid signed in during this process. */
	public synchronized void getJumpToken(long yyuid, OnResultListener l) {
		Account a = mByUid.get(yyuid);
		if (a != null && mLoggedIn.contains(yyuid)) {
			LoginAck2 ack = ack(LoginAck2.OK, yyuid);
			ack.loginData = loginData(a);
			answer(l, ack);
		} else {
			answer(l, ack(LoginAck2.NOT_LOGGED_IN, yyuid));
		}
	}

	private LoginAck2 success(Account a, boolean keep) {
		mLoggedIn.add(a.yyuid);
		if (keep) {
			mKept.add(a.yyuid);
		}
		LoginAck2 ack = ack(LoginAck2.OK, a.yyuid);
		ack.loginData = loginData(a);
		Log.i(TAG, "signed in " + a.passport + " (" + a.yyuid + ")");
		return ack;
	}

	private LoginAck2.LoginDataAck loginData(Account a) {
		LoginAck2.LoginDataAck data = new LoginAck2.LoginDataAck();
		data.passport = a.passport;
		LoginAck2.LoginDataAck.JumpTokenAck jt = new LoginAck2.LoginDataAck.JumpTokenAck();
		jt.token = a.yyuid + ":" + UUID.randomUUID();
		mTokens.put(jt.token, a.yyuid);
		data.jumpTokens.add(jt);
		return data;
	}

	private static LoginAck2 ack(int code, long yyuid) {
		LoginAck2 ack = new LoginAck2();
		ack.resCode = code;
		ack.yyuid = yyuid;
		return ack;
	}

	private static byte[] drawCode(String code) {
		Bitmap bmp = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(32);
		canvas.drawText(code, 10, 36, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		bmp.recycle();
		return out.toByteArray();
	}

	private static void answer(final OnResultListener l, final IUdbResult result) {
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onResult(result);
			}
		});
	}

	private static void fail(final OnResultListener l, final String message) {
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onFail(message);
			}
		});
	}

	private void load() {
		if (mByPassport != null) {
			return;
		}
		mByPassport = new HashMap<String, Account>();
		InputStream in = OpenUdbSdk.class.getResourceAsStream(ACCOUNTS);
		if (in == null) {
			Log.w(TAG, "no " + ACCOUNTS + " on the class path");
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\s+");
				if (f.length < 3) {
					continue;
				}
				Account a = new Account();
				a.passport = f[0];
				a.pwd = f[1];
				a.yyuid = Long.parseLong(f[2]);
				a.picCode = f.length > 3 ? f[3] : null;
				mByPassport.put(a.passport, a);
				mByUid.put(a.yyuid, a);
			}
			reader.close();
		} catch (Exception e) {
			Log.w(TAG, "reading " + ACCOUNTS, e);
		}
		Log.i(TAG, mByPassport.size() + " accounts");
	}
}
