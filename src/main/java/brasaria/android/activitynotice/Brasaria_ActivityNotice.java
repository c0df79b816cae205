/*
 * Asks the user service whether the game has an activity notice and remembers the page address for
 * Brasaria_OpenNoticeWebView. The instance is one per context: a call with a different context
 * replaces it and drops any remembered address.
 */
package brasaria.android.activitynotice;

import android.content.Context;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Net;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.logs.Logs;

/**
 * The game's activity notice (interface 0035 at the user service): whether there is one, and its
 * page in a web dialog.
 */
public class Brasaria_ActivityNotice {

	public interface ActivityNoticeListener {
		void Brasaria_Notice(boolean isNotice);
	}

	private static Brasaria_ActivityNotice mInstance;
	private final Context mContext;
	private String mNoticeUrl;

	private Brasaria_ActivityNotice(Context context) {
		mContext = context;
	}

	public static synchronized Brasaria_ActivityNotice getInstance(Context context) {
		// Contexts are compared by identity, not by equals.
		if (mInstance == null || mInstance.mContext != context)
			mInstance = new Brasaria_ActivityNotice(context);
		return mInstance;
	}

	public void Brasaria_isNotice(final ActivityNoticeListener listener) {
		JSONObject req = new JSONObject();
		try {
			req.put("interfaceId", "0035");
			req.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			req.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
			req.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
		} catch (Exception e) {
			// Only logged; the request is still posted and may lack fields.
			Logs.e("info", "ActivityNotice e = " + e);
		}
		// The endpoint is the network init's user URL with Account_url appended.
		Brasaria_Net.postAsync(mContext, Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_url,
				req, new Brasaria_Net.Answer() {
					@Override
					public void onAnswer(JSONObject res) {
						// True only for a non-null reply with status "0" and isNotice "1";
						// isNotice "0" or a failed request gives false.
						boolean notice = res != null && "0".equals(res.optString("status")) && "1".equals(res.optString("isNotice"));
						// A check that finds no notice clears an earlier address, so opening the
						// page afterwards does nothing.
						mNoticeUrl = notice ? res.optString("noticeUrl") : null;
						listener.Brasaria_Notice(notice);
					}
				});
	}

	/** The notice page, once Brasaria_isNotice found one. */
	public void Brasaria_OpenNoticeWebView() {
		// Does nothing until a check has found a notice.
		if (!Brasaria_Statics.IsNull(mNoticeUrl))
			Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(mNoticeUrl, "activityNotice");
	}
}
