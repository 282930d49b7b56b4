/*
 * Runs the SDK's main login screen and reports the outcome to the host app by broadcast when the
 * activity is destroyed. On start, a saved auto-login flag chooses between a silent login (stored
 * ticket, then the last user) and the visible screen. The screen offers guest creation, YY account
 * login in YYGLoginYY, or login as a stored user picked from a drop-down. Every attempt clears
 * loginInfoBundle first, and loginResult fills it only on success before finishing. YY logins come
 * back through udbListener or onActivityResult, and both end in loginResult on the UI thread.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.gamesdk.common.Const;
import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.data.SdkResponse;
import com.yy.gamesdk.data.UserInfo;
import com.yy.gamesdk.data.YYUserInfo;
import com.yy.gamesdk.logic.GameInfoManager;
import com.yy.gamesdk.logic.ISdkServerCallback;
import com.yy.gamesdk.logic.LoginHelper;
import com.yy.gamesdk.logic.Report;
import com.yy.gamesdk.logic.SdkServerProxyImp;
import com.yy.gamesdk.logic.UserManagerImp;
import com.yy.gamesdk.logic.YYLoginListener;
import com.yy.gamesdk.utils.util;
import com.yy.gamesdk.view.UserListView;

import java.util.List;

public class YYGLoginMain extends ResActivity implements View.OnClickListener {
	public static final String TAG = "YYGLoginMain";
	
	private LinearLayout startLayout;
	private LinearLayout userLayout;
	/**
	 * Makes initViews inflate the layout only once; later calls from onNewIntent or a failed login
	 * become no-ops.
	 */
	boolean isInited = false;
	private Button loginBtn;
	private Button quickStartBtn;
	private Button yyAccountBtn;
	private LinearLayout dropdownBtn;
	private Button otherAccountBtn;
	private TextView userNameTv;
	private View userNameFrame;
	private ImageView userIcon;
	/**
	 * Set only by a successful loginResult and cleared when each attempt starts. onDestroy
	 * attaches it to the broadcast only when it is non-null, so a failed or abandoned attempt
	 * broadcasts without login data.
	 */
	private Bundle loginInfoBundle;
	/**
	 * Created again on each opening of the list and kept so the next drop-down click, or its
	 * callbacks, can hide it.
	 */
	UserListView popUserList;
	
	/**
	 * Extra key also read by YYGLoginYY to prefill the account it is given.
	 */
	public static final String INTENT_USER = "userinfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Report.onEvent(this, "login_result/begin", null);
		// The flag is cleared before autoLogin runs, so one setting of the flag yields a single
		// silent attempt.
		if(util.getBoolean(Const.PreferencesKey.AUTO_LOGIN_FLAG)){
			util.saveBoolean(Const.PreferencesKey.AUTO_LOGIN_FLAG, false);
			autoLogin();
		}
		else{
			initViews();
		}
	}

	
	private void autoLogin(){
		// A stored YY ticket takes priority over the last stored user.
		LoginHelper.YYTicketInfo ti = LoginHelper.getYYTicketInfo();
		if(ti != null){
			loginYYTicket(ti);
		}
		else{
			UserInfo ui = UserManagerImp.getInstance().getLastUserInfo();
			if(ui instanceof GuestInfo){
				loginGuest((GuestInfo)ui);
			}
			else if(ui instanceof YYUserInfo){
				loginYY((YYUserInfo)ui);
			}	
			else{
				// With no ticket and an unknown or missing last user, the normal screen is shown
				// instead.
				initViews();
			}
		}
	}
	
	void initViews() {
		if(!isInited){
			isInited = true;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout ID is looked up by resource name at runtime rather than through a
			// generated R constant.
			View root = inflater.inflate(getLayoutID("yyg_login_main"),
					null);
			setContentView(root);
		
			this.startLayout = (LinearLayout) getViewByName("quick_start_layout");
			this.quickStartBtn =(Button) getViewByName("quick_start_btn");
			
			this.yyAccountBtn = (Button) getViewByName("yy_start_btn");
			
			this.userLayout = (LinearLayout) getViewByName("account_select_layout");
			this.userNameTv = (TextView) getViewByName("tv_user_name");
			this.dropdownBtn = (LinearLayout) getViewByName("img_list_icon");
			this.loginBtn = (Button) getViewByName("account_login_btn");
			this.otherAccountBtn = (Button) getViewByName("account_yy_btn");
			this.userIcon = (ImageView) getViewByName("img_user_icon");
			this.userNameFrame = getViewByName("user_name_layout");
			
			quickStartBtn.setOnClickListener(this);
			yyAccountBtn.setOnClickListener(this);
			dropdownBtn.setOnClickListener(this); 
			loginBtn.setOnClickListener(this);			
			otherAccountBtn.setOnClickListener(this);
			
			// The first stored user is preselected; with no stored users only the quick-start
			// block is shown.
			List<UserInfo> uis = UserManagerImp.getInstance().getUsers();
			if(uis == null || uis.size() == 0){
				showQuickLayout();
			}
			else{
				showUserLayout();
				fillUserInfo(uis.get(0));
			}
		}
	}
	
	private void showQuickLayout(){
		// The layouts are null until initViews has run, for example while an auto-login is in
		// progress.
		if(startLayout != null && userLayout != null){
			startLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
		}
	}
	
	private void showUserLayout(){
		if(startLayout != null && userLayout != null){
			userLayout.setVisibility(View.VISIBLE);
			startLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The selected UserInfo is kept as the name view's tag, and login() reads the tag rather than
	 * the displayed text.
	 */
	private void fillUserInfo(UserInfo ui){
		if(ui == null){
			userNameTv.setText("");
			userNameTv.setTag(null);
			userIcon.setImageBitmap(null);
		}
		else{
			userNameTv.setText(UserManagerImp.getDisplayName(ui));
			userNameTv.setTag(ui);
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Repeats onCreate's logic, so a relaunch of this activity with the flag set also triggers
		// one auto-login.
		if(util.getBoolean(Const.PreferencesKey.AUTO_LOGIN_FLAG)){
			util.saveBoolean(Const.PreferencesKey.AUTO_LOGIN_FLAG, false);
			autoLogin();
		}
		else{
			initViews();
		}
	}

	public void quickStart() {
		loginInfoBundle = null;
		showProgress("创建游客帐号...", false);
		String appId = GameInfoManager.getInstance().getAppInfo().getAppId();
		Report.onEvent(this, "guest_login_result/begin", null);
		// The callback may come from another thread, so the result is handed to the UI thread
		// before views are touched.
		SdkServerProxyImp.getInstance().guestCreate(appId, util.getMid(),
				new ISdkServerCallback<GuestInfo>() {

					@Override
					public void onResult(final int errCode, final String errMsg,
							final GuestInfo data) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								createGuestResult(errCode,errMsg,data);
							}
						});
					
					}

				});
	}
	
	private void createGuestResult(int errCode,String errMsg,GuestInfo data){
		hideProgress();
		// Error codes 1 and -16 are both treated as success and lead to an immediate guest login
		// with the returned data.
		if (errCode != 1 && errCode != -16) {
			toast("创建游客失败:" + "错误码=" + errCode + ",错误信息=" + errMsg);
			Report.onEvent(this, "guest_login_result/error/"
					+ errCode, null);
		} else {
			Report.onEvent(this, "guest_login_result/success", null);
			loginGuest(data);
		}
	}
	
	@Override
	public void onClick(View v) {
		this.otherAccountBtn.setOnClickListener(this);
		
		if(v.getId() == this.quickStartBtn.getId()){
			quickStart();
		}
		else if(v.getId() == this.yyAccountBtn.getId()){
			openYYLoginWindow(null);
		}
		else if(v.getId() == this.loginBtn.getId()){
			login();
		}
		else if(v.getId() == this.dropdownBtn.getId()){
			showUserList();
		}
		else if(v.getId() == this.otherAccountBtn.getId()){
			openYYLoginWindow(null);
		}
	}

	/**
	 * Acts as a toggle: a click while the list is showing hides it, and otherwise a new list is
	 * built from the current stored users.
	 */
	private void showUserList(){
		if(popUserList != null && popUserList.isShowing())
			popUserList.hideView();
		else{
			popUserList = new UserListView(this,UserManagerImp.getInstance().getUsers(),new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popUserList.hideView();
					UserInfo ui = (UserInfo)v.getTag();
					fillUserInfo(ui);
				}
			},new View.OnClickListener() {
				
				// Delete callback: if the removed user was the one shown, the first remaining user
				// is shown, or the screen falls back to quick start when none remain.
				@Override
				public void onClick(View v) {
					UserInfo ui = (UserInfo)v.getTag();
					UserManagerImp.getInstance().removeUser(ui);
					if(ui.equals(userNameTv.getTag())){
						List<UserInfo> uis = UserManagerImp.getInstance().getUsers();
						if(uis == null || uis.size() == 0){
							popUserList.hideView();
							//对话框消失
							showQuickLayout();
						}
						else
							fillUserInfo(uis.get(0));
					}
				}
			});
			popUserList.showView(userNameFrame);
		}
	}
	
	/**
	 * Refuses to log in when the name is empty or no user object is attached, then dispatches on
	 * the stored user's concrete type.
	 */
	private void login() {
		String uname = userNameTv.getText().toString();
		if (uname.length() == 0) {
			toast("无效用户名");
			return;
		}
		UserInfo ui = (UserInfo) userNameTv.getTag();
		if (ui == null) {
			toast("用户信息异常");
			return;
		}
		if (ui instanceof GuestInfo) {
			loginGuest((GuestInfo) ui);
		} else if (ui instanceof YYUserInfo) {
			loginYY((YYUserInfo)ui);
		}
		else{
			toast("登录失败，未知用户类型");
		}
	}

	private void loginGuest(GuestInfo gi) {
		loginInfoBundle = null;
		showProgress("正在登录...", false);
		String appId = GameInfoManager.getInstance().getAppInfo().getAppId();
		SdkServerProxyImp.getInstance().guestLogin(gi.userId, gi.pwd, appId,
				new ISdkServerCallback<SdkResponse>() {

					@Override
					public void onResult(final int errCode, final String errMsg,
							final SdkResponse data) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								loginResult(errCode,errMsg,data);
							}
						});
					}
				});
	}
	
	/**
	 * Shared end point for guest, ticket, stored-YY and password logins. Only code 1 counts as
	 * success; success fills the broadcast bundle and finishes.
	 */
	private void loginResult(int errCode, String errMsg, SdkResponse data) {
		hideProgress();
		if (errCode == 1) {
			loginInfoBundle = new Bundle();
			loginInfoBundle.putString("sid", data.sid);
			loginInfoBundle.putString("time", data.time);
			loginInfoBundle.putLong("udbuid", data.udbid);
			// The account value is the numeric udbid written as text, e.g. udbid 12345 gives
			// "12345".
			loginInfoBundle.putString("account", "" + data.udbid);
			if (data.userInfo instanceof YYUserInfo) {
				YYUserInfo yyui = (YYUserInfo) data.userInfo;
				// yyuid and uname are added only when the server returned a YY user, so guest
				// logins lack these keys.
				loginInfoBundle.putLong("yyuid", yyui.yyuid);
				loginInfoBundle.putString("uname", yyui.passport);
			}
			Log.i(TAG,"登陆成功");
			finish();
		} else {
			// On failure, if the last user was a YY account, the password screen opens prefilled
			// with it.
			UserInfo lastUserInfo = UserManagerImp.getInstance()
					.getLastUserInfo();
			if (lastUserInfo instanceof YYUserInfo) {
				openYYLoginWindow((YYUserInfo) lastUserInfo);
			}
			Report.onEvent(this, "login_result/faild/"
					+ String.valueOf(errCode), null);
			Log.i(TAG,"登陆失败，原因为" + errMsg);
			toast("登录失败:" + errMsg);
			// Needed after a failed auto-login, where the views were never built; otherwise it
			// does nothing.
			initViews();
		}
	}
	
	YYLoginListener.UdbListener udbListener = new YYLoginListener.UdbListener() {

		@Override
		public void onResult(int errorCode, final Bundle info) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SdkResponse response = (SdkResponse) info.getSerializable("sdkresponse");
					loginResult(info.getInt("errCode"), info.getString("errMsg"), response);
				}
			});
		}
	};

	private void loginYY(YYUserInfo yi) {
		loginInfoBundle = null;
		showProgress("正在登陆...", false);
		
		if(yi != null)
			LoginHelper.loginWithYYUidOnly(this, yi.yyuid,
				udbListener);
		else
			toast("帐号信息错误");
	}

	private void loginYYTicket(LoginHelper.YYTicketInfo yyti) {
		loginInfoBundle = null;
		showProgress("正在登录...", false);
		LoginHelper.loginWithTicket(this, yyti.yyuid, yyti.yyticket, true,
				udbListener);
	}

	/**
	 * Request code 0 is the one onActivityResult checks for the returned login result.
	 */
	private void openYYLoginWindow(YYUserInfo yyui){
		loginInfoBundle = null;
		Intent i = new Intent(this, YYGLoginYY.class);
		if(yyui != null){
			i.putExtra(INTENT_USER, yyui);
		}
		startActivityForResult(i, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// YYGLoginYY returns RESULT_OK only after a successful login, with the listener's bundle
		// as extras.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Bundle info = data.getExtras();
					SdkResponse response = (SdkResponse) info.getSerializable("sdkresponse");
					loginResult(info.getInt("errCode"), info.getString("errMsg"), response);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// The broadcast is limited to the host app's own package, and the extra is present only
		// after a successful login.
		Intent intent = new Intent();
		intent.setAction("com.duowan.mobile.gamesdk.action.login.response");
		Context appContext = util.getGlobalApplicationContext();
		intent.setPackage(appContext.getPackageName());
		if (loginInfoBundle != null)
			intent.putExtra("LoginResponse", loginInfoBundle);
		appContext.sendBroadcast(intent);
		super.onDestroy();
	}

}
