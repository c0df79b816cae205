/*
 * Drives this channel's account flows through static methods: login, tourist login, logout,
 * account switching, binding checks, and web pages for the user center and payment history. Server
 * replies fill the shared record Brasaria_Entry_Model.getInstance().userInfo. That record is saved
 * with Brasaria_UserInfo.save, and the result is reported through Brasaria_Statics.LoginSuccess or
 * LoginFail. Login() chooses the path: if the first stored user has login flag 1,
 * Brasaria_Account_TW_AuthLogin logs that user in again; otherwise the choice dialog appears.
 * Static fields hold the login dialog, the binding dialog and the latest network request objects,
 * so Brasaria_Entry_Model.mActivity must be set before any of these calls.
 */
package brasaria.android.channels.TW;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Authority_Webview;
import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.account.net.Brasaria_Account_BaseNet;
import brasaria.android.account.net.Brasaria_Account_Net_NewQuickLogin;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_TW_Account {

	private static Brasaria_Account_Net_NewQuickLogin mBrasaria_Account_Net_NewQuickLogin;
	/**
	 * Created on demand by Login_Show and set back to null by hideDialog, so this field refers to
	 * at most one login dialog at a time.
	 */
	private static Brasaria_Account_TW_AccountDialog mLogin_Dialog;
	private static Brasaria_Account_TW_BingDialog mBingDialog;

	/** Logs in with the game's name and password, as the login dialog does, with "remember" on. */
	public static void Login(final Context context, String mAccount, final String mPwd) {
		// The loading view opens before the request, and both callbacks close it first, so it
		// closes whichever reply arrives.
		showLoading();
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(context,
				new Brasaria_LoginAuthority_Net.Login_Net_callback() {

					@Override
					public void LoginSuccess(int state, String content, JSONObject json) {
						CloseLoading();
						JSONObject mUserInfoJSONObject = json.optJSONObject("userInfo");
						// A reply without a userInfo object is reported as login failure code 10,
						// and nothing is parsed or saved.
						if (mUserInfoJSONObject == null) {
							Brasaria_Statics.LoginFail(10, Brasaria_GetResId.GetString(context, "brasaria_LoginFail_Login_Error"));
							return;
						}
						// User type 0 marks an account login (tourist logins set 1), which
						// check_UserTYPE and AuthLogin.Login read back; login flag 1 makes Login()
						// log this user in automatically next time.
						Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(json);
						Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
						Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
						Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
						Brasaria_UserInfo.save(context, Brasaria_Entry_Model.getInstance().userInfo);
						Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),
								mUserInfoJSONObject.toString());
					}

					@Override
					public void LoginFail(int state, int errorCode, String content) {
						CloseLoading();
						// The toast text is looked up from the server error code, and then the
						// failure is forwarded with the same code.
						Brasaria_Toast.makeText(context, Brasaria_Statics.GetToast_Ucenter(context, errorCode), Toast.LENGTH_SHORT);
						Brasaria_Statics.LoginFail(errorCode, content);
					}
				});
		mLoginAuthority_Net.Login(mAccount, mPwd);
	}

	public static void Login_Show() {
		// The dialog is built on Brasaria_Entry_Model.mActivity, not on a caller's context.
		if (mLogin_Dialog == null)
			mLogin_Dialog = new Brasaria_Account_TW_AccountDialog(Brasaria_Entry_Model.mActivity);
		if (!mLogin_Dialog.isShowing())
			mLogin_Dialog.show();
	}

	public static void hideDialog() {
		// Only a dialog that is showing is dismissed; the field is then cleared so the next
		// Login_Show builds a new one, and Brasaria_Statics.IsExecute is reset to false.
		if (mLogin_Dialog != null && mLogin_Dialog.isShowing()) {
			mLogin_Dialog.dismiss();
			mLogin_Dialog = null;
			Brasaria_Statics.IsExecute = false;
			Logs.i("info", "mLogin_Dialog is closed!");
		}
	}

	public static void Login() {

		// Only the first stored user decides the path: flag 1 logs that user in silently, while an
		// empty list or flag 0 shows the login dialog.
		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(
				Brasaria_Entry_Model.mActivity, true, false);
		Logs.i("info", "Login mUserList.size = " + mUserList.size());
		if (mUserList != null && mUserList.size() > 0
				&& mUserList.get(0).getUserLoginFlag() == 1) {

			Brasaria_Account_TW_AuthLogin mAccount_AuthLogin = new Brasaria_Account_TW_AuthLogin();
			mAccount_AuthLogin.Login();
			
		} else {

			Login_Show();

		}

	}

	public static void logout() {
		// For a stored user ID, flag 0 is saved before the in-memory info is cleared, so Login()
		// will show the dialog instead of logging in automatically; LogoutSuccess is reported in
		// every case.
		if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);
			Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
			Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
		}
		Brasaria_Statics.LogoutSuccess();

	}

	public static void change_password() {

	}

	public static void SwitchAccount() {
		Login_Show();
	}

	public static void UserCenter() {
		// Without a user ID a toast is shown and no page opens.
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {

			Brasaria_Toast.makeText(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_useriderror"),
					Toast.LENGTH_SHORT);
			return;
		}
		Brasaria_Authority_Webview mAuthority_Webview = new Brasaria_Authority_Webview(
				Brasaria_Entry_Model.mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		JSONObject json = new JSONObject();
		try {
			json.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The token is sent as raw JSON in the jsonStr query parameter, for example user_url +
		// "/sdk/index.do?jsonStr={"tokenId":"abc"}".
		String UserCenter_url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ "/sdk/index.do?jsonStr=" + json.toString();
		mAuthority_Webview.show_webview(UserCenter_url);

	}

	public static void BingAccount_Show(
			Brasaria_Account_TW_BingDialog.Binding_callback mBinding_callback) {
		// Each call builds a new binding dialog with the given callback and shows it.
		mBingDialog = new Brasaria_Account_TW_BingDialog(Brasaria_Entry_Model.mActivity,
				mBinding_callback);
		mBingDialog.show();
	}

	public static boolean check_UserTYPE() {

		// Type 0 is set by account login; both tourist flows set type 1.
		if (Brasaria_Entry_Model.getInstance().userInfo.getUserType() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean check_UserBind() {

		boolean isBind = false;

		Logs.i("info", "check_UserBind isIsBrasariaUser() = "
				+ Brasaria_Entry_Model.getInstance().userInfo.isIsBrasariaUser() + " isForceOtherBindSwitch = " + Brasaria_Entry_Model.getInstance().netInitData.isForceOtherBindSwitch()
				 + " isForceBindSwitch =  " + Brasaria_Entry_Model.getInstance().netInitData.isForceBindSwitch());

		// Account users (type 0) get false; other users follow a server switch,
		// isForceOtherBindSwitch when isIsBrasariaUser is false and isForceBindSwitch when it is
		// true.
		if (check_UserTYPE()) {

			isBind = false;

		} else {

			if (Brasaria_Entry_Model.getInstance().userInfo.isIsBrasariaUser() == false) {

				isBind = Brasaria_Entry_Model.getInstance().netInitData.isForceOtherBindSwitch();

			} else {

				if (Brasaria_Entry_Model.getInstance().userInfo.isIsBrasariaUser() == true) {
					isBind = Brasaria_Entry_Model.getInstance().netInitData.isForceBindSwitch();
				}

			}

		}
		return isBind;
	}

	/**
	 * Login(Context, ...) and Login_TouristQuick both assign a new request object here, which
	 * keeps the latest request referenced while its reply is pending.
	 */
	private static Brasaria_LoginAuthority_Net mLoginAuthority_Net;

	/**
	 * Requests a quick tourist registration. On success the dialog closes, the user info is
	 * refilled as a tourist (type 1, flag 1) and saved, and LoginSuccess gets the server
	 * description; on failure the choice dialog is shown again.
	 */
	public static void Login_TouristQuick() {
		Logs.i("info", "Login_TouristQuick ++++++++++");
		showLoading();
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(Brasaria_Entry_Model.mActivity,
				new Brasaria_LoginAuthority_Net.Login_Net_callback() {

					@Override
					public void LoginSuccess(int ResultsFlag,
							String description, JSONObject json) {
						CloseLoading();
						hideDialog();
						JSONObject mUserInfoJSONObject = null;
						try {
							mUserInfoJSONObject = json
									.getJSONObject("userInfo");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Clearing comes before parsing, so the tourist record starts from cleared
						// fields rather than the previous user's.
						Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
						Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(json);
						Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
						Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
						Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("123456");
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);

						Brasaria_Statics.LoginSuccess(description,
								mUserInfoJSONObject.toString());

					}

					@Override
					public void LoginFail(int errorCode, int mErrorCode,
							String description) {
						CloseLoading();
						Login_Show();

					}
				});

		mLoginAuthority_Net.RegistQuick("");
	}
	
	/**
	 * Follows the same tourist flow as Login_TouristQuick, but through
	 * Brasaria_Account_Net_NewQuickLogin; it does not open the loading view, although its
	 * callbacks close it.
	 */
	public static void Brasaria_DeviceUniqueId_TouristQuick() {
		Logs.i("info", "Login_TouristQuick ++++++++++");
		mBrasaria_Account_Net_NewQuickLogin = new Brasaria_Account_Net_NewQuickLogin(Brasaria_Entry_Model.mActivity,
				new Brasaria_Account_BaseNet.Account_Net_callback() {

					@Override
					public void AccountNetSuccess(String description, JSONObject json) {
						CloseLoading();
						hideDialog();
						JSONObject mUserInfoJSONObject = null;
						try {
							mUserInfoJSONObject = json
									.getJSONObject("userInfo");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
						Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(json);
						Brasaria_Entry_Model.getInstance().userInfo.setUserType(1);
						Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
						Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("123456");
						Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);

						Brasaria_Statics.LoginSuccess(description,
								mUserInfoJSONObject.toString());

					}

					@Override
					public void AccountNetFail(int errorCode, String description) {
						CloseLoading();
						Login_Show();

					}
				});

		mBrasaria_Account_Net_NewQuickLogin.Login();
	}

	private static void showLoading() {
		// Shows the login-loading text looked up from resources by name.
		Brasaria_Loading
				.show_Loading(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId
								.GetString(
										Brasaria_Entry_Model.mActivity,
										"brasaria_net_login_loading"),
						false);

	}

	private static void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}

	/**
	 * Works like UserCenter, but also adds roleId and gameServerId from mGameInfo for the order
	 * list page, and it does not check for a user ID first.
	 */
	public static void Open_PaymentRecord() {
		Brasaria_Authority_Webview mAuthority_Webview = new Brasaria_Authority_Webview(
				Brasaria_Entry_Model.mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		JSONObject json = new JSONObject();
		try {
			json.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			json.put("roleId", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
			json.put("gameServerId", Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String PaymentRecord_url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ "/sdk/orderList.do?jsonStr=" + json.toString();
		mAuthority_Webview.show_webview(PaymentRecord_url);

	}
}
