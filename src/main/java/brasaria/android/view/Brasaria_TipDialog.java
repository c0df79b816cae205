package brasaria.android.view;

import android.app.AlertDialog;
import android.content.Context;

/** A short message dialog, shown only while the game allows tip dialogs (show). */
public class Brasaria_TipDialog {
	public static boolean show = true;
	private static AlertDialog mDialog;

	public static void show_TipDialog(Context context, String message, boolean cancelable) {
		if (!show)
			return;
		Close_TipDialog();
		mDialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable).create();
		mDialog.show();
	}

	public static void Close_TipDialog() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
		mDialog = null;
	}
}
