/*
 * Shows the account-and-password login dialog, fills it from the first stored user record, and
 * sends the typed credentials to the login network helper. One click dispatcher handles every
 * control. Login checks the input and calls Login on the helper. The helper's callback closes the
 * loading spinner and, on success, merges the server user data into the entry model's user record,
 * saves it and reports success through Brasaria_Statics. The back arrow and the hardware back key
 * both dismiss the dialog and call Brasaria_Account_TW_Account.Login_Show.
 */
package brasaria.android.channels.TW;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Authority_Account_PullList;
import brasaria.android.account.Brasaria_Authority_Webview;
import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Ourplam_Account_TW_LoginDialog extends Dialog implements View.OnClickListener
{
	private final static String Log_Tag = "Ourplam_Account_TW_LoginDialog  ==>";
	private Context mContext;
	private ImageView 			mBack;
	private EditText 			mAccount_edit  ,mPwd_edit;
	private RelativeLayout 		mRemember_layout  , mFindpwd_layout;
	private ImageView 			mRememberBox , mPullImag;
	private Button 				mRigest_btn , mLogin_btn ;
	private String 				mAccount , mPwd ;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;
	private Brasaria_Authority_Webview mWebview;
	
	/**
	 * Starts true, so the checkbox is first drawn as on; its only other effect is whether
	 * setUserLoginFlag(1) runs after a successful login.
	 */
	private Boolean isRemember = true; //默认记住密码

	/**
	 * The style and mContext both come from Brasaria_Entry_Model.mActivity, not from the context
	 * argument, which only reaches the Dialog superclass; mActivity must already be set when the
	 * dialog is built.
	 */
	public Ourplam_Account_TW_LoginDialog(Context context)
	{
		super(context, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
				"brasaria_LoginDialog", "style"));
		mContext = Brasaria_Entry_Model.mActivity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag+"onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_account_tw_ourpalmlogin", "layout"));
		setCanceledOnTouchOutside(false);
		
		// The callback field is assigned by its initializer before the constructor body runs, so
		// it is already non-null here even though it is declared further down.
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(mContext, mLogin_Net_callback);
		// Most controls are looked up inside this container view; the back arrow below is found
		// from the dialog root instead.
		View view = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_account", "id"));
		
		mAccount_edit = (EditText) view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_editText", "id"));
		mAccount_edit.requestFocus();
		mPwd_edit = (EditText) view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_pwd_editText", "id"));
		mRigest_btn = (Button) view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_quick_btn", "id"));
		mRigest_btn.setText(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_btn_regist_string"));
		mLogin_btn = (Button) view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_btn", "id"));
		mRemember_layout = (RelativeLayout) view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_remember_layout", "id"));
		mFindpwd_layout = (RelativeLayout) view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_findpwd_layout", "id"));
		
		mRememberBox = (ImageView) view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_remember_box", "id"));
		mPullImag = (ImageView) view.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_input_pull", "id"));
		
		mBack = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_title_back", "id"));
		mWebview = new Brasaria_Authority_Webview(mContext,0);

		// Draws the box to match the starting isRemember; onClick uses the same expression when
		// the value flips, so the picture and the flag stay in step.
		mRememberBox.setImageDrawable(mContext.getResources().getDrawable(
				isRemember ? Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable") : 
					Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
			
		mRigest_btn.setOnClickListener(this);
		mLogin_btn.setOnClickListener(this);
		mRemember_layout.setOnClickListener(this);
		mFindpwd_layout.setOnClickListener(this);
		mPullImag.setOnClickListener(this);
		mBack.setOnClickListener(this);
		
		// Runs last because it writes into the edit fields found above.
		setUserinfo();
	}
	/**
	 * 获得最后一个用户信息
	 */
	private void setUserinfo(){
		// Only entry 0 of the stored list is used; what the false/true flags select is decided by
		// Brasaria_UserInfo, and an empty list leaves both fields blank.
		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(Brasaria_Entry_Model.mActivity, false,true);
		Logs.i("info", "Login mUserList.size = "+mUserList.size());
		if(mUserList != null
				&& mUserList.size() > 0){
			Brasaria_UserInfo mUserInfo = mUserList.get(0);
			mAccount_edit.setText(mUserInfo.getUserName());
			mPwd_edit.setText(mUserInfo.getUserPwd());
		}
	}
	@Override
	public void onClick(View v) 
	{
		// Branches compare view identity against the views wired in onCreate; register dismisses
		// this dialog before showing its own, so only one dialog is on screen.
		if(v == mRigest_btn)
		{
			dismiss();
			new Brasaria_Account_TW_RegistDialog(mContext).show();
		}else if(v == mLogin_btn){
			Login_onClick();
		}else if(v == mRemember_layout){
			// The box is redrawn at once, but the flag is only read later, in the login success
			// callback.
			isRemember = !isRemember;
			mRememberBox.setImageDrawable(mContext.getResources().getDrawable(
					isRemember ? Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable") : 
						Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
		}else if(v == mFindpwd_layout){//忘记密码
			showFindpwd_Web();
		}else if(v == mPullImag){//  点击下拉框 弹出对话框 
			new Brasaria_Authority_Account_PullList(mContext,
					mTouch_callback, Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style")).show();
		}else if(v == mBack){
			dismiss();
			Brasaria_Account_TW_Account.Login_Show();
		}
	}
	/**
	 * Back, search and menu are consumed on press, repeat and release, so the superclass never
	 * sees them; back only acts on release, so one press dismisses once and calls Login_Show once.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction()== KeyEvent.ACTION_UP) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){ 
				dismiss();
				Brasaria_Account_TW_Account.Login_Show();
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				return true; 
			}else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		// Swallowing the down and repeated events keeps the default Dialog back handling from
		// cancelling the dialog before the release branch runs.
		if (event.getAction()== KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){    
				return true;    
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){    
				return true; 
			}else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} 
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * 下拉框  选择账号回调
	 */
	private Brasaria_Authority_Account_PullList.PullList_Touch_callback mTouch_callback = 
			new Brasaria_Authority_Account_PullList.PullList_Touch_callback() {
		@Override
		public void onTouch(int position ,String strAccount, String strPwd) {
			Logs.i("info", "========= mTouch_callback ====");
			mAccount_edit.setText(strAccount);
			mPwd_edit.setText(strPwd);
		}
	};
	/**
	 * 显示忘记密码页面
	 */
	private void showFindpwd_Web(){
		// A length that differs from the byte count means some character takes more than one byte:
		// "ab" plus one Chinese character has length 3 but 5 UTF-8 bytes, so the toast shows and
		// no page opens.
		mAccount = mAccount_edit.getText().toString();
		//效验账号是不是含有中文
		if((mAccount.length()) != (mAccount.getBytes().length)){//含中文字符
			Brasaria_Toast.makeText(mContext, 
					Brasaria_GetResId.GetString(mContext, "brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);//用户名格式错误
			return;
		}
		
		// The account is base64 encoded and put under "uname"; the whole JSON text is then
		// URL-encoded into the jsonStr query parameter after the user URL and the find-password
		// path.
		String mEncodeName = Brasaria_Statics.base64encode(mAccount);
		JSONObject mJsonobj = new JSONObject();
		try {
			mJsonobj.put("uname", mEncodeName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + 
				Brasaria_Statics.Account_findpwd + "?jsonStr="+Uri.encode(mJsonobj.toString()));
	}
	/**
	 * 点击登录按钮
	 */
	private void Login_onClick(){

		// Both values are kept in members because the success callback later writes mPwd into the
		// saved user record.
		mPwd = mPwd_edit.getText().toString();
		mAccount = mAccount_edit.getText().toString();
		
		if(Brasaria_Statics.IsNull(mPwd) ||
				Brasaria_Statics.IsNull(mAccount) )
		{
			Brasaria_Toast.makeText(mContext, 
					Brasaria_GetResId.GetString(mContext, "brasaria_dialog_login_up_error")//账号密码不能为空!
					, Toast.LENGTH_SHORT);
			return;
		}
		//效验账号密码是不是含有中文
		if((mPwd.length() != (mPwd.getBytes().length))
				|| ((mAccount.length()) != (mAccount.getBytes().length))){//含中文字符
			Brasaria_Toast.makeText(mContext, 
					Brasaria_GetResId.GetString(mContext, "brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);//用户名或密码不能含有汉字！
			return;
		}
		// The spinner is shown before the request, and both callback branches close it.
		showLoading();
		Logs.i("info", "  mAccount = "+mAccount);
		mLoginAuthority_Net.Login(mAccount, mPwd);//登陆接口
	}
	/**
	 * 登陆回调
	 */
	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = 
			new Brasaria_LoginAuthority_Net.Login_Net_callback(){
		@Override
		public void LoginSuccess(int state, String content , JSONObject jsonTOUser) {
			CloseLoading();
			dismiss();
			Brasaria_Toast.makeText(mContext, mContext.getString(
					Brasaria_GetResId.GetId(mContext, "brasaria_net_login_success", "string")), Toast.LENGTH_SHORT);//登陆成功
			
			String jsonStr="";
			try {
				jsonStr = jsonTOUser.getJSONObject("userInfo").toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
				Brasaria_Statics.LoginFail(10, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
						"brasaria_LoginFail_Login_Error"));
				return;
			}
			
			
			// Order matters: parse the server data first, then replace the password with the typed
			// one, set the flags and user type 0, save, and only then report success with the
			// token read back from that same record.
			Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(jsonTOUser);
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
			
			if(isRemember)
				Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
			// 设置用户信息为普通用户
			Brasaria_Entry_Model.getInstance().userInfo.setUserType(0);
			Brasaria_UserInfo.save(mContext, Brasaria_Entry_Model.getInstance().userInfo);
			
			Brasaria_Statics.LoginSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), jsonStr);

			
		}

		@Override
		public void LoginFail(int state, int errorCode, String content) {
			CloseLoading();
			//登陆失败
			String tip = Brasaria_Statics.GetToast_Ucenter(mContext, errorCode);
			Brasaria_Toast.makeText(mContext, tip, Toast.LENGTH_SHORT);
		}
		
	};
	private void showLoading(){
		Brasaria_Loading.show_Loading(mContext, 
				Brasaria_GetResId.GetString(mContext, "brasaria_net_login_loading"), false);
	}
	private void CloseLoading(){
		Brasaria_Loading.stop_Loading();
	}
}
