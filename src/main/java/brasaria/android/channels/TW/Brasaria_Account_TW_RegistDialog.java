/*
 * Shows the TW account registration form as a dialog. It checks the entered account, password,
 * confirmation and email locally, and only then sends them through Brasaria_LoginAuthority_Net.
 * The network result comes back to mRegist_Net_callback. On success the dialog closes, and the
 * session JSON fills the shared user info in Brasaria_Entry_Model, which is saved and reported
 * through Brasaria_Statics.LoginSuccess. On failure a toast shows the mapped error and the form
 * stays open. onCreate must run before any click, since it builds the network helper and binds
 * every view.
 */
package brasaria.android.channels.TW;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Authority_Webview;
import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_TW_RegistDialog extends Dialog implements android.view.View.OnClickListener{
	private static final  String Log_Tag = "Brasaria_Account_TW_RegistDialog" +"  ==>";
	private Context mContext ;
	
	private EditText mAccount_edit,mPwd_edit,mPwdConfirm_edit,mEmali_edit;
	private Button mRegist_btn; 
	private ImageView mAgreement_img,mBack;
	private TextView mAgreement_link,mAgreement_tip;
	/**
	 * Starts true, so onCreate draws the checkbox ticked and registration is allowed until the
	 * user toggles it off.
	 */
	private Boolean isAgreement = true;
	/**
	 * Filled from the edit texts on each register click; the success callback later reads mPwd and
	 * mEmali from here, so they hold the values that were actually sent.
	 */
	private String mAccount,mPwd,mConfirmPwd,mEmali;
	private 	Brasaria_LoginAuthority_Net mLoginAuthority_Net;

	
	/**
	 * 注册接口回调
	 */
	private Brasaria_LoginAuthority_Net.Login_Net_callback mRegist_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback(){

		// Closes the spinner and this dialog before showing the success toast. The userInfo object
		// is read before any shared state changes, so if it is missing, failure code 10 is
		// reported and nothing is saved.
		@Override
		public void LoginSuccess(final int ReCode, final String mSessionId, JSONObject mSessionJsonObject) {
			CloseLoading();
			dismiss();
			Brasaria_Toast.makeText
			(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_Regist_success", "string")), Toast.LENGTH_SHORT);
			String UserInfo = "";
			try {
				UserInfo = mSessionJsonObject.getJSONObject("userInfo").toString();
			} catch (JSONException e) {
				e.printStackTrace();
				Brasaria_Statics.LoginFail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_Error"));
				return ;
			}
			// Fills the shared user info from the whole session JSON, then overrides type,
			// password, email and login flag with local values before persisting, so the saved
			// record carries the password typed in this form.
			Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(mSessionJsonObject);
			Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);//注册设置为0
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);//设置密码
			Brasaria_Entry_Model.getInstance().userInfo.setUserEmail(mEmali);//设置邮箱
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
			Brasaria_UserInfo.save(mContext, Brasaria_Entry_Model.getInstance().userInfo);//保存userInfo
				
			// The caller receives the token plus the userInfo sub-object serialized as a JSON
			// string.
			Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),UserInfo);
		}

		// The dialog is not dismissed here, so the user can correct the fields and retry;
		// Brasaria_Statics.GetToast_Ucenter turns the server code into the shown text.
		@Override
		public void LoginFail(int tag, int code, String msg) {
			CloseLoading();
			String erroeMsg = Brasaria_Statics.GetToast_Ucenter(mContext, code);	
			Brasaria_Toast.makeText(mContext, erroeMsg, Toast.LENGTH_SHORT);
		}
		
	};
	
	/**
	 * The context argument only goes to the Dialog superclass. The style and every later resource
	 * or toast use Brasaria_Entry_Model.mActivity.
	 */
	public Brasaria_Account_TW_RegistDialog(Context context) {
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_LoginDialog", "style"));
		mContext = Brasaria_Entry_Model.mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag +"onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_account_tw_ourpalmregist", "layout"));
		// Touches outside do not close the form; the back key and the title back image are the
		// ways out, and both reopen the TW login dialog.
		this.setCanceledOnTouchOutside(false);
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(mContext, mRegist_Net_callback);
		mAccount_edit = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_editText","id"));
		mAccount_edit.requestFocus();
		mPwd_edit = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_pwd_editText","id"));
		mPwd_edit.setTypeface(Typeface.SANS_SERIF);
		mEmali_edit = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_emali_editText","id"));
		mPwdConfirm_edit = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_pwd_confirm_editText","id"));
		mPwdConfirm_edit.setTypeface(Typeface.SANS_SERIF);
		mRegist_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_btn", "id"));
		mRegist_btn.setOnClickListener(this);
		mAgreement_img = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_agreement_box", "id"));
		mAgreement_tip = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_agreement_tip", "id"));
		mAgreement_link = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_agreement_tip_ex", "id"));
		mAgreement_img.setOnClickListener(this);
		mAgreement_tip.setOnClickListener(this);
		mAgreement_link.setOnClickListener(this);
		mAgreement_img.setImageDrawable(mContext.getResources().getDrawable(isAgreement 
				?  Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable"):Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
		mBack = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_title_back", "id"));
		mBack.setOnClickListener(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is acted on only at key release. The matching down and repeat events below are
		// consumed, so the default Dialog cancel never sees them. Menu and search are swallowed in
		// every phase.
		if (event.getAction() == KeyEvent.ACTION_UP ) {
			if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
				dismiss();
				new Ourplam_Account_TW_LoginDialog(mContext).show();
				return true;
			} else if (event.getKeyCode()==KeyEvent.KEYCODE_MENU) {			
				return true;
			}else if (event.getKeyCode()==KeyEvent.KEYCODE_SEARCH) {			
				return true;
			}
		}	
		if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {			
				return true;
			} else if (event.getKeyCode()==KeyEvent.KEYCODE_MENU) {			
				return true;
			}else if (event.getKeyCode()==KeyEvent.KEYCODE_SEARCH) {			
				return true;
			}			
		}
		// All other keys, including typing into the edit texts, get normal handling.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v == mRegist_btn) {
			// The checks below run in a fixed order, and the first failing one shows its toast and
			// returns, so each click produces at most one message and no request.
			if (!isAgreement) {//不同意游戏规则
				Brasaria_Toast.makeText(mContext,mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_regist_readagreement", "string")), Toast.LENGTH_SHORT);
				return;
			}
			//注册
			mPwd = mPwd_edit.getText().toString();
			mAccount = mAccount_edit.getText().toString();
			mEmali = mEmali_edit.getText().toString();
			mConfirmPwd = mPwdConfirm_edit.getText().toString();
			
			if (Brasaria_Statics.IsNull(mAccount)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_null_username"), Toast.LENGTH_SHORT);
				return ;
			}else if(mAccount.length()<6 || mAccount.length()>18){
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_username_error"), Toast.LENGTH_SHORT);
				return ;
			}else if (Brasaria_Statics.isSpaces(mAccount)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_username_spaces"), Toast.LENGTH_SHORT);
				return ;
			}else if(!Brasaria_Statics.isAccount(mAccount)){
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_username_formaterror"), Toast.LENGTH_SHORT);
				return ;
			}else if (mAccount.length() != mAccount.getBytes().length) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);
				return;
			}else if(Brasaria_Statics.IsNull(mPwd)){
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_null_pwd"), Toast.LENGTH_SHORT);
				return ;
			}else if(mPwd.length()<6 || mPwd.length()>14){
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_pwd_error"), Toast.LENGTH_SHORT);
				return ;
			}else if(Brasaria_Statics.isNumeric(mPwd)){//不能全为数字
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_pwd_allnum"), Toast.LENGTH_SHORT);
				return ;
			}
			else if (Brasaria_Statics.isEnglish(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_pwd_allenglish"), Toast.LENGTH_SHORT);
				return ;
			}else if (Brasaria_Statics.isSpaces(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_pwd_spaces"), Toast.LENGTH_SHORT);
				return ;
			}else if(!Brasaria_Statics.isAccount(mPwd)){
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_pwd_formaterror"), Toast.LENGTH_SHORT);
				return ;
			}else if (mPwd.length() != mPwd.getBytes().length) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);
				return;
			}else if (Brasaria_Statics.IsNull(mConfirmPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_confirmpwd_error_null"), Toast.LENGTH_SHORT);
				return ;
			}else if (Brasaria_Statics.IsNull(mConfirmPwd) || !mConfirmPwd.equals(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_confirmpwd_error"), Toast.LENGTH_SHORT);
				return ;
			}else if (Brasaria_Statics.IsNull(mEmali)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_username_null_email"), Toast.LENGTH_SHORT);
				return;
			}else if (mEmali.matches("[^@]*")) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_username_emailerror"), Toast.LENGTH_SHORT);
				return;
			}
			// The spinner is shown before the request and is closed in both callback branches.
			showLoading();
			mLoginAuthority_Net.Regist("", mAccount, mPwd, mEmali);
		} else if (v == mAgreement_img || v == mAgreement_tip) {
			// Tapping the box or its tip toggles the flag and redraws the matching drawable; only
			// the register click reads the flag.
			isAgreement = !isAgreement;
			mAgreement_img.setImageDrawable(mContext.getResources().getDrawable(isAgreement
					?  Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable"):Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
		} else if (v == mAgreement_link) {
			// The page URL is the user URL from the init data with
			// Brasaria_Statics.Account_Agreement appended, shown in a full-screen webview.
			new Brasaria_Authority_Webview(mContext,android.R.style.Theme_Black_NoTitleBar_Fullscreen).show_webview(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_Agreement);
		}else if (v == mBack) {
			dismiss();
			new Ourplam_Account_TW_LoginDialog(mContext).show();
		}
	}
	
	
	private void showLoading(){
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_net_Regist_loading"), false);
	}

	private void CloseLoading(){
		Brasaria_Loading.stop_Loading();
	}
}
