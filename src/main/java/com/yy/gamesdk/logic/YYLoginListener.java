/*
 * Turns results from OpenUdbSdk login calls into one error code plus a Bundle, delivered to the
 * UdbListener given at construction. onResult routes a LoginAck2 by its resCode. Success goes to
 * onLogin, which trades the first jump token with the game server and saves the user. Code 1 opens
 * a picture-code dialog whose own listeners retry the login. Other codes, a failure callback and a
 * user cancel all go through onLoginError, and both the server path and the error path end in
 * mListener.onResult.
 */
package com.yy.gamesdk.logic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.gamesdk.common.Const;
import com.yy.gamesdk.data.SdkResponse;
import com.yy.gamesdk.data.YYUserInfo;
import com.yy.gamesdk.utils.StringUtil;
import com.yy.gamesdk.utils.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class YYLoginListener implements OnResultListener{
	public static String TAG = "YYGameExt";
	private Context mContext;
	
	private UdbListener mListener;
	/**
	 * mContext is used only as the parent of the verification dialog; the listener receives every
	 * outcome this class reports.
	 */
	public YYLoginListener(Context context,UdbListener listener) {
		mListener = listener;
		mContext = context;
	}
	
	/**
	 * One callback carries both outcomes. On the server path, error is the server code (1 means
	 * logged in); on failure it is a UdbManager constant or the SDK resCode. info always has
	 * errCode and errMsg, plus either "sdkresponse" or "event" and "errDetail".
	 */
	public static abstract class UdbListener {
		public abstract void onResult(int error, Bundle info);
	}
	
	@Override
	public void onResult(IUdbResult iUdbResult) {
		Log.d(TAG,"onResult = "+iUdbResult);
		// Results that are null or not a LoginAck2 are ignored here, so no report reaches
		// mListener for them.
		if ((iUdbResult != null) && (iUdbResult instanceof LoginAck2)) {
			LoginAck2 result = (LoginAck2) iUdbResult;
			switch (result.resCode){
				case 0: // 登录成功。 
					onLogin(result);
					break;
				case 1: //弹出验证码输入界面
					doLoginVerify(mContext);
					break;
				default: //失败
					Log.i(TAG, "login fail:" + iUdbResult);
					// The SDK's resCode is passed through unchanged as the error, and the same
					// info text is used for both the message and the detail.
					onLoginError(result.resCode,result.getResCodeInfo(),result.getResCodeInfo());
					break;
			}
		}
	}
	
	/**
	 * Builds and shows the picture-code dialog with three listeners. refreshCode fills in the
	 * image and stores the code's internal id. verifyListener handles the retried login. The click
	 * handler sends the typed code, cancels, or fetches a new image. The first image is requested
	 * before show(), and the content view is set only after show().
	 */
	private void doLoginVerify(Context context) {
		final Dialog dialog = new Dialog(context,
				util.getResourceIdByName("style", "yyg_popwindow"));
		LayoutInflater inflater = LayoutInflater.from(util
				.getGlobalApplicationContext());
		final View messageBoxView = inflater
				.inflate(util.getResourceIdByName("layout",
						"yyg_verificationcode"), null);
		final Button okBtn = messageBoxView.findViewById(util.getResourceIdByName("id", "ok"));
		final Button cancelBtn = messageBoxView.findViewById(util.getResourceIdByName("id", "cancel"));
		final ProgressBar loadingBar = messageBoxView.findViewById(util.getResourceIdByName("id", "load_progresbar"));
		final TextView getNewCode = messageBoxView
				.findViewById(util.getResourceIdByName("id", "get_new_code"));
		final TextView errInfo = messageBoxView
				.findViewById(util.getResourceIdByName("id", "error_info"));
		final EditText codeEdit = messageBoxView
				.findViewById(util.getResourceIdByName("id", "verification_code"));
		final ImageView codeImg = messageBoxView
				.findViewById(util.getResourceIdByName("id", "verify_img"));
		
		// Only a first Back press (repeat count 0) dismisses the dialog and reports a cancel;
		// other keys fall through to default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.dismiss();
					onCancel();
					ret = true;
				}
				return ret;
			}
		});

		final OnResultListener refreshCode = new OnResultListener() {
			@Override
			public void onResult(IUdbResult iUdbResult) {
				if ((iUdbResult != null)
						&& (iUdbResult instanceof GetPicCodeAck)) {
					try {
						GetPicCodeAck ack = (GetPicCodeAck) iUdbResult;
						// The internal id rides on the EditText's tag so the OK handler can pair
						// it with the typed text in DynamicToken.setLoginPicCode; the tag is null
						// until the first image arrives.
						codeEdit.setTag(ack.strInternalId);
						InputStream is = new ByteArrayInputStream(ack.imgByte);
						// Exceptions thrown while reading the ack or setting the image are shown
						// in errInfo instead of propagating.
						SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(is));
						codeImg.setImageBitmap(bitmap.get());
						codeImg.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.GONE);
					} catch (Exception e) {
						errInfo.setText("获取验证码失败:" + iUdbResult);
					}
				} else {
					errInfo.setText("获取验证码失败:" + iUdbResult);
				}
			}

			@Override
			public void onFail(String message) {
				errInfo.setText("获取验证码失败:" + message);
			}
		};

		final OnResultListener verifyListener = new OnResultListener() {
			@Override
			public void onResult(IUdbResult iUdbResult) {
				if ((iUdbResult != null)
						&& (iUdbResult instanceof LoginAck2)) {
					LoginAck2 result = (LoginAck2) iUdbResult;
					// Only resCode 0 (success, then onLogin) and 15 (reported as an error) close
					// the dialog. Any other code, or a non-LoginAck2 result, keeps it open with
					// the message in errInfo so the user can retry.
					if(result.resCode == 0){
						onLogin(result);
						dialog.dismiss();
						return;
					} else if(result.resCode == 15){
						onLoginError(result.resCode,result.getResCodeInfo(),result.getResCodeInfo());
						dialog.dismiss();
						return;
					}
				} 
				errInfo.setText("验证失败:" + iUdbResult);
			}

			@Override
			public void onFail(String message) {
				errInfo.setText("验证失败:" + message);
			}
		};
		//Button的事件监听处理回调
		View.OnClickListener verifyDlgClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.equals(okBtn)) {//点击确定按钮
					String code = codeEdit.getText().toString();
					// An empty field is rejected locally without calling the SDK.
					if (code.length() > 0) {
						DynamicToken dt = new DynamicToken();
						dt.setLoginPicCode((String) codeEdit.getTag(), code);
						OpenUdbSdk.INSTANCE.login(dt, verifyListener);
					} else {
						errInfo.setText("请输入验证码");
					}
				} else if (v.equals(cancelBtn)) {//点击取消按钮
					dialog.dismiss();
					onCancel();
				} else if (v.equals(getNewCode)) {//点击重新获取验证码
					// Clears the old error, swaps the image for the spinner, then asks for a new
					// code; refreshCode reverses the swap when the image arrives.
					errInfo.setText("");
					loadingBar.setVisibility(View.VISIBLE);
					codeImg.setVisibility(View.GONE);
					refreshVerificationCode(refreshCode);
				}
			}
		};
		okBtn.setOnClickListener(verifyDlgClickListener);
		cancelBtn.setOnClickListener(verifyDlgClickListener);
		getNewCode.setOnClickListener(verifyDlgClickListener);
		errInfo.setText(""); 
		// Runs on a background thread through refreshVerificationCode, so the image request goes
		// out while the dialog is being shown.
		refreshVerificationCode(refreshCode);

		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(messageBoxView);
	}
	
	/**
	 * Needs at least one jump token; with none, it reports ERROR_UNKNOWN and stops. Otherwise the
	 * first token and the game's app id go to SdkServerProxyImp.yyLogin. Only server code 1
	 * records the uid, saves the user and registers push.
	 */
	private void onLogin(final LoginAck2 result) {
		if (result == null || result.loginData == null || result.loginData.jumpTokens == null || result.loginData.jumpTokens.size() <= 0) {
			Log.i(TAG, "LoginAck2 = "+result);
			onLoginError(UdbManager.ERROR_UNKNOWN,"获取登录token失败","获取登录token失败");
			return;
		}
		LoginAck2.LoginDataAck.JumpTokenAck token =  result.loginData.jumpTokens.get(0);
		String gameId = GameInfoManager.getInstance().getAppInfo().getAppId();
		SdkServerProxyImp.getInstance().yyLogin(gameId, token.token, new ISdkServerCallback<SdkResponse>() {
			@Override
			public void onResult(int code, String msg, SdkResponse data) {
				Bundle info = new Bundle();
				info.putString("errMsg", msg);
				info.putInt("errCode", code);
				if(code == 1){
					//登录成功后的处理
					UdbManager.getInstance().setCurrentYYUid(result.yyuid);
					// When the response has no user info, a fresh YYUserInfo is attached to data,
					// so the saved user and the returned response are the same object. The uid and
					// passport come from the UDB result, and the passport stands in for an empty
					// nickname.
					YYUserInfo yyUserInfo = (YYUserInfo) data.userInfo;
					if (yyUserInfo == null) {
						yyUserInfo = new YYUserInfo();
						data.userInfo = yyUserInfo;
					}
					yyUserInfo.yyuid = result.yyuid;
					yyUserInfo.passport = result.loginData.passport;
					if(StringUtil.isNullOrEmpty(yyUserInfo.nickName)){
						yyUserInfo.nickName = yyUserInfo.passport;
					}
					UserManagerImp.getInstance().saveUser(yyUserInfo);
					info.putSerializable("sdkresponse", data);
					registerPush(String.valueOf(yyUserInfo.yyuid));
				}
				// Called for every server code, so failures reach the listener here too, with
				// errCode and errMsg but no "sdkresponse".
				mListener.onResult(code, info);
			}
		});
	}
	
	/**
	 * Does nothing unless Const.isPush is set. Outcomes are only logged, so a push registration
	 * failure does not change the login result.
	 */
	private void registerPush(final String yyuid){
		if (Const.isPush) {
			// 注册信鸽服务的接口
			XGPushManager.registerPush(util.getGlobalApplicationContext(),
					yyuid, new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {
							Log.w("TPush", "+++ register push sucess. token:"
									+ data + " yyuid:" + yyuid);
						}

						@Override
						public void onFail(Object data, int errCode, String msg) {
							Log.w("TPush", "+++ register push fail. token:"
									+ data + ", errCode:" + errCode + ",msg:"
									+ msg);
						}
					});
		}
	}
	
	@Override
	public void onFail(String message) {
		Log.i(TAG,"login fail:" + message);
		onLoginError(UdbManager.ERROR_UNKNOWN,message,message);
	}

	/**
	 * Public so the dialog's cancel paths can report UdbManager.ERROR_CANCEL.
	 */
	public void onCancel() {
		//用户取消登录
		onLoginError(UdbManager.ERROR_CANCEL,"登录取消","登录取消");
	}
	
	/**
	 * Builds the failure Bundle: "event" is always "login", and error is used both as the callback
	 * code and as errCode.
	 */
	public void onLoginError(int error,String errMsg,String msg) {
		Bundle info = new Bundle();
		info.putString("event", "login");
		info.putInt("errCode", error);
		info.putString("errMsg", errMsg);
		info.putString("errDetail", msg);
		mListener.onResult(error, info); 
	}

	/**
	 * Each call starts a new thread only to issue refreshIdentifyCode; the outcome comes back
	 * through the listener passed in.
	 */
	private void refreshVerificationCode(final OnResultListener listener) {
		(new Thread(new Runnable() {
			@Override
			public void run() {
				OpenUdbSdk.INSTANCE.refreshIdentifyCode(listener);
			}
		})).start();
	}
}
