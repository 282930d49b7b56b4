/*
 * Runs the YY account password login screen that YYGLoginMain opens for a result. It can be
 * prefilled and locked to a given account through the INTENT_USER extra. It checks the entered
 * name and password before calling LoginHelper.login. On success it returns the listener's bundle
 * to the caller with RESULT_OK and finishes; on failure it shows the error and stays open. Links
 * also open registration, password recovery and guest recovery screens.
 */
package com.yy.gamesdk.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yy.gamesdk.data.UserInfo;
import com.yy.gamesdk.data.YYUserInfo;
import com.yy.gamesdk.logic.LoginHelper;
import com.yy.gamesdk.logic.Report;
import com.yy.gamesdk.logic.UserManagerImp;
import com.yy.gamesdk.logic.YYLoginListener;
import com.yy.gamesdk.view.EditTextDel;

public class YYGLoginYY extends ResActivity implements View.OnClickListener {
	public static final String TAG = "YYGLoginYY";

	private Button rightBtn;

	private ImageButton backBtn;

	private Button loginBtn;

	private TextView retrieveGuest;

	private TextView retrievePwd;

	private EditTextDel userNameEdt;

	private EditTextDel pwdEdt;

	private static final String LOGIN_RESULT = "login_result";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initUser();
	}
	
	private void initViews(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(getLayoutID("yyg_login_yy"), null);
		setContentView(root);
		
		TextView title = (TextView) getViewByName("header_title");
		title.setText(getStringID("yyg_login"));

		backBtn = (ImageButton) getViewByName("header_back");
		rightBtn = (Button) getViewByName("header_rightbtn");
		rightBtn.setText(getResources().getString(getStringID("yyg_regist")));
		rightBtn.setVisibility(View.VISIBLE);
		loginBtn = (Button) getViewByName("loginbtn");
		retrievePwd = (TextView) getViewByName("retrieve");
		retrieveGuest = (TextView) getViewByName("guest_retrieve");

		userNameEdt = (EditTextDel) getViewByName("username");
		pwdEdt = (EditTextDel) getViewByName("password");
		backBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		retrievePwd.setOnClickListener(this);
		retrieveGuest.setOnClickListener(this);
	}
	
	/**
	 * Only called with the caller's extra; an intent without extras leaves both fields empty and
	 * editable.
	 */
	private void initUser(){
		if(getIntent().getExtras() != null){
			UserInfo yyui = (UserInfo)getIntent().getExtras().getSerializable(YYGLoginMain.INTENT_USER);
			fillUserInfo(yyui);
		}
	}
	
	/**
	 * A given user locks the name field and is stored as its tag. The password field is always
	 * cleared.
	 */
	private void fillUserInfo(UserInfo ui){
		pwdEdt.setText("");
		if(ui == null){
			userNameEdt.setText("");
		}
		else{
			userNameEdt.setText(UserManagerImp.getDisplayName(ui));
			userNameEdt.setTag(ui);
			userNameEdt.setEnabled(false);
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	public void onClick(View v) {
		if(v.getId() == backBtn.getId()){
			this.finish();
		}
		else if(v.getId() == rightBtn.getId()){
			regist();
		}
		else if(v.getId() == loginBtn.getId()){
			login();
		}
		else if(v.getId() == retrievePwd.getId()){
			forgetPwd();
		}
		else if(v.getId() == retrieveGuest.getId()){
			// The login screen closes once the guest recovery screen has been started.
			retrieveGuest();
			this.finish();
		}
	}

	private int login() {

		// The name is checked before the password, so an empty name is reported first and gets the
		// focus.
		String uname = userNameEdt.getText().toString();
		if (uname.length() == 0) {
			toast("请输入用户名");
			userNameEdt.requestFocus();
		} else {
			// With a prefilled user, the stored passport is sent instead of the display name shown
			// in the field.
			YYUserInfo yui = (YYUserInfo)userNameEdt.getTag();
			if(yui != null)
				uname = yui.passport;
			String pwd = pwdEdt.getText().toString();
			if (pwd.length() == 0) {
				toast("请输入密码");
				pwdEdt.requestFocus();
			} else {
				showProgress("正在登陆...", false);
				Report.onEvent(this, "login_result/begin", null);
				LoginHelper.login(this, uname, pwd, true, udbListener);
			}

		}
		return 0;
	}

	private void forgetPwd() {
		Intent in = new Intent(this, YYForgetPasswordActivity.class);
		startActivity(in);
		Report.onEvent(this, "click/forgetPwd", null);
	}

	private void retrieveGuest() {
		Intent in = new Intent(this, YYGGuestRetrieve.class);
		startActivity(in);
		Report.onEvent(this, "click/forgetGuest", null);
	}

	private void regist() {
		Intent intent = new Intent(this, YYRegisterActivity.class);
		startActivity(intent);
		Report.onEvent(this, "click/regist", null);
	}


	/**
	 * Only code 1 counts as success, and the full info bundle becomes the result extras that
	 * YYGLoginMain reads.
	 */
	private void handleResult(int errorCode, Bundle info) {
		hideProgress();
		if (errorCode == 1) {
			Report.onEvent(this, "login_result/success", null);
			Log.i(TAG,"登陆成功");
			Intent intent = new Intent();
			intent.putExtras(info);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else{
			// On failure the code and the detail text are read from the bundle's own errCode and
			// errDetail keys rather than from errorCode.
			int errCode = info.getInt("errCode");
 			String errMessage = info.getString("errDetail");
 			Report.onEvent(this, "login_result/faild/"
					+ String.valueOf(errCode), null);
 			Log.i(TAG,"登陆失败，原因为" + errMessage);
 			toast("登陆失败, 原因为" + errMessage + ",错误码为" + String.valueOf(errCode));
		}
	}
	
	/**
	 * Moves the login result onto the UI thread before handleResult touches the progress dialog
	 * and views.
	 */
	YYLoginListener.UdbListener udbListener = new YYLoginListener.UdbListener() {

		@Override
		public void onResult(final int errorCode, final Bundle info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleResult(errorCode, info);
				}
			});

		}
	};
}
