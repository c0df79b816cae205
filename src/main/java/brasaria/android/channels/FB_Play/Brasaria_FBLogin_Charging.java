/*
 * Turns a Facebook sign-in into a server-checked login and passes everything else to
 * Brasaria_FB_Charging or to empty stubs. Login resets ISChange and starts the SDK login; a
 * finished login leads to updateUI, which fills Brasaria_Statics.mHashMap_Login and runs
 * Brasaria_US_LoginAuth through the check runnable. mLoginAuth exists only between that start and
 * its completion. Failures use code 11 for a cancelled Facebook login and 10 for Facebook errors,
 * a missing token or a failed binding; server failures pass their own code through.
 */
package brasaria.android.channels.FB_Play;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.channels.FB.Brasaria_FB_Charging;
import brasaria.android.channels.TW.Brasaria_Account_TW_Account;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * Facebook login flow: Facebook sign-in, then a Graph "me" request, then the Brasaria_US_LoginAuth
 * server check on a worker thread. Results go to mFBLib_Login_callback when one is set, otherwise
 * to Brasaria_Statics.
 */
public class Brasaria_FBLogin_Charging {
	private static final String Log_Tag = "FBPlay ==>";
	/**
	 * Sent to Brasaria_US_LoginAuth as its platform id for the server check.
	 */
	public static final String userPlatformId = "0231";
	private Brasaria_US_LoginAuth mLoginAuth = null;
	private FBLib_Login_callback mFBLib_Login_callback = null;
	/**
	 * Reset to false by Login and passed unchanged into every LoginSuccess or LoginFail report and
	 * into the binding prompt.
	 */
	private boolean ISChange = false;
	private Brasaria_FB_Charging mBrasaria_FB_Charging;

	/**
	 * Must run before any other method, since every call goes through mBrasaria_FB_Charging.
	 */
	public void Init() {
		mBrasaria_FB_Charging = new Brasaria_FB_Charging();
		mBrasaria_FB_Charging.Init();
	}

	/**
	 * Runs the server check off the main thread; mLoginAuth must already be assigned, which
	 * updateUI does right before starting the thread.
	 */
	private Runnable check = new Runnable() {
		@Override
		public void run() {
			mLoginAuth.start();
		}
	};
	private Brasaria_US_LoginAuth.OnCompleteListener mOnCompleteListener = new Brasaria_US_LoginAuth.OnCompleteListener() {

		@Override
		public void onComplete_Success(String token, String userId) {
			Brasaria_Loading.stop_Loading();
			mLoginAuth = null;
			// When check_UserTYPE() is false the login is not reported yet: the binding prompt is
			// shown with the user id, and mAccountTip_Bind_callback reports the result later.
			if (!Brasaria_Account_TW_Account.check_UserTYPE()) {
				Brasaria_US_BindingAccount_Tip _Brasaria_US_BindingAccount_Tip = new Brasaria_US_BindingAccount_Tip(Brasaria_Entry_Model.mActivity);
				_Brasaria_US_BindingAccount_Tip.SetAccountBindCallback(mAccountTip_Bind_callback);
				_Brasaria_US_BindingAccount_Tip.show(ISChange, userId);
			} else {
				if (mFBLib_Login_callback == null) {
					Brasaria_Statics.LoginSuccess(token, userId);
				} else {
					mFBLib_Login_callback.LoginSuccess(ISChange, token, userId);
				}
			}
		}

		@Override
		public void onComplete_Fail(int nResult, String msg) {
			Brasaria_Loading.stop_Loading();
			mLoginAuth = null;
			// 关闭Facebook账号
			mBrasaria_FB_Charging.mFacebook_SDK.Logout();
			if (mFBLib_Login_callback == null) {
				Brasaria_Statics.LoginFail(nResult, msg);
			} else {
				mFBLib_Login_callback.LoginFail(ISChange, nResult, msg);
			}
		}
	};
	/** 绑定账号回调 */
	private Brasaria_US_BindingAccount_Tip.AccountTip_Bind_callback mAccountTip_Bind_callback = new Brasaria_US_BindingAccount_Tip.AccountTip_Bind_callback() {

		@Override
		public void BindSuccess(String accountName, boolean IsChange) {
			// Reports the token from Brasaria_Entry_Model's userInfo with the bound account name
			// as data; the field ISChange is used, not the IsChange argument.
			if (mFBLib_Login_callback == null) {
				Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), accountName);
			} else {
				mFBLib_Login_callback.LoginSuccess(ISChange, Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), accountName);
			}
		}

		@Override
		public void BindFail(boolean IsChange) {
			if (mFBLib_Login_callback == null) {
				// A binding failure is reported as code 10 with an empty message.
				Brasaria_Statics.LoginFail(10, "");
			} else {
				mFBLib_Login_callback.LoginFail(ISChange, 10, "");
			}
		}
	};

	/** 登陆回调 */
	public interface FBLib_Login_callback {
		/**
		 * When set through SetLoginCallback, this receives every result instead of
		 * Brasaria_Statics; Data is the Facebook user id or, after binding, the account name.
		 */
		void LoginSuccess(boolean Ischange, String Token, String Data);

		void LoginFail(boolean Ischange, int errorCode, String ErrotCodeMsg);
	}

	/** Facebook登录结果回调 */
	Brasaria_FB_Charging.BrasariaFBOnCompleteListener mBrasariaFBOnCompleteListener = new Brasaria_FB_Charging.BrasariaFBOnCompleteListener() {

		@Override
		public void onCompleted(JSONObject me, GraphResponse response) {
			// The me and response arguments are ignored; updateUI reads the current AccessToken
			// and makes its own Graph request.
			updateUI();
		}

		@Override
		public void onCancel() {
			// Cancel and error both clear Brasaria_Statics.IsExecute before the failure is
			// reported.
			Brasaria_Statics.IsExecute = false;
			if (mFBLib_Login_callback == null) {
				Brasaria_Statics.LoginFail(11, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
			} else {
				mFBLib_Login_callback.LoginFail(ISChange, 11, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
			}
		}

		@Override
		public void onError(FacebookException error) {
			Brasaria_Statics.IsExecute = false;
			if (mFBLib_Login_callback == null) {
				Brasaria_Statics.LoginFail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
			} else {
				mFBLib_Login_callback.LoginFail(ISChange, 10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
			}
		}
	};

	private void updateUI() {
		Logs.i("info", Log_Tag + " onUserInfoFetched  updateUI updateUIupdateUI");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// This loading view stays up across the Graph request and the server check; it is stopped
		// in mOnCompleteListener or in the no-token branch.
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_logincheck_loading"), false);
		final boolean enableButtons = (accessToken != null);
		if (enableButtons) {
			GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {// 请求回调
					Profile profile = Profile.getCurrentProfile();
					// Uid and token come from the AccessToken, not from the Graph response.
					String Uid = accessToken.getUserId();
					String token = accessToken.getToken();

					Logs.i("info", Log_Tag + "DK_LOGIN_SUCCESS DkErrorCode.DK_LOGIN_SUCCESS");
					// A new map for each login keeps an earlier user's NickName from staying
					// behind when the current profile is null.
					Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();
					if (profile != null)
						Brasaria_Statics.mHashMap_Login.put("NickName", profile.getName());
					Brasaria_Statics.mHashMap_Login.put("Uid", Uid);
					Brasaria_Statics.mHashMap_Login.put("accessToken", token);

					mLoginAuth = new Brasaria_US_LoginAuth(Brasaria_Entry_Model.mActivity, userPlatformId, mOnCompleteListener);
					new Thread(check).start();
				}
			});
			Bundle parameters = new Bundle();
			parameters.putString("fields", Brasaria_FB_Charging.REQUEST_FIELDS);
			request.setParameters(parameters);
			GraphRequest.executeBatchAsync(request);
		} else {
			// Without a token the flow ends here: loading stops, IsExecute is cleared, Facebook is
			// logged out and the failure is reported as code 10 with the cancel message.
			Brasaria_Loading.stop_Loading();
			Brasaria_Statics.IsExecute = false;
			/**
			 * 关闭Facebook账号
			 */
			mBrasaria_FB_Charging.mFacebook_SDK.Logout();
			if (mFBLib_Login_callback == null) {
					Brasaria_Statics.LoginFail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
			} else {
					mFBLib_Login_callback.LoginFail(ISChange, 10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Cancel"));
			}
		}
	}

	/** 销毁 */
	public void Destroyed() {
		mBrasaria_FB_Charging.Destroyed();
	}

	/** 用戶登录 */
	public boolean Login() {
		ISChange = false;
		// Returns true once the Facebook login has started; the outcome arrives later through
		// mBrasariaFBOnCompleteListener.
		mBrasaria_FB_Charging.FBlogin_SDK(mBrasariaFBOnCompleteListener);
		return true;
	}

	/**
	 * 注册登录回调
	 */
	public void SetLoginCallback(FBLib_Login_callback _FBLib_Login_callback) {
		mFBLib_Login_callback = _FBLib_Login_callback;
	}

	/** 跳轉到個人中心 */
	public void Goto_UserCenter() {
		Logs.i("info", Log_Tag + " Goto_UserCenterGoto_UserCenter  ");
	}

	/** 登出帳號 */
	public void logout() {
		mBrasaria_FB_Charging.logout();
	}

	public void brasaria_logout() {
		mBrasaria_FB_Charging.brasaria_logout();
	}

	/** Activity的离开屏幕 */
	public void onPause() {
		Logs.i("info", Log_Tag + " onPause =  ");
	}

	/**
	 * 获取当前用户的可用的功能接口
	 */
	public String GetEnableInterface() {
		return Brasaria_Statics.GetEnableInterface(false, false, true);
	}

	/** 进入平台附属功能 */
	public String Channel_Spreads(String... data) {
		Logs.i("info", Log_Tag + " Channel_Spreads data =" + data[0]);
		return mBrasaria_FB_Charging.Channel_Spreads(data);
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		mBrasaria_FB_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
	}

	/** 分享 */
	public void GoSnsShare(int Sharetype, String shareurl, String picpath, String texts, String cancelurl) {
		mBrasaria_FB_Charging.GoSnsShare(Sharetype, shareurl, picpath, texts, cancelurl);
	}

	/**
	 * Exit, Pay and Analysis_ChargrInfo only return false; of the lifecycle hooks below, only
	 * onStart forwards to Brasaria_FB_Charging.
	 */
	public boolean Exit() {
		return false;
	}

	/** 支付 接口 */
	public boolean Pay() {
		return false;
	}

	public void CloseFloatFrame() {
	}

	public boolean Analysis_ChargrInfo(JSONObject jo) {
		return false;
	}

	public void ShowFloatFrame() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onStart() {
		mBrasaria_FB_Charging.onStart();
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}
}
