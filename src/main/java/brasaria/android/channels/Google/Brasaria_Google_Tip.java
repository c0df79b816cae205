/*
 * Shows a dialog without a title, with a message, a confirm button and an optional cancel button,
 * and reports the choice to a listener. The constructor only stores the texts and flags. onCreate
 * inflates brasaria_googlepay_tip and wires the buttons. dispatchKeyEvent swallows some keys, and
 * touches outside are disabled, so only the two buttons close the dialog.
 */
package brasaria.android.channels.Google;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Google_Tip extends Dialog {
	private OnGoogleTipClickListener mOnTipClickListener = null;
	private String mTipText;
	private String mConfirmText;
	private String mCancelText;
	private Context mContext;
	private boolean mHideCancel = false;
	public interface OnGoogleTipClickListener{
		void onClickConfirm();
		void onClickCancel();
	}

	/**
	 * hidecancel removes the cancel button. A null confirm or cancel text keeps the text from the
	 * layout.
	 */
	public Brasaria_Google_Tip(Context context, boolean hidecancel, String confirm, String cancel, String tiptext, OnGoogleTipClickListener onGoogleTipClickListener) {
		super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		mContext = context;
		mHideCancel = hidecancel;
		mConfirmText = confirm;
		mCancelText = cancel;
		mTipText = tiptext;
		mOnTipClickListener = onGoogleTipClickListener;
		// Touches outside the dialog do not close it, so the user has to answer with a button.
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_googlepay_tip", "layout"));
		Button confirm = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_google_tip_confirm_btn", "id"));
		if(mConfirmText != null){
			confirm.setText(mConfirmText);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs; the cancel button below
				// follows the same order.
				Brasaria_Google_Tip.this.dismiss();
				mOnTipClickListener.onClickConfirm();
			}
		});
		Button cancel = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_google_tip_cancel_btn", "id"));
		if(mCancelText != null){
			cancel.setText(mCancelText);
		}
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Google_Tip.this.dismiss();
				mOnTipClickListener.onClickCancel();
			}
		});
		// GONE removes the cancel button from the layout, not just from view, so confirm is the
		// only choice left.
		if (mHideCancel) {
			cancel.setVisibility(View.GONE);
		}
		TextView view = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_google_tip_msg", "id"));
		view.setText(mTipText);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
		// Returning true consumes Back, Menu and Search, so these keys neither close the dialog
		// nor reach the activity. All other keys go through normal handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
