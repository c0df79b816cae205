/*
 * Shows a countdown dialog for an account waiting to be deleted, and lets the user cancel that
 * deletion. The constructor keeps the account info JSON and a login callback. onCreate inflates
 * the layout and wires the buttons, then initTextData reads "remainingTime" and starts a
 * one-second Handler loop that decrements mRecoverTime and redraws the notice through refreshText
 * and setRemindColor. When the count reaches zero, the loop stops, this dialog closes and a
 * deletion reminder dialog opens. The recover button, close icon and back key each stop the loop
 * first, then either send the recovery request or report the failure code.
 */
package brasaria.android.DeleteAccount;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_BasePlay_DeleteAccountRecoverLoginAuthority extends Dialog implements View.OnClickListener{
	private static final String Log_Tag = "Brasaria_BasePlay_DeleteAccountRecover  ==>";
	private Context mContext;
	private Button mRecoverButton;
	private ImageView mCloseView;
	private TextView mRemindText;
	private JSONObject mDelActInfo;
	/**
	 * Bound to the looper of the thread that builds the dialog, so ticks run there. It is set to
	 * null once the countdown stops, and every exit path checks it before cancelling.
	 */
	private Handler handler = new Handler();
	/**
	 * Seconds left, parsed from "remainingTime" and decremented once per tick; zero ends the
	 * countdown.
	 */
	private int mRecoverTime;
	private Runnable mRecoverRunnable;
	/**
	 * Code given to LoginFail on every exit: close icon, back key, and both recovery outcomes.
	 */
	private static int FailCode = 999;
	private Brasaria_BasePlay_Account_Net brasaria_recoverAccount_net = null;
	private Brasaria_LoginAuthority_Net.Login_Net_callback mCallback;

	public Brasaria_BasePlay_DeleteAccountRecoverLoginAuthority(Context context, JSONObject delActInfo, Brasaria_LoginAuthority_Net.Login_Net_callback callback) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		// Layout and string lookups use the shared activity; the context argument only resolves
		// the dialog style.
		mContext = Brasaria_Entry_Model.mActivity;
		mDelActInfo = delActInfo;
		mCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		this.setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_deleteaccountrecover", "layout"));
		this.setCanceledOnTouchOutside(false);
		
		initViews();
		initTextData();
	}

	public void initViews() {
		mRecoverButton = (Button) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_deleteaccountrecover_confirm", "id"));
		mCloseView = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_deleteaccountrecover_close_view", "id"));
		mRemindText = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_baseplay_deleteaccountrecoverd", "id"));

		mRecoverButton.setOnClickListener(this);
		mCloseView.setOnClickListener(this);
	}

	public void initTextData() {
		final String remindMsg;
		
		// Without the info or its "remainingTime" key, no countdown starts and the text stays as
		// the layout set it.
		if(mDelActInfo == null || !mDelActInfo.has("remainingTime")) {
			return;
		}
		try {
			String recoverTime = mDelActInfo.getString("remainingTime");
			Logs.i("info", recoverTime);
			mRecoverTime = Integer.parseInt(recoverTime);
		} catch (JSONException e1) {
			Logs.i("info", e1.getMessage());
			return;
		}
		remindMsg = Brasaria_GetResId.GetString(mContext, "brasaria_usnew_accountrecover_des");
		// A time of zero schedules no ticks, so the dialog stays open until the user acts.
		if (mRecoverTime != 0) {
			// Countdown: tick once per second
			mRecoverRunnable = new Runnable() {
				public void run() {
					// Re-posting before the decrement keeps one tick always queued; stopping
					// depends on removeCallbacksAndMessages dropping that pending post.
					handler.postDelayed(this, 1000);
					mRecoverTime--;
					refreshText(remindMsg);
				}
			};
			// Delay zero runs the first tick at once, so the first value shown is already one less
			// than remainingTime, e.g. 5 displays 00:00:04.
			handler.postDelayed(mRecoverRunnable, 0);
		}
		Logs.i("info", timeConversion(mRecoverTime));
	}
	
	private void refreshText(final String remindMsg) {
		// The redraw goes through the activity's UI thread because setRemindColor updates views
		// and may dismiss this dialog.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				setRemindColor(remindMsg, timeConversion(mRecoverTime));
			}
		});
	}
	
	/**
	 * Splits seconds into zero-padded HH:MM:SS. For example, 3725 gives resi 125, h 1, m 2, s 5,
	 * so "01:02:05", and 59 takes the else branch for "00:00:59". Hours are not capped, so 360000
	 * gives "100:00:00".
	 */
	private String timeConversion(int recoverTime) {
		int h = 0;
		int m = 0;
		int s = 0;
		int resi = recoverTime % 3600;
		if (recoverTime >= 3600) {
			h = recoverTime / 3600;
			if (resi != 0) {
				if (resi >= 60) {
					m = resi / 60;
					if (resi % 60 != 0) {
						s = resi % 60;
					}
				} else {
					s = resi;
				}
			}
		} else {
			m = recoverTime / 60;
			if (recoverTime % 60 != 0) {
				s = recoverTime % 60;
			}
		}
		String hString, mString, sString;
		hString = h < 10 ? "0" + h : h + "";
		mString = m < 10 ? "0" + m : m + "";
		sString = s < 10 ? "0" + s : s + "";
		
		return hString+":"+mString+":"+sString;
	}

	private void setRemindColor(String remindMsg, String recoverTime) {
		SpannableStringBuilder spannableString = new SpannableStringBuilder(
				remindMsg);
		ForegroundColorSpan fcs = new ForegroundColorSpan(
				Color.parseColor("#CB3838"));
		// Only the first "XX:XX:XX" placeholder is replaced; if the message lacks it, the text is
		// shown unchanged and uncoloured.
		int start = remindMsg.indexOf("XX:XX:XX");
		if (start != -1) {
			spannableString.replace(start, start + 8, recoverTime);
			// The eight-character span matches the formatted time while hours stay below 100.
			spannableString.setSpan(fcs, start, start + 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		mRemindText.setText(spannableString);
		// Checked after the text is set, so the final 00:00:00 is drawn before the dialog closes.
		if(mRecoverTime == 0) {
			if(handler!=null){
				// Stop ticking before dismissing so no further refresh reaches the closed dialog.
				// A null handler tells the click and back-key paths there is nothing left to cancel.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			dismiss();
			//关闭倒计时对话框，弹出账号已删除提醒框
			Brasaria_BasePlay_DestoryReminderLoginAuthority destoryReminder  = new Brasaria_BasePlay_DestoryReminderLoginAuthority(Brasaria_Entry_Model.mActivity, mCallback);
			destoryReminder.show();
		}
	}
    
	private void recoverFailed(){
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_usnew_accountrecover_msgfailed"),
						Toast.LENGTH_LONG);
			}
		});
	}
	
	private void recoverSuccessful(){
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			public void run() {							
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,"brasaria_usnew_accountrecover_msgSuc"),
						Toast.LENGTH_LONG);
			}	
		});
	}
	
	/**
	 * Builds the recovery request from the shared init data and the current user id. Its callbacks
	 * can arrive after this dialog has already been dismissed.
	 */
	private void recoverAccountReq(){
		brasaria_recoverAccount_net = new Brasaria_BasePlay_Account_Net(Brasaria_Entry_Model.mActivity,
				new Brasaria_BasePlay_Account_Net.US_Login_Net_callback() {

					@Override
					public void LoginFail(int flag, int code, String msg) {
						Logs.i("info", "msg:" + msg);
						recoverFailed();
						
						// Whether recovery fails or succeeds, the caller's login callback receives
						// LoginFail with FailCode and "recover"; with no callback, logout is
						// signalled instead.
						if (mCallback != null) {
							mCallback.LoginFail(0, FailCode,"recover");
						} else {
							Brasaria_Statics.LogoutSuccess();
						}
					}

					@Override
					public void LoginSuccess(int flag, String token, JSONObject userinfo) {
						Logs.i("info",
								"userinfo:" + userinfo.toString());
						// Only a reply carrying "isCancelDelSuc" counts as recovered. Any other
						// success reply produces no toast, no spread event and no callback.
						if(userinfo.has("isCancelDelSuc")) {
							recoverSuccessful();
							try {
								//返回成功回调
								JSONObject params = new JSONObject();
								params.put("status", "1");
								params.put("desc", "恢复账号成功");
								params.put("reset", "1000");	
								
								params.put("id", Brasaria_Entry_Model.getInstance().userInfo.getUserID());																		
								// Passes the "resumeAccountCallBack" event and the JSON built
								// above to the host through the spreads callback.
								Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("resumeAccountCallBack",params.toString());
							} catch (JSONException e) {
							}
							
							if (mCallback != null) {
								mCallback.LoginFail(0, FailCode,"recover");
							} else {
								Brasaria_Statics.LogoutSuccess();
							}
						}
					}
     
				});

		brasaria_recoverAccount_net.RequestAccountRecover(
				Brasaria_Entry_Model.getInstance().localInitData.serviceId,
				Brasaria_Entry_Model.getInstance().localInitData.channelId,
				Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId,
				Brasaria_Entry_Model.getInstance().localInitData.localeId,
				Brasaria_Entry_Model.getInstance().userInfo.getUserID());
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Closing cancels the countdown first, so no later tick can dismiss again or open the
		// deletion reminder.
		if (v == mCloseView) {	
			if(handler!=null){
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}

			if (mCallback != null) {
				mCallback.LoginFail(0, FailCode,"recover");
			} else {
				Brasaria_Statics.LogoutSuccess();
			}
			
			dismiss();
		}           
		// 确认
		else if (v == mRecoverButton) {
			if(handler!=null){
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			Logs.i("msg", "click recover button");
			// The request starts before dismiss; its result is reported only through the toasts
			// and callbacks above.
			recoverAccountReq();
			dismiss();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		//按键的事件
		if(event.getAction() == KeyEvent.ACTION_UP){
			//按下返回键
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				// A back-key release does the same as the close icon.
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
					handler = null;
				}
				if (mCallback != null) {
					mCallback.LoginFail(0, FailCode,"recover");
				} else {
					Brasaria_Statics.LogoutSuccess();
				}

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
