/*
 * Screen that restores a guest account from its user id and retrieve code. submit checks both
 * trimmed fields, shows a blocking progress dialog and calls guestRetrieve. On sta 1 with data, it
 * stamps the returned guest with the current time in seconds and the entered code, saves it and
 * closes. Any other answer only toasts the server message and keeps the screen open.
 */
package com.yy.gamesdk.act;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.logic.ISdkServerCallback;
import com.yy.gamesdk.logic.SdkServerProxyImp;
import com.yy.gamesdk.logic.UserManagerImp;
import com.yy.gamesdk.view.EditTextDel;

/**
 * Guest retrieval: user id + retrieve code bring a guest account back; it is stored as the newest
 * user so the login screen offers it.
 */
public class YYGGuestRetrieve extends ResActivity implements View.OnClickListener {
	public static final String TAG = "YYGGuestRetrieve";

	private EditTextDel accountEdt;
	private EditTextDel codeEdt;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutID("yyg_guest_retrieve"));
		((TextView) getViewByName("header_title")).setText("找回游客帐号");
		getViewByName("header_rightbtn").setVisibility(View.GONE);
		accountEdt = (EditTextDel) getViewByName("guest_account");
		codeEdt = (EditTextDel) getViewByName("retrieve_code");
		submitBtn = (Button) getViewByName("submit_btn");
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == submitBtn.getId()) {
			submit();
		}
	}

	private void submit() {
		final String userId = accountEdt.getText().toString().trim();
		final String retCode = codeEdt.getText().toString().trim();
		if (userId.length() == 0) {
			toast("请输入游客帐号");
			accountEdt.requestFocus();
			return;
		}
		if (retCode.length() == 0) {
			toast("请输入恢复码");
			codeEdt.requestFocus();
			return;
		}
		// The dialog is not cancelable, so it stays up until the server answers.
		showProgress("正在找回游客帐号...", false);
		SdkServerProxyImp.getInstance().guestRetrieve(userId, retCode, new ISdkServerCallback<GuestInfo>() {
			@Override
			public void onResult(int sta, String msg, GuestInfo data) {
				hideProgress();
				// Both the success code and a body are needed; sta 1 with null data counts as a
				// failure.
				if (sta == 1 && data != null) {
					// 作为最后登录的用户保存,登录界面优先显示
					data.time = System.currentTimeMillis() / 1000;
					// The code comes from the input field, so the saved guest keeps the code the
					// user typed.
					data.retCode = retCode;
					UserManagerImp.getInstance().saveUser(data);
					toast("找回游客帐号成功");
					finish();
				} else {
					toast("找回游客帐号失败:" + msg);
				}
			}
		});
	}
}
