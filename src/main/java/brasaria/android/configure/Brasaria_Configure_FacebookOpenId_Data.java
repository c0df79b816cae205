package brasaria.android.configure;

import org.json.JSONObject;

/** The Facebook part of function.json: when binding ends, whether to show it, how often to remind. */
public class Brasaria_Configure_FacebookOpenId_Data {
	private final String closeTime;
	private final String bindShow;
	private final String notifyBindOther;
	private final int notifyIntervalDays;

	public Brasaria_Configure_FacebookOpenId_Data(JSONObject facebook_open_id) {
		closeTime = facebook_open_id.optString("close_time", "");
		bindShow = facebook_open_id.optString("bind_show", "0");
		notifyBindOther = facebook_open_id.optString("notify_bind_other", "0");
		notifyIntervalDays = facebook_open_id.optInt("notify_interval_days", 7);
	}

	/** "yyyy-MM-dd HH:mm:ss", or "" when there is none. */
	public String getCloseTime() {
		return closeTime;
	}

	public String getBindShow() {
		return bindShow;
	}

	public String getNotifyBindOther() {
		return notifyBindOther;
	}

	public int getNotifyIntervalDays() {
		return notifyIntervalDays;
	}
}
