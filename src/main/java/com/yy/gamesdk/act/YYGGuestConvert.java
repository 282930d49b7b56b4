/*
 * Screen that turns the stored guest into a YY account. A tap on the convert button checks both
 * fields and signs in through OpenUdbSdk. It then calls the SDK server's guestConvert with the
 * guest's id and password and the sign-in's first jump token. On success it records the YY user as
 * the latest user and returns RESULT_OK. Every failure goes through onConvertFail, which hides the
 * dialog and toasts, leaving the screen open for another try.
 */
package com.yy.gamesdk.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.data.SdkResponse;
import com.yy.gamesdk.data.YYUserInfo;
import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.logic.ISdkServerCallback;
import com.yy.gamesdk.logic.SdkServerProxyImp;
import com.yy.gamesdk.logic.UdbManager;
import com.yy.gamesdk.logic.UserManagerImp;
import com.yy.gamesdk.view.EditTextDel;

/**
 * Guest convert: the stored guest is bound to a YY account. The account is signed in first for a
 * jump token, then guest_formal binds them; the YY user then replaces the guest and the passport
 * goes back to the caller under "PASSPORT".
 */
public class YYGGuestConvert extends ResActivity implements View.OnClickListener {
	public static final String TAG = "YYGGuestConvert";

	private EditTextDel userNameEdt;
	private EditTextDel pwdEdt;
	private Button convertBtn;
	/**
	 * Read once in onCreate; convert and bind use its userId and pwd.
	 */
	private GuestInfo guest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutID("yyg_guest_convert"));
		((TextView) getViewByName("header_title")).setText("游客转正");
		getViewByName("header_rightbtn").setVisibility(View.GONE);
		userNameEdt = (EditTextDel) getViewByName("username");
		pwdEdt = (EditTextDel) getViewByName("password");
		convertBtn = (Button) getViewByName("convert_btn");
		convertBtn.setOnClickListener(this);

		guest = (GuestInfo) UserManagerImp.getInstance().getGuestInfo();
		// With no guest there is nothing to bind, so the screen closes at once.
		if (guest == null) {
			toast("没有可转正的游客帐号");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == convertBtn.getId()) {
			convert();
		}
	}

	private void convert() {
		// The passport is trimmed but the password is not, so leading or trailing spaces stay part
		// of the password.
		final String passport = userNameEdt.getText().toString().trim();
		String pwd = pwdEdt.getText().toString();
		if (passport.length() == 0) {
			toast("请输入YY帐号");
			userNameEdt.requestFocus();
			return;
		}
		if (pwd.length() == 0) {
			toast("请输入密码");
			pwdEdt.requestFocus();
			return;
		}
		// The dialog is not cancelable, so the back key cannot dismiss it while sign-in and
		// binding run.
		showProgress("正在转正...", false);
		OpenUdbSdk.INSTANCE.login(passport, pwd, true, new OnResultListener() {
			@Override
			public void onResult(IUdbResult result) {
				LoginAck2 ack = (LoginAck2) result;
				// resCode 0 is sign-in success; any other code is reported with the SDK's
				// description of it.
				if (ack.resCode == 0) {
					bind(ack);
				} else {
					onConvertFail("登录失败:" + ack.getResCodeInfo());
				}
			}

			@Override
			public void onFail(String message) {
				onConvertFail("登录失败:" + message);
			}
		});
	}

	/** Binds the guest to the signed-in account with its jump token (guest_formal). */
	private void bind(final LoginAck2 ack) {
		String gameId = GameInfoManager.getInstance().getAppInfo().getAppId();
		// The first jump token of the sign-in answer is what proves the YY account to the SDK
		// server.
		String token = ack.loginData.jumpTokens.get(0).token;
		// The six empty strings fill the id1 to id4, stat and sig slots. Code 1 is the server's
		// success value, and anything else is reported with its msg.
		SdkServerProxyImp.getInstance().guestConvert(gameId, guest.userId, guest.pwd, token,
				"", "", "", "", "", "", new ISdkServerCallback<SdkResponse>() {
					@Override
					public void onResult(int code, String msg, SdkResponse data) {
						if (code == 1) {
							onConverted(ack);
						} else {
							onConvertFail("转正失败:" + msg);
						}
					}
				});
	}

	private void onConverted(LoginAck2 ack) {
		hideProgress();
		YYUserInfo user = new YYUserInfo();
		user.passport = ack.loginData.passport;
		user.yyuid = ack.yyuid;
		user.nickName = user.passport;
		// Time is stored in seconds, the unit UserComparator sorts by to put this user first.
		user.time = System.currentTimeMillis() / 1000;
		// Records the uid so that UdbManager.getJumpToken can later fetch tokens for this account.
		UdbManager.getInstance().setCurrentYYUid(ack.yyuid);
		// 游客被正式帐号替换
		UserManagerImp.getInstance().updateUserToLast(user);
		toast("转正成功");
		Intent intent = new Intent();
		// The caller reads the new account's passport from the PASSPORT extra.
		intent.putExtra("PASSPORT", user.passport);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void onConvertFail(String msg) {
		hideProgress();
		toast(msg);
	}
}
