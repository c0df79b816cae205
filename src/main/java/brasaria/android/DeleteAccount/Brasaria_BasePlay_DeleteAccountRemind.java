/*
 * First step of account deletion: a dialog that shows the deletion notice, highlights the "72" in
 * it, and offers cancel, close and confirm. Cancel, close and a back-key release only dismiss it.
 * Confirm dismisses it and opens the image-code dialog on the activity's UI thread. Other back,
 * menu and search key events are consumed without effect.
 */
package brasaria.android.DeleteAccount;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

/**
 * 注销账号提醒对话框
 */
public class Brasaria_BasePlay_DeleteAccountRemind extends Dialog implements View.OnClickListener{
	private static final String Log_Tag = "Brasaria_BasePlay_DeleteAccountRemind  ==>";
	private Context mContext;
	private Button mCancelButton,mConfirmButton;
	private ImageView mCloseView;
	private TextView mRemindText;
	
	public Brasaria_BasePlay_DeleteAccountRemind(Context context) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		// Layout and string lookups use the shared activity; the context argument only resolves
		// the dialog style.
		mContext = Brasaria_Entry_Model.mActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		this.setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_deleteaccountremind", "layout"));
		this.setCanceledOnTouchOutside(false);
		
		initViews();
	}

	public void initViews() {
		mCancelButton = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_deleteaccountremind_cancel", "id"));
		mConfirmButton = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_deleteaccountremind_confirm", "id"));
		mCloseView = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_deleteaccountremind_close_view", "id"));
		mRemindText = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_deleteaccountreminder", "id"));
        
		// The notice comes from a string resource and is coloured before the click listeners are
		// attached.
		String remindMsg = Brasaria_GetResId.GetString(mContext, "brasaria_usnew_deletaaccount_des");
		setRemindColor(remindMsg);

		mCancelButton.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		mCloseView.setOnClickListener(this);
	}

	private void setRemindColor(String remindMsg) {
		String recoverTime = "72";
		SpannableString spannableString = new SpannableString(remindMsg);
		ForegroundColorSpan fcs = new ForegroundColorSpan(
				Color.parseColor("#CB3838"));		
		// Highlights only the first "72" in the message, two characters wide; if the text has
		// none, it is shown plainly.
		int start = remindMsg.indexOf(recoverTime);
		if (start != -1) {
			spannableString.setSpan(fcs, start, start + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		mRemindText.setText(spannableString);
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v == mCancelButton || v == mCloseView) {			
			dismiss();
		}
		// 确认
		else if (v == mConfirmButton) {
			Logs.i("msg", "click delete button");
			dismiss();
			// The image-code dialog is created after this one is dismissed, posted through the
			// activity's UI thread.
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Brasaria_BasePlay_DeleteAccountImageCode   imageDc = new Brasaria_BasePlay_DeleteAccountImageCode(
							Brasaria_Entry_Model.mActivity);
					imageDc.show();	
				}
			});
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		//按键的事件
		if(event.getAction() == KeyEvent.ACTION_UP){
			//按下返回键
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				// Back on release acts like cancel: it only closes, with no callback or logout.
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
