/*
 * Logs a user in by sending a login-check request and turning the server's reply into one of
 * several outcomes. start builds the request JSON from device info, locally stored init data, the
 * supplied platform user id and every entry in the shared login parameter map. An AsyncTask
 * encrypts and sends it off the main thread, then hands the decrypted reply to LoginCheckResult.
 * The context, platform id and listener are static, so each new instance replaces them for any
 * earlier one still running. Most outcomes report through OnCompleteListener and clear the shared
 * Brasaria_Statics.IsExecute flag. A successful reply fills the shared user info, may recover
 * saved state, sends statistics, starts the heartbeat and returns the token and user JSON.
 */
package brasaria.android.channels.FB_Play;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DestoryReminder;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

//用户登陆帐号验证

public class Brasaria_US_LoginAuth {

	/**
	 * Static and shared by every instance; each constructor call overwrites it, and the dialog
	 * callbacks read whatever value is current when they fire.
	 */
	private static Context mContext;
	private static String userPlatformId = "";
	private static OnCompleteListener mOnCompleteListener;

	/**
	 * Starts as the localized failure text and is replaced by the reply's "desc" once that is
	 * read, so the catch block reports whichever was set last.
	 */
	private String message;
	/**
	 * Kept as a field because the tip dialog's cancel handler parses it later, after
	 * LoginCheckResult has returned.
	 */
	private String reset;

	private ExecuteTask mTask;

	public Brasaria_US_LoginAuth(Context context, String userPId,
			OnCompleteListener mListener) {
		mContext = context;
		userPlatformId = userPId;
		mOnCompleteListener = mListener;
	}

	public void start() {
		// The URL is the user server base from network init data plus the fixed account path, so
		// network init data must already be loaded.
		String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ Brasaria_Statics.Account_url;// 登陆URL
		if (Brasaria_Statics.IsNull(url)) {
			String tip = mContext.getString(Brasaria_GetResId.GetId(mContext,
					"brasaria_tip_accounturlerror", "string"));
			// Each early exit clears IsExecute so that a later login attempt can start.
			mOnCompleteListener.onComplete_Fail(-2, tip);
			Brasaria_Statics.IsExecute = false;
			return;
		}

		// LoginCheck returns null when building the JSON fails, which ends here as code 14 with a
		// toast.
		String params = LoginCheck();
		if (Brasaria_Statics.IsNull(params)) {
			String tip = mContext.getString(Brasaria_GetResId.GetId(mContext,
					"brasaria_tip_paramserror", "string"));
			Brasaria_Toast.makeText(mContext, tip, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(14, tip);
			Brasaria_Statics.IsExecute = false;
			return;
		}

		// A new task per call: GetData runs in the background, and onPostExecute then calls
		// LoginCheckResult on the main thread.
		mTask = new ExecuteTask();
		mTask.execute(url, params);
	}

	// 联网
	private String GetData(String url, String params) {
		String data = null;
		try {
			// The JSON is DES-encrypted with the shared key and sent as field jsonStr together
			// with dk. The reply is decrypted with the same key, and any exception yields null,
			// which LoginCheckResult reports as -1.
			String str = new Brasaria_Go_Http(mContext).Get_HttpString(
					url,
					"jsonStr="
							+ DK_CreateSecret.EncryptByDESFromStringKey(params,
									Brasaria_Statics.SecretKey) + "&dk="
							+ Brasaria_Statics.SecretDK, false, true,
					Brasaria_Statics.getHeader(), 0);

			if (str != null)
				data = DK_CreateSecret.DecryptByDESFromStringKey(str,
						Brasaria_Statics.SecretKey);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	// 封装loginCheck参数
	private String LoginCheck() {
		String payload = null;
		try {
			JSONObject cjson_params = new JSONObject();
			JSONObject cjson_params_sdk = new JSONObject();

			// gameKey, IDFA, deviceUniqueID and tokenId are sent empty. Other values pass through
			// isStringNull, because org.json's put with a null value removes the key instead of
			// storing it.
			cjson_params.put("interfaceId", "0002");

			cjson_params.put("gameKey", "");
			cjson_params.put("deviceMac",
					isStringNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC))); // mac地址
			cjson_params.put("IDFA", "");// 设备 IDFA
			cjson_params.put("deviceUniqueID", "");// 设备唯一标识
			cjson_params.put("userPlatformId", isStringNull(userPlatformId));
			cjson_params.put("tokenId", "");// 令牌
			cjson_params.put("serviceId", isStringNull(
					Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			cjson_params.put("channelId", isStringNull(
					Brasaria_Entry_Model.getInstance().localInitData.channelId));
			cjson_params.put("localeId", isStringNull(
					Brasaria_Entry_Model.getInstance().localInitData.localeId));
			cjson_params.put("deviceGroupId", isStringNull(
					Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));// 设备群组ID
			// 渠道登陆参数
			Set set = Brasaria_Statics.mHashMap_Login.keySet();
			for (Iterator it = set.iterator(); it.hasNext();) {
				Object key = it.next();
				cjson_params_sdk.put("" + key, Brasaria_Statics.mHashMap_Login.get(key));
			}

			cjson_params.put("sdkParams", cjson_params_sdk);

			Logs.i("info",
					"LoginCheck  cjson_params.toString() = " + cjson_params.toString());
			payload = cjson_params.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payload;
	}

	// 联网返回接口
	private void LoginCheckResult(String data) {
		Logs.i("info", "LoginCheckResult  data== " + data);
		message = mContext.getString(Brasaria_GetResId.GetId(mContext,
				"brasaria_net_logincheck_fail", "string"));
		// An empty reply covers a network failure, a decryption failure and a cancelled task
		// alike.
		if (Brasaria_Statics.IsNull(data)) {
			// 显示登陆失败信息
			Brasaria_Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(-1, message);
			Brasaria_Statics.IsExecute = false;
			return;
		}

		try {
			JSONObject json = new JSONObject(data);

			// A missing status, reset or desc makes getString throw, which leads to the catch
			// block and code 13.
			String status = json.getString("status");
			reset = json.getString("reset");
			message = json.getString("desc");
			String userId;

			// Status "1" with reset "1200" shows a dialog: confirm exits the game, and cancel
			// clears IsExecute and reports 1200. This branch returns without clearing the flag
			// itself.
			if ("1".equals(status) && "1200".equals(reset)) {
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Brasaria_Tip(
								mContext,
								false,
								Brasaria_GetResId.GetString(mContext,
										"brasaria_tip_exitgame"),
								Brasaria_GetResId.GetString(mContext,
										"brasaria_tip_backgame"), message,
								new Brasaria_Tip.OnTipClickListener() {
									@Override
									public void onClickConfirm() {
										Brasaria_Statics.exitGame();
									}

									@Override
									public void onClickCancel() {
										Brasaria_Statics.IsExecute = false;
										mOnCompleteListener.onComplete_Fail(
												Integer.parseInt(reset), message);
									}
								}).show();
					}
				});
				return;
			} else if ("1".equals(status) && "1210".equals(reset)) {
				// Status "1" with reset "1210" only shows the reminder dialog; no listener call is
				// made and IsExecute is not cleared here.
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Brasaria_BasePlay_DestoryReminder(mContext).show();
					}
				});
				return;
			} else if ("0".equals(status) && "1000".equals(reset)) {
				String tokenId = json.getString("tokenId");
				String userInfo = json.getString("userInfo");
				String platformId = json.getString("userPlatformId");
				String loginType = json.getString("loginType");// 注册方式
				String bindingMode = json.getString("bindingMode");
				// bindingMode "2" gives user type 0 and any other value gives 1; the type is set
				// before userInfo is parsed.
				if(bindingMode .equals("2")){
					Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
				}else{
					Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
				}
				
				// userInfo arrives as a JSON string inside the reply, so it is parsed separately
				// and must contain id and userName.
				JSONObject userJson = new JSONObject(userInfo);
				userId = userJson.getString("id");
				String userName = userJson.getString("userName");
				// 用户信息保存
				Brasaria_Entry_Model.getInstance().userInfo.setUserID(userId);// 用户ID
				Brasaria_Entry_Model.getInstance().userInfo.setUserPlatformId(platformId); // 平台用户ID
				Brasaria_Entry_Model.getInstance().userInfo.setUserName(userName); // 用户名
				Brasaria_Entry_Model.getInstance().userInfo.setUserToken(tokenId);// 令牌
				Brasaria_Entry_Model.getInstance().userInfo.setUserloginType(loginType); // 注册方式
				Brasaria_Entry_Model.getInstance().userInfo.setIsBrasariaUser(false); // 判断是否是掌盟用户
				if (userJson.has("returnJson")) {
					JSONObject json_return = userJson.getJSONObject("returnJson");
					Brasaria_Entry_Model.getInstance().userInfo.setUserReturnJson(json_return);
				}
				if (json.has("binddingInfo")) {
					JSONArray json_bind = json.getJSONArray("binddingInfo");
					Brasaria_Entry_Model.getInstance().userInfo.setUserBindingInfo(json_bind);
				}
				Logs.i("info", "loginType == " + loginType);

				// 恢复现场
				boolean recover = Brasaria_Statics.recoverState(data, false);
				if (recover)
					return;

				// 根据注册方式来上报老用户登陆，还是新用户注册
				if ("0".equals(loginType)) {
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();// 用户注册上报
				} else if ("9".equals(loginType)) {
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();// 用户登陆上报
				}

				Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat(); // 启动心跳包接口
				// userName is blanked only in the JSON passed to the listener; the stored user
				// info keeps the real name.
				userJson.put("userName", "");

				mOnCompleteListener.onComplete_Success(tokenId, userJson.toString());
			} else
				mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset), message);

		} catch (Exception e) {
			e.printStackTrace();
			Logs.i("info", "LoginCheckResult, e == " + e);
			mOnCompleteListener.onComplete_Fail(13, message);
		}

		// Reached after success, the generic failure and the catch block.
		Brasaria_Statics.IsExecute = false;
	}

	// 登陆验证结果回调接口
	public interface OnCompleteListener {
		void onComplete_Success(String tokenId, String userInfo);

		void onComplete_Fail(int netStatus, String flag);
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return GetData(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {

			// A cancelled task is treated as an empty reply, so it reports -1.
			String data = isCancelled() ? null : result;
			LoginCheckResult(data);
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * Maps null to "" so that the JSON keeps the key.
	 */
	private String isStringNull(String value) {
		return value == null ? "" : value;
	}
}
