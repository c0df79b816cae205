/*
 * Collects an account name, password, confirmation and e-mail in a full-screen dialog, checks them
 * locally, and asks Brasaria_LoginAuthority_Net to bind them to the current user token. The
 * network answer arrives through mBind_Net_callback. On success the shared user record in
 * Brasaria_Entry_Model is updated and saved, a tip is shown, and three seconds later the caller's
 * Binding_callback gets BindMobile_Success. On failure only a toast appears and the dialog stays
 * open. The skip button, the back arrow and the Back key each close the dialog and report
 * BindMobile_skip.
 */
package brasaria.android.channels.TW;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_TipDialog;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_TW_BingDialog extends Dialog implements View.OnClickListener {

	/**
	 * The theme is resolved against Brasaria_Entry_Model.mActivity rather than the passed context.
	 * The callback may be null, and every report checks for that before calling it.
	 */
	public Brasaria_Account_TW_BingDialog(Context context, Binding_callback callback) {
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_LoginDialog", "style"));
		this.mCallback = callback;
	}

	public interface Binding_callback {
		public void callback(int state);
	}

	private static final String Log_Tag = "Brasaria_Account_TW_RegistDialog  ==>";

	/**
	 * Codes passed to Binding_callback.callback. This dialog reports only skip and success;
	 * BindMobile_Fail is never sent from here.
	 */
	public static final int BindMobile_skip = 1;
	public static final int BindMobile_Fail = 2;
	public static final int BindMobile_Success = 3;

	private EditText mAccount_edit;
	private EditText mEmali_edit;
	private EditText mPwd_edit;
	private EditText mPwdConfirm_edit;
	private Button mBind_btn;
	private Button mSkip_btn;
	private ImageView mBack;

	/**
	 * These hold the input from the most recent bind press. LoginSuccess saves whatever they hold
	 * when the answer arrives.
	 */
	private String mAccount, mEmali, mConfirmPwd, mPwd;

	/**
	 * Delay in milliseconds between showing the success tip and closing it to report
	 * BindMobile_Success.
	 */
	private static final int Wait_time = 3000;

	/**
	 * Resource lookups, toasts and loading dialogs all use the shared activity, not the dialog's
	 * own context.
	 */
	private Context mContext = Brasaria_Entry_Model.mActivity;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;
	private Binding_callback mCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		this.setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_account_tw_ourpalmbind", "layout"));
		// Outside touches are ignored, so only the buttons and the Back key close the dialog.
		this.setCanceledOnTouchOutside(false);

		// mBind_Net_callback is a field initialiser, so it is already set when onCreate passes it
		// to the network helper.
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(mContext, mBind_Net_callback);

		mAccount_edit = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_editText", "id"));
		mAccount_edit.requestFocus();

		mPwd_edit = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_pwd_editText", "id"));
		mPwd_edit.setTypeface(Typeface.SANS_SERIF);

		mEmali_edit = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_emali_editText", "id"));

		mPwdConfirm_edit = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_pwd_confirm_editText", "id"));
		mPwdConfirm_edit.setTypeface(Typeface.SANS_SERIF);

		mBind_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_btn", "id"));
		mBind_btn.setOnClickListener(this);
		mSkip_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_skip_btn", "id"));
		mSkip_btn.setOnClickListener(this);

		mBack = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_title_back", "id"));
		mBack.setOnClickListener(this);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is acted on when the key is released: the dialog closes and reports a skip, the
		// same as the skip button.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Brasaria_Account_TW_BingDialog.this.dismiss();
				if (mCallback != null)
					mCallback.callback(BindMobile_skip);
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		// Consuming the press and repeat events for Back, Search and Menu keeps them from the base
		// dialog, so only the release branch above reacts to Back.
		if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v == mSkip_btn) {
			Brasaria_Account_TW_BingDialog.this.dismiss();
			if (mCallback != null)
				mCallback.callback(BindMobile_skip);
		} else if (v == mBind_btn) {
			// All four fields are read first. The chain below checks them in a fixed order and
			// stops at the first failure with a single toast.
			mPwd = mPwd_edit.getText().toString();
			mAccount = mAccount_edit.getText().toString();
			mEmali = mEmali_edit.getText().toString();
			mConfirmPwd = mPwdConfirm_edit.getText().toString();
			if (Brasaria_Statics.IsNull(mAccount)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_null_username"), Toast.LENGTH_SHORT);
				return;
			} else if (mAccount.length() < 6 || mAccount.length() > 18) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_username_error"), Toast.LENGTH_SHORT);
				return;
			} else if (Brasaria_Statics.isSpaces(mAccount)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_username_spaces"), Toast.LENGTH_SHORT);
				return;
			} else if (!Brasaria_Statics.isAccount(mAccount)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_username_formaterror"), Toast.LENGTH_SHORT);
				return;
			} else if (mAccount.length() != mAccount.getBytes().length) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);
				return;
			} else if (Brasaria_Statics.IsNull(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_null_pwd"), Toast.LENGTH_SHORT);
				return;
			} else if (mPwd.length() < 6 || mPwd.length() > 14) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_pwd_error"), Toast.LENGTH_SHORT);
				return;
			} else if (Brasaria_Statics.isNumeric(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_pwd_allnum"), Toast.LENGTH_SHORT);
				return;
			} else if (Brasaria_Statics.isEnglish(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_pwd_allenglish"), Toast.LENGTH_SHORT);
				return;
			} else if (Brasaria_Statics.isSpaces(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_pwd_spaces"), Toast.LENGTH_SHORT);
				return;
			} else if (!Brasaria_Statics.isAccount(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_pwd_formaterror"), Toast.LENGTH_SHORT);
				return;
			} else if (mPwd.length() != mPwd.getBytes().length) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);
				return;
			} else if (Brasaria_Statics.IsNull(mConfirmPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_confirmpwd_error_null"), Toast.LENGTH_SHORT);
				return;
			} else if (Brasaria_Statics.IsNull(mConfirmPwd) || !mConfirmPwd.equals(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_confirmpwd_error"), Toast.LENGTH_SHORT);
				return;
			} else if (Brasaria_Statics.IsNull(mEmali)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_username_null_email"), Toast.LENGTH_SHORT);
				return;
			} else if (mEmali.matches("[^@]*")) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_username_emailerror"), Toast.LENGTH_SHORT);
				return;
			} else {
				// The loading dialog stays up until mBind_Net_callback answers. The bind uses the
				// token of the currently stored user.
				showLoading();
				mLoginAuthority_Net.BindAccount_tw(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), mAccount, mPwd, mEmali);
			}
		} else if (mBack == v) {
			Brasaria_Account_TW_BingDialog.this.dismiss();
			if (mCallback != null)
				mCallback.callback(BindMobile_skip);
		}
	}

	/**
	 * Receives the result of BindAccount_tw; the dialog stays open only when the bind fails.
	 */
	private Brasaria_LoginAuthority_Net.Login_Net_callback mBind_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {

		@Override
		public void LoginSuccess(int channel, String msg, JSONObject jsonmsg) {
			CloseLoading();
			Brasaria_Account_TW_BingDialog.this.dismiss();
			
			// After a bind, the stored user becomes type 0 with login flag 1 and takes the
			// submitted name, password and e-mail. It is then persisted through
			// Brasaria_UserInfo.save.
			Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
			Brasaria_Entry_Model.getInstance().userInfo.setUserEmail(mEmali);
			Brasaria_Entry_Model.getInstance().userInfo.setUserName(mAccount);
			Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
			
			Brasaria_TipDialog.show_TipDialog(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_success"), false);
			if (mCallback != null) {
				// The Handler is created inside runOnUiThread so it is bound to the main looper.
				// The success tip then stays visible for Wait_time, 3000 ms, before it closes and
				// success is reported.
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Brasaria_TipDialog.Close_TipDialog();
								mCallback.callback(BindMobile_Success);
							}
						}, Wait_time);
					}
				});
			}
		}

		@Override
		public void LoginFail(int channel, int what, String msg) {
			// A failure leaves the form open for another try. GetToast_Ucenter turns the error
			// code into the message shown.
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					CloseLoading();
					String str = Brasaria_Statics.GetToast_Ucenter(mContext , what);
					Brasaria_Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
				}
			});
		}
	};

	/**
	 * Shows the shared non-cancelable loading dialog, which CloseLoading later stops.
	 */
	private void showLoading() {
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_email"), false);
	}

	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}
}
