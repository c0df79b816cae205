package brasaria.android.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Net;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's and the game's events, sent one by one to the statistics address of the network init.
 * Events made before that address is known wait in order and go out once it is; what has not gone
 * out when the game ends is kept on the device for the next start.
 */
public class Brasaria_Statistics_Entry {
	private static final String PREFS = "brasaria_statistics";
	private static final String KEY_WAITING = "waiting";
	private static Brasaria_Statistics_Entry mInstance;

	private final List<JSONObject> mWaiting = new ArrayList<JSONObject>();
	private final HashMap<String, String> mSpecial = new HashMap<String, String>();
	private final ExecutorService mSender = Executors.newSingleThreadExecutor();
	private Context mContext;

	public static synchronized Brasaria_Statistics_Entry getInstance() {
		if (mInstance == null)
			mInstance = new Brasaria_Statistics_Entry();
		return mInstance;
	}

	/** Takes back the events a former run could not send. */
	public synchronized void initStatisticsLog(Context context) {
		mContext = context.getApplicationContext();
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			JSONArray kept = new JSONArray(prefs.getString(KEY_WAITING, "[]"));
			for (int i = 0; i < kept.length(); i++)
				mWaiting.add(kept.getJSONObject(i));
		} catch (Exception e) {
		}
		prefs.edit().remove(KEY_WAITING).apply();
	}

	/** The launch record with the device's facts; then the waiting events follow. */
	public void SendInitStatistics(String statisticsUrl) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (Brasaria_Statics.mMapPhoneInfo != null)
			map.putAll(Brasaria_Statics.mMapPhoneInfo);
		map.put("launchUUID", Brasaria_Statics.launchUUID);
		sendGameInfoLog("1", "sdk-init", map);
	}

	public synchronized void sendGameInfoLog(String eventId, String eventName, HashMap<String, ?> map) {
		JSONObject event = new JSONObject();
		try {
			event.put("eventId", eventId);
			event.put("eventName", eventName);
			event.put("eventTime", Brasaria_Statics.getTimeDate());
			JSONObject params = new JSONObject();
			if (map != null)
				for (Map.Entry<String, ?> e : map.entrySet())
					params.put(e.getKey(), e.getValue());
			event.put("params", params);
			event.put("specialAttributes", new JSONObject(mSpecial));
		} catch (Exception e) {
			return;
		}
		mWaiting.add(event);
		flush();
	}

	public synchronized void setSpecialAttributes(HashMap<String, String> map) {
		if (map != null)
			mSpecial.putAll(map);
	}

	public synchronized void cleanSpecialAttributes() {
		mSpecial.clear();
	}

	public void sendAccountRegister() {
		sendGameInfoLog("4", "account-register", new HashMap<String, Object>());
	}

	public void sendAccountLogin() {
		sendGameInfoLog("5", "account-login", new HashMap<String, Object>());
	}

	private String url() {
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		return model.netInitData == null ? null : model.netInitData.getStatistics_url();
	}

	/** Hands every waiting event to the sender once the address is known. */
	private synchronized void flush() {
		final String url = url();
		if (Brasaria_Statics.IsNull(url))
			return;
		for (final JSONObject event : mWaiting) {
			mSender.execute(new Runnable() {
				@Override
				public void run() {
					send(url, event);
				}
			});
		}
		mWaiting.clear();
	}

	private void send(String url, JSONObject event) {
		if (Brasaria_Net.post(mContext == null ? Brasaria_Entry_Model.mActivity : mContext, url, event) == null) {
			Logs.e("info", "statistics not sent: " + event.optString("eventId"));
			synchronized (this) {
				mWaiting.add(event);
			}
		}
	}

	/** Keeps the events that have not gone out for the next start. */
	public synchronized void saveCustomLogToDb() {
		if (mContext == null || mWaiting.isEmpty())
			return;
		mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_WAITING, new JSONArray(mWaiting).toString()).apply();
	}

	public void destroyStatistics() {
		saveCustomLogToDb();
	}
}
