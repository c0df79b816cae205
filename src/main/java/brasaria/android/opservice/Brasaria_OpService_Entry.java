/*
 * Routes the customer-service entry point: it either hands off to the HelpShift screen or builds a
 * base URL and then opens a login dialog or the service Activity. One shared instance holds the
 * question dialogs so the submit and reply dialogs are not opened twice. Those dialogs call back
 * into it to dismiss themselves and to reload or hide the web view on the service Activity's UI
 * thread. The base URL is rebuilt whenever the service is entered or new replies are queried, and
 * is read back through getInitUrl.
 */
package brasaria.android.opservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.helpshift.Brasaria_Base_HelpShift;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Entry {
	/**
	 * Cleared on each entry, but reloadWebView and hideWebview use it, so it must be set again
	 * before they run.
	 */
	public Brasaria_OpService_Webview mWebView;

	private static Brasaria_OpService_Entry mBrasaria_Service_Entry = null;

	/**
	 * Static, so each GetNewReplyInfo call replaces the listener that receives the pending result.
	 */
	private static BrasariaOpServiceCallBack mOpServiceCallBack;

	private Brasaria_OpService_Question_Submit mSubmitQuestion = null;
	private Brasaria_OpService_Question_Reply mReplyQuestion = null;
	private Brasaria_OpService_Question_Reply_Add mAddQuestion = null;

	private Brasaria_OpService_Entry() {
	}

	public static Brasaria_OpService_Entry getInstance() {
		if (null == mBrasaria_Service_Entry) {
			mBrasaria_Service_Entry = new Brasaria_OpService_Entry();
		}
		return mBrasaria_Service_Entry;
	}

	public static interface BrasariaOpServiceCallBack {
		public void Brasaria_OpServiceResult(int state);
	}

	public void EnterServiceQuestion() {
		if (Brasaria_Base_HelpShift.isHelpShift_SDK) {
			Brasaria_Base_HelpShift.openServiceActivity(Brasaria_Entry_Model.mActivity,
					"opentags");
			return;
		}
		// Drops dialog and web view references from an earlier visit so SubmitQuestion and
		// ReplayQuestion build fresh dialogs.
		mSubmitQuestion = null;
		mReplyQuestion = null;
		mWebView = null;
		setInitUrl();
		// Without a user ID, the login dialog is shown instead of the service screen.
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
			Brasaria_OpService_Login_Dialog login = new Brasaria_OpService_Login_Dialog(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
							"brasaria_service_question_style", "style"));
			login.show();
		} else {
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Brasaria_Entry_Model.mActivity,
							Brasaria_OpService_Activity.class);
					Brasaria_Entry_Model.mActivity.startActivity(intent);
				}
			});
		}
	}

	public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Reports a code to the listener: 0 when "myStatus" is "0", 1 for any other status value, and
	 * 2 when the field is missing or the request fails.
	 */
	public void GetNewReplyInfo(BrasariaOpServiceCallBack opServiceListener) {
		mOpServiceCallBack = opServiceListener;
		setInitUrl();
		Brasaria_OpService_Net.getInstance(Brasaria_OpService_Activity.mOpService_Activity).
		getNewReplyInfo(new Brasaria_OpServiceCallBack(){

			@Override
			public void Brasaria_Success(JSONObject mJsonObject) {
				try {
					if (mJsonObject.getString("myStatus").equals("0")) {
						mOpServiceCallBack.Brasaria_OpServiceResult(0);
					} else {
						mOpServiceCallBack.Brasaria_OpServiceResult(1);
					}
				} catch (Exception e) {
					mOpServiceCallBack.Brasaria_OpServiceResult(2);
				}
			}

			@Override
			public void Brasaria_Fail(JSONObject mJsonObject) {
				mOpServiceCallBack.Brasaria_OpServiceResult(2);
			}});
	}

	public void SubmitQuestion(Context mContext, String reloadUrl) {
		// Allows one submit dialog at a time: while the field is set, further calls do nothing
		// until hideSubmitDialog clears it.
		if (mSubmitQuestion == null) {
			mSubmitQuestion = new Brasaria_OpService_Question_Submit(mContext,
					Brasaria_GetResId.GetId(mContext, "brasaria_service_question_style", "style"), reloadUrl);
			mSubmitQuestion.show();
		}
	}

	public void ReplayQuestion(Context mContext, String mQId, int ReplyStatus, String reloadUrl) {
		if (mReplyQuestion == null) {
			mReplyQuestion = new Brasaria_OpService_Question_Reply(mContext,
					Brasaria_GetResId.GetId(mContext, "brasaria_service_question_style", "style"), mQId, ReplyStatus, reloadUrl);
			mReplyQuestion.show();
		}
	}

	/**
	 * Unlike submit and reply, this always builds and shows a new dialog and replaces the stored
	 * reference.
	 */
	public void AddQuestion(Context mContext, String mQId, String reloadUrl) {
		mAddQuestion = new Brasaria_OpService_Question_Reply_Add(mContext,
				Brasaria_GetResId.GetId(mContext, "brasaria_service_question_style", "style"), mQId, reloadUrl);
		mAddQuestion.show();
	}

	public void hideSubmitDialog() {
		if (mSubmitQuestion != null && mSubmitQuestion.isShowing()) {
			mSubmitQuestion.dismiss();
			mSubmitQuestion = null;
		}
	}

	public void hideReplyDialog() {
		if (mReplyQuestion != null && mReplyQuestion.isShowing()) {
			mReplyQuestion.dismiss();
			mReplyQuestion = null;
		}
	}

	public void hideAddDialog() {
		if (mAddQuestion != null && mAddQuestion.isShowing()) {
			mAddQuestion.dismiss();
			mAddQuestion = null;
		}
	}

	public void reloadWebView(final String reloadUrl) {
		// If show_webview throws, for example because mWebView was cleared and not set again, the
		// loading indicator stops and the service Activity finishes.
		Brasaria_OpService_Activity.mOpService_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Logs.i("info", "reloadWebView enter");
					mWebView.show_webview(reloadUrl);
				} catch (Exception e) {
					e.printStackTrace();
					Logs.e("info", "reloadWebView Exception=" + e);
					Brasaria_Loading.stop_Loading();
					if (Brasaria_OpService_Activity.mOpService_Activity != null) {
						Brasaria_OpService_Activity.mOpService_Activity.finish();
					}

				}
			}
		});
	}

	public void hideWebview() {
		// Uses the same failure handling as reloadWebView: any exception stops loading and
		// finishes the service Activity.
		Brasaria_OpService_Activity.mOpService_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Logs.i("info", "hideWebview enter");
					mWebView.hide();
				} catch (Exception e) {
					Logs.e("info", "hideWebview Exception=" + e);
					Brasaria_Loading.stop_Loading();
					if (Brasaria_OpService_Activity.mOpService_Activity != null) {
						Brasaria_OpService_Activity.mOpService_Activity.finish();
					}
				}
			}
		});
	}

	/**
	 * Empty when neither init source has a URL; only setInitUrl writes it.
	 */
	private String initUrl;

	public String getInitUrl() {
		return initUrl;
	}

	@SuppressLint("DefaultLocale")
	private void setInitUrl() {
		String url = Brasaria_Entry_Model.getInstance().netInitData.getGscFrontUrl();
		Logs.i("info", "service getGscFrontUrl =" + url);
		int i;
		// The URL from network init data wins; the local gscUrl is used only when that URL is
		// empty.
		if (TextUtils.isEmpty(url)) {
			url = Brasaria_Entry_Model.getInstance().localInitData.gscUrl;
		}
		if (TextUtils.isEmpty(url)) {
			initUrl = "";
			return;
		}
		if (url.toLowerCase().startsWith("http://")) {
			url = url.substring("http://".length());
			i = url.indexOf("/");
			// With no "/" after the host, indexOf returns -1, so the whole remainder is taken as
			// the host.
			if (i <= 0) {
				i = url.length();
			}
			url = url.substring(0, i);
			initUrl = ("http://" + url + "/customerservice/sdk/");
		} else if (url.toLowerCase().startsWith("https://")) {
			url = url.substring("https://".length());
			i = url.indexOf("/");
			if (i <= 0) {
				i = url.length();
			}
			url = url.substring(0, i);
			initUrl = ("https://" + url + "/customerservice/sdk/");
		}

		Logs.i("info", "service initUrl =" + initUrl);
		return;
	}

}
