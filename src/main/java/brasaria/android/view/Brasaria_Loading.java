/*
 * Keeps one static ProgressDialog. Showing replaces any dialog already up, and stopping closes it.
 * Both run on the main thread.
 */
package brasaria.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The one busy dialog of the SDK; both calls may come from any thread. */
@SuppressWarnings("deprecation")
public class Brasaria_Loading {
	private static ProgressDialog mDialog;
	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	private static void onMain(Runnable r) {
		// On the main thread the work runs at once; from any other thread it is posted and runs
		// later.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			mHandler.post(r);
	}

	public static void show_Loading(final Context context, final String msg, final boolean cancelable) {
		onMain(new Runnable() {
			@Override
			public void run() {
				// Closing first means a second show never leaves an earlier dialog on screen
				// without a reference.
				dismiss();
				mDialog = new ProgressDialog(context);
				mDialog.setMessage(msg);
				mDialog.setCancelable(cancelable);
				// Touching outside never cancels, even when back may.
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
		});
	}

	public static void stop_Loading() {
		onMain(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	private static void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			// A failing dismiss is ignored, and the field is still cleared.
			try {
				mDialog.dismiss();
			} catch (Exception e) {
			}
		}
		mDialog = null;
	}
}
