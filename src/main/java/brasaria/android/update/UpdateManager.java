package brasaria.android.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Net;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * The update check after the network init (interface 0034 at the user service). While it runs, a
 * login the game asks for waits (Brasaria_IsUpdate) and runs when the check is done. An update
 * shows a dialog: update opens its address; a forced update declined tells the game to exit, an
 * optional one declined goes on.
 */
public class UpdateManager {

	public interface UpdateCallback {
		void exit();
	}

	private final Context mContext;
	private final UpdateCallback mCallback;
	private AlertDialog mDialog;

	public UpdateManager(Context context, UpdateCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void checkUpdate(String url) {
		Brasaria_Statics.Brasaria_IsUpdate = true;
		JSONObject req = new JSONObject();
		try {
			req.put("interfaceId", "0034");
			req.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
			req.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
			req.put("gameVersion", Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion());
		} catch (Exception e) {
			Logs.e("info", "checkUpdate e = " + e);
		}
		Brasaria_Net.postAsync(mContext, url, req, new Brasaria_Net.Answer() {
			@Override
			public void onAnswer(JSONObject answer) {
				if (answer != null && "0".equals(answer.optString("status")) && "1".equals(answer.optString("update")))
					showUpdate(answer.optString("url"), answer.optString("desc"), "1".equals(answer.optString("force")));
				else
					done();
			}
		});
	}

	private void showUpdate(final String url, String desc, final boolean force) {
		mDialog = new AlertDialog.Builder(mContext).setMessage(desc).setCancelable(false)
				.setPositiveButton(Brasaria_GetResId.GetString(mContext, "brasaria_update_now"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						if (force)
							mCallback.exit();
						else
							done();
					}
				})
				.setNegativeButton(Brasaria_GetResId.GetString(mContext, force ? "brasaria_update_exit" : "brasaria_update_later"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (force)
									mCallback.exit();
								else
									done();
							}
						})
				.create();
		mDialog.show();
	}

	/** The check is over: a login that waited for it runs now. */
	private void done() {
		Brasaria_Statics.Brasaria_IsUpdate = false;
		if (Brasaria_Statics.Brasaria_IsUpdate_Login) {
			Brasaria_Statics.Brasaria_IsUpdate_Login = false;
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Login();
		}
	}

	public void onDestroy() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}
}
