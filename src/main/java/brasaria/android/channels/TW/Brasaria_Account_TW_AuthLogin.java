/*
 * Logs the last stored user back in automatically after a delay, with a loading view that offers a
 * switch-user action. Login() reads the first stored user. Tourists (type 1) go to
 * Login_TouristAuth, which starts Brasaria_Account_TW_Account.Login_TouristQuick after the delay.
 * Account users with flag 1 go to Login_auth, which checks the name and password and then sends
 * the request after the delay. The switch-user callback sets isSwittch, which makes the delayed
 * tourist task and both login callbacks return early.
 */
package brasaria.android.channels.TW;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Authority_FloatFrame;
import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_TW_AuthLogin {
	/**
	 * Delay in milliseconds (3 seconds) before the login request or tourist login starts, which
	 * gives the user time to tap switch.
	 */
	private final int Wait_time = 3000;

	/** 账号 登录 请求 **/
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net = null;

	private boolean isSwittch = false;

	public Brasaria_Account_TW_AuthLogin() {

	}

	public void Login() {
		// Reset on each call so an earlier switch tap does not suppress this attempt.
		isSwittch = false;
		String mAccount;
		String mPwd;
		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(
				Brasaria_Entry_Model.mActivity, true, false);
		if (mUserList != null && mUserList.size() > 0) {
			mAccount = mUserList.get(0).getUserName();
			mPwd = mUserList.get(0).getUserPwd();
			if (mUserList.get(0).getUserType() == 1) {
				Login_TouristAuth();
			} else {
				// An account user with flag 0 gets no login attempt, and nothing is shown.
				if (mUserList.get(0).getUserLoginFlag() == 1) {
					Login_auth(mAccount, mPwd);
				}
			}
		}
	}

	private String newPwd;

	/** 账号 登录 **/
	private void Login_auth(final String mAccount, final String mPwd) {
		if ( Brasaria_Statics.IsNull(mPwd) || Brasaria_Statics.IsNull(mAccount) ) {
			Brasaria_Toast.makeText(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(
							Brasaria_Entry_Model.mActivity,
							"brasaria_dialog_login_up_error"),
					Toast.LENGTH_SHORT);
			return;

		} else if (mPwd.length() != mPwd.getBytes().length
				|| mAccount.length() != mAccount.getBytes().length) {

			// Any length mismatch means some character takes more than one byte in the default
			// charset: "ab" is 2 chars and 2 bytes, but two CJK characters are 6 bytes in UTF-8,
			// so such input is rejected.
			Brasaria_Toast.makeText(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(
							Brasaria_Entry_Model.mActivity,
							"brasaria_tip_account_notchinese_error"),
					Toast.LENGTH_SHORT);
			return;
		}

		// The request object is built once per instance and reused; the switch callback stops this
		// same object.
		if (mLoginAuthority_Net == null) {
			mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(Brasaria_Entry_Model.mActivity,
					mLogin_Net_callback);
		}
		
		// The loading view shows the account name, and its switch button is wired before the
		// delayed request.
		Brasaria_Account_TW_LoadingView.show_Loading(Brasaria_Entry_Model.mActivity, mAccount,false);
		Brasaria_Account_TW_LoadingView.Setuser_callback(mSwittch_user_callback);
		show_swittch(Brasaria_Entry_Model.mActivity);
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Logs.i("info", "  mAccount = " + mAccount);
				// newPwd keeps the password so the success callback can save it into the refreshed
				// user info.
				newPwd = mPwd;
				mLoginAuthority_Net.Login(mAccount, mPwd);

			}

		}, Wait_time);

	}

	/** 账号 登录 回调 **/
	Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {

		@Override
		public void LoginSuccess(int ResultsFlag, String description,
				JSONObject json) {
			// After a switch tap the reply is ignored, because the login dialog is already shown.
			if (isSwittch) {
				return;
			}
			Close_loading();
			JSONObject mUserInfoJSONObject = null;
			try {
				mUserInfoJSONObject = json.getJSONObject("userInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only ResultsFlag 0 saves the password and login flag, shows the floating frame and
			// reports success; other values only close the loading view.
			if (ResultsFlag == 0) {
				
				Brasaria_Toast.makeText(
						Brasaria_Entry_Model.mActivity,
						Brasaria_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
								"brasaria_net_login_success", "string")),
						Toast.LENGTH_SHORT);
				Brasaria_Entry_Model.getInstance().userInfo
						.setUserPwd(newPwd);
				Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
				Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);

				/** 显示 FloatFrame **/
				Brasaria_Authority_FloatFrame.getInstance().Show(
						Brasaria_Entry_Model.mActivity,
						Brasaria_Entry_Model.getInstance().userInfo.getUserName());

				Brasaria_Statics.LoginSuccess(description,
						mUserInfoJSONObject.toString());

			} 
		}

		@Override
		public void LoginFail(int errorCode, int mErrorCode, String description) {
			if (isSwittch) {
				return;
			}
			Close_loading();
			Brasaria_Toast.makeText(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(
							Brasaria_Entry_Model.mActivity,
							"brasaria_net_login_fail"),
					Toast.LENGTH_SHORT);
				// A failed automatic login falls back to the login choice dialog.
				Brasaria_Account_TW_Account.Login_Show();
		}
	};

	/** 游客 登录 **/
	private void Login_TouristAuth() {
		Brasaria_Account_TW_LoadingView.show_Loading(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_dialog_loading_tip_tourist"),false);
		Brasaria_Account_TW_LoadingView.Setuser_callback(mSwittch_user_callback);
		show_swittch(Brasaria_Entry_Model.mActivity);
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the tourist login if switch was tapped during the wait.
				if (isSwittch) {
					return;
				}
				Close_loading();
				Brasaria_Account_TW_Account.Login_TouristQuick();

			}
		}, Wait_time);

	}

	private void Close_loading() {
		Brasaria_Account_TW_LoadingView.stop_Loading();
		Close_swittch();
	}

	private Brasaria_Account_TW_LoadingView.Swittch_user_callback mSwittch_user_callback = new Brasaria_Account_TW_LoadingView.Swittch_user_callback() {

		@Override
		public void OnClickListener() {
			// Set first so that any pending callback or delayed task sees it and returns early.
			isSwittch = true;

			if (mLoginAuthority_Net != null) {
				mLoginAuthority_Net.setNetStop(true);
			}
			Close_loading();
			Brasaria_Account_TW_Account.Login_Show();

			// 取消最后登录用户的自动登录标记
			List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo
					.getUserInfoList(Brasaria_Entry_Model.mActivity, false, false);

			// This list is read with a first flag of false, unlike Login(); if its first entry has
			// flag 1, it is reset to 0 and saved, because Login() only logs in automatically when
			// that flag is 1.
			if (mUserList != null && mUserList.size() > 0) {

				Brasaria_UserInfo mUserInfo = mUserList.get(0);
				if (mUserInfo.getUserLoginFlag() == 1) {

					mUserInfo.setUserLoginFlag(0);
					
					Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, mUserInfo);
				}
			}
		}
	};
	
	public void Close_swittch() {
	}

	private void show_swittch(Context mContext) {
		Close_swittch();
	
	}

	/**
	 * Converts pixels to density-independent pixels, rounded to the nearest value: 150 px at
	 * density 1.5 gives 150/1.5 + 0.5 = 100.5, which the cast truncates to 100.
	 */
	public static int px2dip(Context mContext, float pxValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	

}
