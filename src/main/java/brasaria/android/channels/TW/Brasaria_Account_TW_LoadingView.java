/*
 * Keeps at most one static loading dialog, which shows a user name, a spinning image and a
 * switch-user row. show_Loading dismisses any previous dialog before building a new one, and
 * stop_Loading closes it. A click on the switch-user row calls whichever callback Setuser_callback
 * registered last. Because the dialog and the callback are static, every caller shares them.
 */
package brasaria.android.channels.TW;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_TW_LoadingView {

	private static Dialog mDialog;
	/**
	 * The callback is read at click time, so one set after the dialog is shown still applies. When
	 * it is null, the row does nothing.
	 */
	private static Swittch_user_callback mSwittch_user_callback;

	public static interface Swittch_user_callback {
		public void OnClickListener();
	}

	/**
	 * Builds the dialog but does not show it.
	 */
	private static Dialog createLoadingDialog(final Context context, String username, boolean isCancelable) {
		/* 引入窗口配置 */
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(Brasaria_GetResId.GetId(context, "brasaria_account_tw_loading", "layout"), null);
		LinearLayout linearLayout = (LinearLayout) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_account_loading", "id"));
		ImageView simloadingImg = (ImageView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingimg", "id"));
		TextView tipTex = (TextView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_username", "id"));

		LinearLayout button_login_switchuser = (LinearLayout) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_swittch_user", "id"));
		button_login_switchuser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSwittch_user_callback != null)
					mSwittch_user_callback.OnClickListener();
			}
		});

		simloadingImg.startAnimation(AnimationUtils.loadAnimation(context, Brasaria_GetResId.GetId(context, "brasaria_loading_anim", "anim")));
		tipTex.setText(username);
		Dialog loadingDialog = new Dialog(context, Brasaria_GetResId.GetId(context, "brasaria_account_loading_style", "style"));

		// determine what width the dialog box
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels; // get at the width of the phone screen
		int Height = dm.heightPixels;

		Window dialogWindow = loadingDialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		// Shifts the window up by an eighth of the screen height; for example, a 1920 px height
		// gives y = -240.
		lp.y -= Height / 8; // Modify the vertical axis (unit: Pixels)
		// The width is 70% of the screen in landscape and 90% in portrait; for example, a 1080 px
		// portrait width gives 972.
		if (Brasaria_Statics.IsLANDSCAPE()) {
			lp.width = width * 7 / 10;
		} else {
			lp.width = width * 9 / 10;
		}

		dialogWindow.setAttributes(lp);
		loadingDialog.setCancelable(isCancelable);
		loadingDialog.setContentView(linearLayout, new LinearLayout.LayoutParams(lp.width, LinearLayout.LayoutParams.WRAP_CONTENT));
		return loadingDialog;
	}

	public static void Setuser_callback(Swittch_user_callback callback) {
		mSwittch_user_callback = callback;
	}

	public static void show_Loading(Context con, String UserName, boolean isCancelable) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		Logs.i("info", "username == " + UserName + ", con == " + con);
		// Any exception while building or showing is ignored, so no dialog appears and the caller
		// is not told.
		try {
			mDialog = createLoadingDialog(con, UserName, isCancelable);
			mDialog.show();
		} catch (Exception e) {
		}
	}

	public static void stop_Loading() {
		// Does nothing while the shared activity is missing or finishing, and mDialog then stays
		// set.
		if (mDialog != null && Brasaria_Entry_Model.mActivity != null && !Brasaria_Entry_Model.mActivity.isFinishing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
