package brasaria.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import brasaria.android.pay.Brasaria_Statics;

/**
 * A message with a confirm button and, unless single, a cancel button; a cancel text also shows
 * the cancel button. Empty texts take the system's OK and Cancel. Only a cancel button lets the
 * user leave it otherwise.
 */
public class Brasaria_Tip {

	public interface OnTipClickListener {
		void onClickConfirm();

		void onClickCancel();
	}

	private final AlertDialog mDialog;

	public Brasaria_Tip(Context context, boolean single, String confirmText, String cancelText, String message,
			final OnTipClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
		DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onClickConfirm();
			}
		};
		builder.setPositiveButton(label(context, confirmText, android.R.string.ok), confirm);
		if (!single || (cancelText != null && cancelText.length() > 0)) {
			DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onClickCancel();
				}
			};
			builder.setNegativeButton(label(context, cancelText, android.R.string.cancel), cancel);
		}
		mDialog = builder.create();
	}

	public void show() {
		mDialog.show();
	}

	/** The given text, or the system's label when it is empty. */
	private static CharSequence label(Context context, String text, int systemLabel) {
		return Brasaria_Statics.IsNull(text) ? context.getText(systemLabel) : text;
	}
}
