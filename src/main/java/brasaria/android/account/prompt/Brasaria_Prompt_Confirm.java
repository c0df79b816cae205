/*
 * Asks the user to confirm leaving the privacy-protocol prompt. Showing it logs a "retain_show"
 * event. The return button logs an event and dismisses only this dialog. The exit button logs an
 * event, dismisses this dialog, closes the prompt dialog held by Brasaria_Prompt_Entry and reports
 * OpenFail(1) to the callback. Back, menu and search keys are intercepted so the dialog closes
 * only through its buttons or a released back key.
 */
package brasaria.android.account.prompt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Prompt_Confirm extends Dialog implements View.OnClickListener {
	private static final String Log_Tag = "Brasaria_Prompt_Confirm  ==>";
	private Context mContext;
	private Button mButtonReturn;
	private Button mButtonQuit;
	/**
	 * Receives OpenFail(1) when the user chooses to quit.
	 */
	private Brasaria_Prompt_Entry.Prompt_Open_callback mPrompt_Open_callback;

	public Brasaria_Prompt_Confirm(Context context,Brasaria_Prompt_Entry.Prompt_Open_callback callback) {
		// The no-title dialog style is looked up by resource name at runtime, as are the layout
		// and button ids below.
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
		mPrompt_Open_callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logs.i("info", Log_Tag + "onCreate ");
		

		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_confirm_dialog", "layout"));
		
		// Touching outside cannot close the dialog, so the user must pick a button or press back.
		setCanceledOnTouchOutside(false);
		
		Locale curLocale = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		
		// Applies the user's chosen locale to the activity when it differs from the current one.
		if(Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity,curLocale)){
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		mButtonReturn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_confirm_return_button","id"));
		mButtonReturn.setOnClickListener(this);
		mButtonQuit = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_protocol_confirm_exit_button","id"));
		mButtonQuit.setOnClickListener(this);
		
		
		// Each event goes out under the "118" / "sdk-act" pair as a map of eventKey and
		// eventParams.
		HashMap log_Map = new HashMap();
		log_Map.put("eventKey", "retain_show"); // 转出事件ID
		log_Map.put("eventParams", ""); // 转出事件参数
		Logs.i("info", "sdk-act logValue =" + log_Map.toString());
		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
				"118", "sdk-act", log_Map);

	}

	@Override
	public void onClick(View v) {

		if (v == mButtonReturn) {
			
			HashMap log_Map = new HashMap();
			log_Map.put("eventKey", "retain_return"); // 转出事件ID
			log_Map.put("eventParams", ""); // 转出事件参数
			Logs.i("info", "sdk-act logValue =" + log_Map.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
					"118", "sdk-act", log_Map);

			this.dismiss();

		} else if (v == mButtonQuit) {
			
			HashMap log_Map = new HashMap();
			log_Map.put("eventKey", "exit_click"); // 转出事件ID
			log_Map.put("eventParams", ""); // 转出事件参数
			Logs.i("info", "sdk-act logValue =" + log_Map.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog(
					"118", "sdk-act", log_Map);

			// Order matters: this dialog closes first, then the underlying prompt is dismissed and
			// its reference cleared, and only then is the caller told it failed.
			this.dismiss();
			Brasaria_Prompt_Entry.getInstance().closeBrasariaPromptDialog();
			mPrompt_Open_callback.OpenFail(1);
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back dismisses only on key release; its down and repeat events are consumed so the
		// default cancel handling never runs as well.
		if (event.getAction() == KeyEvent.ACTION_UP) {

			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {

				this.dismiss();

				return true;

			} else if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {

				return true;

			} else if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {

				return true;
			}
		}

		// Menu and search are consumed in every action, so they never reach the dialog's default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {

			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {

				return true;

			} else if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {

				return true;

			} else if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {

				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

}
