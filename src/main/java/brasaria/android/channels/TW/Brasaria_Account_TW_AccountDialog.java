/*
 * Shows the login choice dialog with quick-tourist, account and Facebook buttons, and sends each
 * tap to its flow. If Brasaria_TW_static.CompareCloseFacebookTime() returns true, the Facebook
 * button is hidden. Each choice first sets Brasaria_Entry.LoginFlag. The account and Facebook
 * choices close the dialog through Brasaria_Account_TW_Account.hideDialog, while the tourist
 * choice leaves it open until the tourist login succeeds and closes it. Releasing back reports a
 * cancelled login (code 11) and closes the dialog; menu and search keys are swallowed.
 */
package brasaria.android.channels.TW;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_TW_AccountDialog extends Dialog implements
		View.OnClickListener {

	private ImageView mQuickButton, mLoginButton, mFacebookButton;

	private final static String Log_Tag = "Brasaria_Account_TW_AccountDialog  ==>";
	
	private boolean isCloseFB = false;

	public Brasaria_Account_TW_AccountDialog(Context context) {
		// The style resource is looked up by name on Brasaria_Entry_Model.mActivity, not on the
		// context passed in.
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_LoginDialog", "style"));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_account_hk_login", "layout"));
		// Touches outside do not dismiss the dialog, so the user must pick a choice or press back.
		setCanceledOnTouchOutside(false);

		mQuickButton = (ImageView) findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_taiwan_quicklogin", "id"));

		mLoginButton = (ImageView) findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_taiwan_login", "id"));

		mFacebookButton = (ImageView) findViewById(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_taiwan_facebooklogin", "id"));
		
		isCloseFB = Brasaria_TW_static.CompareCloseFacebookTime();
		
		// A hidden button gets no click listener, so onClick never receives the Facebook view.
		if(isCloseFB){
			
			mFacebookButton.setVisibility(View.GONE);
			
		}else{
			
			mFacebookButton.setOnClickListener(this);
			
		}

		mQuickButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		

	}

	
	@Override
	public void onClick(View view) {
		if (view == mQuickButton) {
			Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_BRASARIA;
			Brasaria_Account_TW_Account.Login_TouristQuick();

		} else if (view == mLoginButton) {
			Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_BRASARIA;
			Brasaria_Account_TW_Account.hideDialog();
			Ourplam_Account_TW_LoginDialog mLogin_Ourplam_Account_TW_LoginDialog = new Ourplam_Account_TW_LoginDialog(
					Brasaria_Entry_Model.mActivity);
			mLogin_Ourplam_Account_TW_LoginDialog.show();

		}else if(view == mFacebookButton){
			
			Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_OTHER;
			List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(
					Brasaria_Entry_Model.mActivity, true, false);
			Logs.i("info", "Login mUserList.size = " + mUserList.size());
			if (mUserList != null && mUserList.size() > 0) {
				
				// Sets the first stored user's login flag to 0 on the in-memory list entry before
				// the Facebook login starts.
				mUserList.get(0).setUserLoginFlag(0);
			
			}
			
			Brasaria_Account_TW_Account.hideDialog();
			// Passes the Facebook login to the channel spread handler using the key "FbLogin".
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
			.Brasaria_Channel_Spreads("FbLogin");
			
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on press and acted on at release, so the cancel is reported once per
		// press; after hideDialog the release still reaches super.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				Brasaria_Statics
						.LoginFail(11,
								Brasaria_GetResId.GetString(
										Brasaria_Entry_Model.mActivity,
										"brasaria_LoginFail_Login_Cancel"));
				Brasaria_Account_TW_Account.hideDialog();

			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
