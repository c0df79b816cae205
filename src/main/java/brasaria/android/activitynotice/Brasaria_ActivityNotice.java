package brasaria.android.activitynotice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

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
		if (mInstance == null || mInstance.mContext != context)
			mInstance = new Brasaria_ActivityNotice(context);
		return mInstance;
	}

	public void Brasaria_isNotice(final ActivityNoticeListener listener) {
		final String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_url;
		final String body;
		try {
			JSONObject req = new JSONObject();
			req.put("interfaceId", "0035");
			req.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			req.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
			req.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
			body = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(req.toString(), Brasaria_Statics.SecretKey)
					+ "&dk=" + Brasaria_Statics.SecretDK;
		} catch (Exception e) {
			listener.Brasaria_Notice(false);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean notice = false;
				try {
					String reply = new Brasaria_Go_Http(mContext).Get_HttpString(url, body, false, true,
							Brasaria_Statics.getHeader(), 0);
					JSONObject res = new JSONObject(DK_CreateSecret.DecryptByDESFromStringKey(reply, Brasaria_Statics.SecretKey));
					notice = "0".equals(res.optString("status")) && "1".equals(res.optString("isNotice"));
					mNoticeUrl = notice ? res.optString("noticeUrl") : null;
				} catch (Exception e) {
					Logs.e("info", "ActivityNotice e = " + e);
				}
				final boolean isNotice = notice;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.Brasaria_Notice(isNotice);
					}
				});
			}
		}).start();
	}

	/** The notice page, once Brasaria_isNotice found one. */
	public void Brasaria_OpenNoticeWebView() {
		if (!Brasaria_Statics.IsNull(mNoticeUrl))
			Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(mNoticeUrl, "activityNotice");
	}
}
