/*
 * Wraps the SDK server's guest and account endpoints as asynchronous POST calls. Each public
 * method builds a Netroid StringRequest whose getParams joins its arguments into a query-style
 * string, encrypts it with DES3 into field "c" and adds the protocol version as "v". The request
 * is then queued with Netroid.addRequest. The listener decrypts the reply, reads sta, msg and data
 * from the JSON, fills a result object only on success, and hands all three to the caller's
 * callback. Guest registration and guest login also persist the account through UserManagerImp.
 */
package com.yy.gamesdk.logic;

import android.util.Log;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.request.StringRequest;
import com.yy.gamesdk.common.Const;
import com.yy.gamesdk.data.GuestInfo;
import com.yy.gamesdk.data.SdkResponse;
import com.yy.gamesdk.data.UserInfo;
import com.yy.gamesdk.data.YYUserInfo;
import com.yy.gamesdk.net.Netroid;
import com.yy.gamesdk.utils.DES3;
import com.yy.gamesdk.utils.Singleton;
import com.yy.gamesdk.utils.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkServerProxyImp implements ISdkServerProxy{
	/**
	 * Tag for the Log.i status line written for each decrypted reply.
	 */
	private final String TAG = "SdkServerProxy";
	/**
	 * Sent as the "v" parameter of every request, outside the encrypted payload.
	 */
	private final String VERSION = "3.0";
	/**
	 * Holds the instance returned by getInstance; with the constructor private, create() is the
	 * only place in this class that builds one.
	 */
	private static final Singleton<SdkServerProxyImp> SINGLETON = new Singleton<SdkServerProxyImp>() {
		@Override
		protected SdkServerProxyImp create() {
			return new SdkServerProxyImp();
		}
	};
	
	private SdkServerProxyImp()
	{
	}
	
	public static SdkServerProxyImp getInstance()
	{
		return SINGLETON.get();
	}

	@Override
	public void guestCreate(final String gameid, final String mid,
			final ISdkServerCallback<GuestInfo> callback) {
		// Registers a new guest for gameid and mid. When sta is 1 or -16 and data is present, the
		// returned userid, pwd and ret_code become a GuestInfo that is saved as the last user, and
		// its recovery code is rendered to an image through saveRetrieveCode.
		StringRequest request = new StringRequest(Request.Method.POST, "https://sdk-api.example/sdk/reg_guest.do",
				new Listener<String>() {

					@Override
					public void onSuccess(String val) {
						try
						{
							// The response body is encrypted JSON; a body that fails to decrypt or
							// parse falls into the catch below and is reported as status 0.
							val = DES3.decryptThreeDESECB(val);
							JSONObject obj = new JSONObject(val);
							Log.i(TAG, "GuestCreate:" + obj.optInt("sta"));
							int sta = obj.optInt("sta");
							String msg = obj.optString("msg");
							// Stays null when sta is neither 1 nor -16 or data is missing, so the
							// callback can get a server status with no user.
							GuestInfo user = null;
							
							// -16: guest already exists, data is still returned
							if(1 == sta || -16 == sta)
							{
								JSONObject regInfo = obj.optJSONObject("data");
								if(null != regInfo)
								{
									user = new GuestInfo();
	                            	user.userId = regInfo.optString("userid");
	                            	user.pwd = regInfo.optString("pwd");
	                            	user.retCode = regInfo.optString("ret_code");
	                            	//获取到注册信息后置为最后一次登录用户
                                	UserManagerImp.getInstance().saveUser(user);
                                	//保存找回码
                                	UserManagerImp.getInstance().saveRetrieveCode(user.userId, user.retCode);
								}
							}
							// Failures that the server reports still arrive here with their own
							// sta and msg and a null user.
							callback.onResult(sta, msg, user);
						}
						catch (Exception e)
						{
							// Status 0 with an empty message is how local decrypt, parse or save
							// failures are reported.
							callback.onResult(0, "", null);
						}
					}
					
					@Override
					public void onError(NetroidError error) {
						// After the base handler runs, transport errors are reported like local
						// failures: status 0, empty message, null result.
						super.onError(error);
						error.printStackTrace();
						callback.onResult(0, "", null);
					}
					
				})
		{
			@Override
            protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try
				{
					// Example: gameid "g1" and mid "m1" give the plaintext "gameid=g1&mid=m1"
					// before encryption. A null argument makes concat throw; the catch then leaves
					// "c" out and only "v" is sent.
					String request = "gameid=".concat(gameid).concat("&mid=").concat(mid);
					params.put("c", DES3.encryptThreeDESECB(request));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Added outside the try, so the version is sent even when encryption fails.
				params.put("v", VERSION);
                return params;
			}
		};
		// Queues the request and returns at once; the result arrives only through the callback.
		Netroid.addRequest(request);
	}

	@Override
	public void guestLogin(final String userId, final String pwd, final String gameId,
			final ISdkServerCallback<SdkResponse> callback) {
		// Logs in an existing guest. On success the reply's sid, time, udbid and reg fill an
		// SdkResponse, reg is stored in preferences, and a GuestInfo built from the caller's own
		// userId and pwd, named "Guest" plus the id, is saved as a local user.
		StringRequest request = new StringRequest(Request.Method.POST, "https://sdk-api.example/sdk/guest_login.do",
				 new Listener<String>() {

					@Override
					public void onSuccess(String val) {
						try
						{
							val = DES3.decryptThreeDESECB(val);
							JSONObject obj = new JSONObject(val);
							Log.i(TAG, "GuestLogin:" + obj.optInt("sta"));
							int sta = obj.optInt("sta");
							String msg = obj.optString("msg");
							SdkResponse response = null;
							if(1 == sta)
							{
								JSONObject data = obj.optJSONObject("data");
								if(null != data)
								{
									response = new SdkResponse();
									response.sid = data.optString("sid");
									response.time = data.optString("time");
									response.udbid = data.optLong("udbid");
									response.reg = data.optString("reg");
									// Stores reg under GUEST_REG_JSON so getGuestReg can return it
									// later.
									saveGuestReg(response.reg);
									Log.d("devtag", "reg:" + response.reg);
									
									GuestInfo userInfo = new GuestInfo();
									userInfo.userId = userId;
									userInfo.pwd = pwd;
									userInfo.nickName = "Guest" + userId;
									userInfo.from = UserInfo.FROM_LOCAL;
									// If time is not a valid long, parseLong throws here, after
									// reg was already saved, and the callback gets status 0
									// instead of the server's sta.
									userInfo.time = Long.parseLong(response.time);
									//保存登陆信息
									UserManagerImp.getInstance().saveUser(userInfo);
								}
							}
							callback.onResult(sta, msg, response);
						}
						catch (Exception e)
						{
							callback.onResult(0, "", null);
						}
					}
					
					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						callback.onResult(0, "", null);
					}
					
				})
		{
			@Override
            protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try
				{
					// Example plaintext: "gameid=g1&userid=u1&pwd=p1".
					String request = "gameid=".concat(gameId).concat("&userid=").concat(userId).concat("&pwd=").concat(pwd);
					params.put("c", DES3.encryptThreeDESECB(request));
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("v", VERSION);
                return params;
			}
		};
		Netroid.addRequest(request);
	}

	@Override
	public void guestRetrieve(final String userId, final String retrieveCode,
			final ISdkServerCallback<GuestInfo> callback) {
		// Recovers a guest from its userid and recovery code. On success only userid and pwd are
		// read from data, and nothing is saved locally here.
		StringRequest request = new StringRequest(Request.Method.POST, "https://sdk-api.example/sdk/guest_recover.do",
				 new Listener<String>() {

					@Override
					public void onSuccess(String val) {
						try
						{
							val = DES3.decryptThreeDESECB(val);
							JSONObject obj = new JSONObject(val);
							Log.i(TAG, "GuestRetrieve:" + obj.optInt("sta"));
							int sta = obj.optInt("sta");
							String msg = obj.optString("msg");
							GuestInfo userInfo = null;
							if(1 == sta)
							{
								JSONObject data = obj.optJSONObject("data");
								if(null != data)
								{
									userInfo = new GuestInfo();
									userInfo.userId = data.optString("userid");
									userInfo.pwd = data.optString("pwd");
								}
							}
							callback.onResult(sta, msg, userInfo);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							callback.onResult(0, "", null);
						}
					}
					
					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						callback.onResult(0, "", null);
					}
					
				})
		{
			@Override
            protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try
				{
					// Unlike the other guest calls, no game id is sent.
					String request = "userid=".concat(userId).concat("&retrieve_code=").concat(retrieveCode);
					params.put("c", DES3.encryptThreeDESECB(request));
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("v", VERSION);
                return params;
			}
		};
		Netroid.addRequest(request);
	}

	@Override
	public void guestConvert(final String gameid, final String userId, final String pwd, final String token,
			final String id1, final String id2, final String id3, final String id4, final String stat, final String sig,
			final ISdkServerCallback<SdkResponse> callback) {
		// Converts a guest account into a full account, sending the guest credentials together
		// with token, the four id values, stat and sig. On success only yyuid is read from data
		// into a YYUserInfo attached to the response, so sid, time and udbid stay unset.
		StringRequest request = new StringRequest(Request.Method.POST, "https://sdk-api.example/sdk/guest_formal.do",
				 new Listener<String>() {

					@Override
					public void onSuccess(String val) {
						try
						{
							val = DES3.decryptThreeDESECB(val);
							JSONObject obj = new JSONObject(val);
							// Logs the whole decrypted reply rather than just sta.
							Log.i(TAG, "GuestConvert:" + obj.toString());
							int sta = obj.optInt("sta");
							String msg = obj.optString("msg");
							SdkResponse response = null;
							if(1 == sta)
							{
								JSONObject data = obj.optJSONObject("data");
								if(null != data)
								{
									response = new SdkResponse();
									YYUserInfo userInfo = new YYUserInfo();
									userInfo.yyuid = data.optLong("yyuid");
									response.userInfo = userInfo;
								}
							}
							callback.onResult(sta, msg, response);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							callback.onResult(0, "", null);
						}
					}
					
					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						callback.onResult(0, "", null);
					}
					
				})
		{
			@Override
            protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try
				{
					// Field order is gameid, userid, pwd, udb_token, id1 to id4, stat, sig; the
					// token goes out under the name udb_token.
					String request = "gameid=".concat(gameid).concat("&userid=").concat(userId).concat("&pwd=").concat(pwd)
							.concat("&udb_token=").concat(token).concat("&id1=").concat(id1).concat("&id2=").concat(id2)
							.concat("&id3=").concat(id3).concat("&id4=").concat(id4).concat("&stat=").concat(stat).concat("&sig=").concat(sig);
					params.put("c", DES3.encryptThreeDESECB(request));
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("v", VERSION);
                return params;
			}
		};
		Netroid.addRequest(request);
	}

	@Override
	public void yyLogin(final String gameid, final String token,
			final ISdkServerCallback<SdkResponse> callback) {
		// Logs in with an account token and builds an SdkResponse with session fields plus a
		// YYUserInfo profile; nothing is saved locally here.
		StringRequest request = new StringRequest(Request.Method.POST, "https://sdk-api.example/sdk/yy_login.do",
				 new Listener<String>() {

					@Override
					public void onSuccess(String val) {
						try
						{
							val = DES3.decryptThreeDESECB(val);
							JSONObject obj = new JSONObject(val);
							Log.i(TAG, "YYLogin:" + obj.optInt("sta"));
							int sta = obj.optInt("sta");
							String msg = obj.optString("msg");
							SdkResponse response = null;
							if(1 == sta)
							{
								JSONObject data = obj.optJSONObject("data");
								if(null != data)
								{
									response = new SdkResponse();
									response.sid = data.optString("sid");
									response.time = data.optString("time");
									response.udbid = data.optLong("udbid");
									
									
									YYUserInfo userInfo = new YYUserInfo();
									userInfo.yyuid = data.optLong("yyuid");
									userInfo.nickName = data.optString("nickName");
									userInfo.favicon = data.optString("favicon");
									userInfo.cellphone = data.optString("cellphone");	
									userInfo.email = data.optString("email");	
									userInfo.sex = data.optInt("sex");
									// The profile time is copied from the session time string; a
									// non-numeric value throws and ends in the catch below.
									userInfo.time = Long.parseLong(response.time);			
									response.userInfo = userInfo;
								}
							}
							callback.onResult(sta, msg, response);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// Unlike the guest calls, failures here pass the exception message
							// instead of an empty string, and that message may be null.
							callback.onResult(0,  e.getMessage(), null);
						}
					}
					
					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						// Passes the transport error's message, which may be null.
						callback.onResult(0, error.getMessage(), null);
					}
					
				})
		{
			@Override
            protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				try
				{
					String request = "gameid=".concat(gameid).concat("&udb_token=").concat(token);
					params.put("c", DES3.encryptThreeDESECB(request));
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("v", VERSION);
                return params;
			}
		};
		Netroid.addRequest(request);
	}
	
	/**
	 * guestLogin is the only caller in this class.
	 */
	private void saveGuestReg(final String json)
	{
		util.saveString(Const.PreferencesKey.GUEST_REG_JSON, json);
	}
	
	/**
	 * Static, so callers can read the value guestLogin stored under the same key without going
	 * through the instance.
	 */
	public static String getGuestReg()
	{
		return util.getString(Const.PreferencesKey.GUEST_REG_JSON);
	}
}
