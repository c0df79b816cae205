/*
 * Shows a modal dialog that, on any way out (close icon, confirm button or back key), dismisses
 * itself and runs a local logout. The logout clears the stored login state when a user ID is
 * present, then either reports failure through the supplied login callback or, when no callback
 * was given, calls the global logout-success routine. Key handling swallows back, menu and search
 * so the dialog cannot be dismissed without the logout running.
 */
package brasaria.android.DeleteAccount;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_BasePlay_DestoryReminderLoginAuthority extends Dialog implements View.OnClickListener{

	private static final String Log_Tag = "Brasaria_BasePlay_DestoryReminder  ==>";
	private Context mContext;
	private Brasaria_LoginAuthority_Net.Login_Net_callback mCallback;
	private Button mConfirmButton;
	private ImageView mCloseView;
	/**
	 * Passed as the second argument of LoginFail whenever a callback was supplied.
	 */
	private static int FailCode = 999;
	
	public Brasaria_BasePlay_DestoryReminderLoginAuthority(Context context,Brasaria_LoginAuthority_Net.Login_Net_callback callback) {
		// The constructor's context is used only to resolve the style by name; layout and view ids
		// are later resolved against Brasaria_Entry_Model.mActivity instead.
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = Brasaria_Entry_Model.mActivity;
		mCallback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag+ "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_destoryreminder", "layout"));
		// Outside taps do nothing, so the dialog only closes through the close icon, the confirm
		// button or the back key, each of which runs logoutLogic.
		setCanceledOnTouchOutside(false);
		initViews();
	}

	public void initViews(){
		
		mConfirmButton = (Button)findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_baseplay_destoryreminder_confirm", "id"));
		mCloseView   = (ImageView)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_destoryreminder_close_view", "id"));
		mConfirmButton.setOnClickListener(this);
		mCloseView.setOnClickListener(this);
	}


	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Both views lead to the same result: dismiss first, then log out.
		if(v == mCloseView){
			dismiss();
			logoutLogic();
		}else if(v == mConfirmButton){
			Logs.i(Log_Tag, "click Confirm button");
			dismiss();
			logoutLogic();
		}
		
	}
	/**
	 * 退出逻辑的处理
	 */

	private void logoutLogic(){
		// Stored state is only touched when a user ID exists; the login flag is set to 0 and saved
		// before cleanUserInfo wipes the in-memory info, so the persisted copy records the logout.
		if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);
			Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,Brasaria_Entry_Model.getInstance().userInfo);
			Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
		}
		// With a callback the caller gets LoginFail(0, FailCode, "recover"); without one the
		// global logout-success path runs instead.
		if(mCallback != null){
			mCallback.LoginFail(0, FailCode, "recover");
		}else{
			Brasaria_Statics.LogoutSuccess();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is acted on at release: logout, then dismiss. Down and multiple events for back,
		// menu and search are consumed below, so the default Dialog back handling never sees them.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				logoutLogic();
				dismiss();
				return true;
			} 
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				return true;
			} 
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
