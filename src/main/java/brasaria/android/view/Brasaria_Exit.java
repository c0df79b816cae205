/*
 * Builds an exit question once per instance, with OK and Cancel buttons; show only displays it.
 */
package brasaria.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

/** Asks whether to leave the game; yes tells the game Brasaria_ExitGame. */
public class Brasaria_Exit {
	private final AlertDialog mDialog;

	public Brasaria_Exit(Context context, int style) {
		// The message is looked up by name when the dialog is built, so brasaria_exit_message must
		// exist in the game's package by then, or getString fails.
		mDialog = new AlertDialog.Builder(context)
				.setMessage(Brasaria_GetResId.GetString(context, "brasaria_exit_message"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, OK just closes the dialog.
						if (Brasaria_Statics.mCallBackListener != null)
							Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	public void show() {
		mDialog.show();
	}
}
