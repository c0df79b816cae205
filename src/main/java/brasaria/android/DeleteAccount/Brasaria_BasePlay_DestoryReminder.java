/*
 * Tells the user the account has been deleted, and ends the session whatever the user does. The
 * confirm button, close icon and a back-key release all dismiss the dialog and run logoutLogic.
 * When a user id is present, logoutLogic saves the user info with its login flag set to 0 and then
 * clears it from memory. In every case it then signals logout. Other back, menu and search key
 * events are consumed.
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

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * 注销账号重新登陆提醒对话框
 */
public class Brasaria_BasePlay_DestoryReminder extends Dialog implements View.OnClickListener{
	private static final String Log_Tag = "Brasaria_BasePlay_DestoryReminder  ==>";
	private Context mContext;
	private Button mConfirmButton;
	private ImageView mCloseView;
	
	public Brasaria_BasePlay_DestoryReminder(Context context) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		// Layout lookups use the shared activity; the context argument only resolves the dialog
		// style.
		mContext = Brasaria_Entry_Model.mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		this.setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_destoryreminder", "layout"));
		this.setCanceledOnTouchOutside(false);
		
		initViews();
	}

	public void initViews() {
		mConfirmButton = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_destoryreminder_confirm", "id"));
		mCloseView = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_destoryreminder_close_view", "id"));

		mConfirmButton.setOnClickListener(this);
		mCloseView.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v == mCloseView) {			
			dismiss();
			// Clicks dismiss before logging out, while the back key below logs out first.
			logoutLogic();
		}
		// 确认
		else if (v == mConfirmButton) {
			Logs.i(Log_Tag, "click Confirm button");
			dismiss();
			logoutLogic();
		}
	}
	
	
	private void logoutLogic(){
		// Saving comes before cleanUserInfo, so the stored record is written while the user data
		// is still present, with the login flag at 0.
		if(!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())){
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);
			Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
			Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
		}
		// Logout is signalled even when no user id was set.
		Brasaria_Statics.LogoutSuccess();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		//按键的事件
		if(event.getAction() == KeyEvent.ACTION_UP){
			//按下返回键
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){				
				logoutLogic();				
				dismiss();
				return true;
			}
			//按下菜单键
			else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}
			//按下扫描键
			else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				return true;
			}
		}
		
		//按键事件
		if(event.getAction() == KeyEvent.ACTION_DOWN ||
				event.getAction() == KeyEvent.ACTION_MULTIPLE){
			//按键返回键
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				return true;
			}
			//按下菜单键
			else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU){
				return true;
			}
			else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				return true;
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
}
