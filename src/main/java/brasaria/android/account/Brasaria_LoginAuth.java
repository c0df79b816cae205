/*
 * Performs the login check against the account server and turns the reply into user state plus a
 * success or failure callback. start validates the URL and request, a background thread sends the
 * DES-encrypted JSON request, and the decrypted reply comes back through a handler to
 * LoginCheckResult. Depending on status and reset codes it fills the shared user info and starts
 * the heartbeat, shows an account-closure or reminder dialog, or reports a failure code. The
 * listener, context and platform ID are static, so constructing a new instance replaces them for
 * every instance.
 */
package brasaria.android.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DestoryReminderLoginAuth;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Account_Closure_Tip;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/** 
 * @Description: 登入强校验
*/
public class Brasaria_LoginAuth {

	/**
	 * Static, so each new instance overwrites the listener, context and platform ID used by any
	 * request still in flight.
	 */
	private static OnCompleteListener mOnCompleteListener;
	private static Context mContext;
	private static String userPlatformId;
	/**
	 * Built inside runOnUiThread from the constructor, so it may still be null right after
	 * construction.
	 */
	Brasaria_Handler mBrasaria_Handler;
	private String reset;
	private String message;
	private String userId;
	private String isConfigured;

	public Brasaria_LoginAuth(Context con,String formId, OnCompleteListener Listener) {
		mContext          = con;
		userPlatformId    = formId;
		mOnCompleteListener = Listener;
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrasaria_Handler = new Brasaria_Handler();
			}
		});
	}

	/**
	 * Both pre-checks toast a localized error, report -2 (no user URL) or 14 (request not built),
	 * and clear IsExecute before returning.
	 */
	public void start() {
		String userUrl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url();
		String url = userUrl + Brasaria_Statics.Account_url;
		if (Brasaria_Statics.IsNull(userUrl)) {
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_accounturlerror","string"));
			Brasaria_Toast.makeText(mContext, tiperror	, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(-2, tiperror);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		String req = LoginCheck();
		if (Brasaria_Statics.IsNull(req)) {
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_paramserror","string"));
			Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(14, tiperror);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		net_execute(url, req);
	}

	/**
	 * params[0] is the URL and params[1] the request body. The result is handed to the handler so
	 * LoginCheckResult runs through its callback; if the handler is still null, nothing is sent
	 * and the listener is not called.
	 */
	private void net_execute(final String ... params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = GetData(params[0], params[1]);
				if (mBrasaria_Handler != null) {
					Message msg = new Message();
					msg.obj = result;
					// The callback is set before sendMessage so it is in place when the message is
					// handled.
					mBrasaria_Handler
							.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {

								@Override
								public void handlerCallBack(String data) {
									LoginCheckResult(data);
								}
							});
					mBrasaria_Handler.sendMessage(msg);
				}
			}

		}).start();
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return GetData(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled()) {
				result = null;
			}
			LoginCheckResult(result);

		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * The body is encrypted with SecretKey and sent as jsonStr with the dk value; a non-null reply
	 * is decrypted with the same key. Any exception or null reply yields null, which
	 * LoginCheckResult reports as -1.
	 */
	private String GetData(String url, String data) {
		String res = null;
		try {
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			// 加密发送内容
			data = DK_CreateSecret.EncryptByDESFromStringKey(data,Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(url,"jsonStr=" + data + "&dk=" + Brasaria_Statics.SecretDK,
					false, true, Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem,Brasaria_Statics.SecretKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Null values are replaced by "" through isStringNull, so every key is always present. A
	 * JSONException returns null, which start reports as code 14.
	 */
	private String LoginCheck() {
		String result = null;
		try {
			
			final JSONObject cjson_params = new JSONObject();
			final JSONObject cjson_sdkparams = new JSONObject();
			cjson_params.put("interfaceId", "0002");
			cjson_params.put("gameKey", "");
			cjson_params.put("deviceMac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)));
			cjson_params.put("IDFA", "");
			cjson_params.put("deviceUniqueID", "");
			cjson_params.put("userPlatformId", isStringNull(userPlatformId));
			cjson_params.put("tokenId", "");
			cjson_params.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			cjson_params.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			cjson_params.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			cjson_params.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			
			// Every entry of mHashMap_Login is copied into the nested sdkParams object.
			Iterator<String> iter = Brasaria_Statics.mHashMap_Login.keySet()
					.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = Brasaria_Statics.mHashMap_Login.get(key);
				cjson_sdkparams.put(key, val);
			}
			cjson_params.put("sdkParams", cjson_sdkparams);
			
			// bindThirdParams is added only when this map is non-null.
			if(Brasaria_Statics.mHashMap_Pgs_Login!=null){
				JSONObject cjson_thirdparams = new JSONObject();
				Iterator<String> iter2 = Brasaria_Statics.mHashMap_Pgs_Login.keySet().iterator();
				while (iter2.hasNext()) {
					String key = iter2.next();
					String val = Brasaria_Statics.mHashMap_Pgs_Login.get(key);
					cjson_thirdparams.put(key, val);
				}
				cjson_params.put("bindThirdParams", cjson_thirdparams);
			}
			
			Logs.i("info", "LoginCheck  cjson_params.toString() = "	+ cjson_params.toString());
			result = cjson_params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void LoginCheckResult(String data) {
		Logs.i("info", "LoginCheckResult  data== " + data);
		// Set before parsing, so an empty reply, or an exception raised before desc is read,
		// reports this default text.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_logincheck_fail","string"));
		if (Brasaria_Statics.IsNull(data)) {
			Brasaria_Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(-1, message);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		
		try {
			final JSONObject json = new JSONObject(data);
			// getString throws when status, reset or desc is missing, which ends in the catch with
			// code 13.
			final String status = json.getString("status");
			reset = json.getString("reset");
			message = json.getString("desc");
			
			// Kept in fields because the UI-thread runnable below reads isConfigured and userId
			// later.
			if (json.has("isConfigured")) {
                isConfigured = json.getString("isConfigured");
            }
			
			if (json.has("uid")) {
                userId = json.getString("uid");
				if (!Brasaria_Statics.IsNull(userId)) {
					Brasaria_Entry_Model.getInstance().userInfo.setUserID(userId); 
				}
            }			
			
			
			// Status 1 with reset 1200 shows a dialog and returns without clearing IsExecute; only
			// the cancel buttons in those dialogs clear it.
			if("1".equals(status) && "1200".equals(reset)){
				
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The plain exit tip is used unless isConfigured is "1" and userId is
						// non-empty; for example, isConfigured "1" with uid "abc" shows the
						// closure tip with its customer-service option.
						if(Brasaria_Statics.IsNull(isConfigured)
								|| (!isConfigured.equals("1"))
								|| Brasaria_Statics.IsNull(userId)) {
							new Brasaria_Tip( mContext , true, Brasaria_GetResId.GetString(mContext, "brasaria_tip_exitgame"), "" , message ,
									new Brasaria_Tip.OnTipClickListener() {

										@Override
										public void onClickConfirm() {
											Brasaria_Statics.exitGame();
										}

										@Override
										public void onClickCancel() {
											 Brasaria_Statics.IsExecute = false;
											 // reset is parsed as an int here, so a reset of
											 // "1200" is passed on as 1200.
											 mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
 										}
									} ).show();
						}else{
							String backMsg = Brasaria_GetResId.GetString(mContext, "brasaria_account_closure_customer_service_msg");
							new Brasaria_Account_Closure_Tip(mContext, true
								, "", backMsg , message , 
										new Brasaria_Account_Closure_Tip.OnTipClickListener() {
									
									@Override
									public void onClickConfirm() {
										Brasaria_Statics.exitGame();
									}

									@Override
									public void onClickCancel() {
										Brasaria_Statics.IsExecute = false;
										Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
									}
								}).show();
						}
					}
				});
				return;
			}
			
			else if("1".equals(status) && "1210".equals(reset)) {
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						 new Brasaria_BasePlay_DestoryReminderLoginAuth(mContext,mOnCompleteListener).show();
					}
				});
				return;
				
			}
			
			if ("0".equals(status) && "1000".equals(reset)) {
				final String brasaria_token = json.getString("tokenId");
				final String userinfo = json.getString("userInfo");
				final String userPlatformId = json.getString("userPlatformId");
				final String logintype = json.getString("loginType");
				
				// A bindingMode of "2" gives user type 0 and any other value gives 1; a missing
				// key throws and is reported as 13.
				if (json.getString("bindingMode").equals("2")) {
					Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
				} else {
					Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
				}
				
				final JSONObject js = new JSONObject(userinfo);
				final String uid = js.getString("id");
				final String uname = js.getString("userName");
				Brasaria_Entry_Model.getInstance().userInfo.setUserID(uid);
				Brasaria_Entry_Model.getInstance().userInfo.setUserPlatformId(userPlatformId);
				Brasaria_Entry_Model.getInstance().userInfo.setUserName(uname);
				Brasaria_Entry_Model.getInstance().userInfo.setUserToken(brasaria_token);
				Brasaria_Entry_Model.getInstance().userInfo.setUserloginType(logintype);
				Brasaria_Entry_Model.getInstance().userInfo.setIsBrasariaUser(false);
				
				if (js.has("returnJson")) {
					final JSONObject returnJsonData = js.getJSONObject("returnJson");
					Brasaria_Entry_Model.getInstance().userInfo.setUserReturnJson(returnJsonData);
				}
				if (json.has("binddingInfo")) {
					JSONArray bindInfoJson = json.getJSONArray("binddingInfo");
					Brasaria_Entry_Model.getInstance().userInfo.setUserBindingInfo(bindInfoJson);
				}
				if (json.has("extendInfo")) {
					Brasaria_Statics.ExtendInfo = json.getJSONObject("extendInfo");
				}

				Logs.i("info", "loginType == " + logintype);

				// When recoverStateLoginAuth returns true it takes over; statistics, the
				// heartbeat, the success callback and the IsExecute reset are all skipped.
				if(Brasaria_Statics.recoverStateLoginAuth(data, false, mOnCompleteListener)){
					return;
				}
				
				// Login type "0" sends the register statistic and "9" the login statistic; other
				// types send neither.
				if ("0".equals(logintype)) {
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
				} else if ("9".equals(logintype)) {
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				}
				
				Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
				// The name was already stored at the setUserName call, so only the copy passed to
				// the listener has it blanked.
				js.put("userName", "");
				mOnCompleteListener.onComplete_Success(brasaria_token,js.toString());
			}else{
				// Any other status/reset pair fails with the numeric reset; a non-numeric reset
				// throws and becomes code 13.
				mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.i("info", "LoginCheckResult, e == " + e);
			// Catches JSON errors, number-format errors and any other exception, reporting code 13
			// with the current message.
			mOnCompleteListener.onComplete_Fail(13, message);
		}
		// Reached after the success callback, the plain failure and the exception path, but not
		// after the early returns above.
		Brasaria_Statics.IsExecute = false;
	}

	private String isStringNull(String arg) {
		return arg == null ? "" : arg;
	}

	/**
	 * Failure codes seen here are -2, 14, -1, 13, or the server's reset value parsed as an int.
	 */
	public interface OnCompleteListener {
		void onComplete_Success(String token,String userinfo);

		void onComplete_Fail(int instance, String error_str);
	}
}
