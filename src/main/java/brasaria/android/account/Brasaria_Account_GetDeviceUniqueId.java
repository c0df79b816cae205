/*
 * Gets the device's unique id. A value already kept in private shared preferences is answered at
 * once. Otherwise a request is built from the device's MAC, Android id and new udid and sent
 * through net_execute, and Response stores a good reply and hands it on. The callback waits in a
 * field between the two calls, so one instance serves one request at a time.
 */
package brasaria.android.account;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.net.Brasaria_Account_BaseNet;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/**
 * The device's unique id (interface 0030): the user service gives it once from the device's
 * facts, and it is kept on the device.
 */
public class Brasaria_Account_GetDeviceUniqueId extends Brasaria_Account_BaseNet {
	/**
	 * Reads and writes both use this file name and KEY, so changing either one makes ids stored
	 * earlier unreadable.
	 */
	private static final String PREFS = "brasaria_device";
	private static final String KEY = "deviceUniqueId";

	public interface Account_GetDeviceUniqueId_Callback {
		void GetDeviceUniqueIdFail();

		void GetDeviceUniqueId(String id);
	}

	private Account_GetDeviceUniqueId_Callback mIdCallback;

	public Brasaria_Account_GetDeviceUniqueId(Context context) {
		super(context, null);
	}

	/**
	 * Uses the activity held by Brasaria_Entry_Model as the context, so it must be set before this
	 * is called.
	 */
	public static String ReadDeviceUniqueId() {
		return ReadDeviceUniqueId(Brasaria_Entry_Model.mActivity);
	}

	public static String ReadDeviceUniqueId(Context context) {
		// Returns null when no id has been stored yet.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
	}

	public void GetDeviceUniqueId() {
		GetDeviceUniqueId(null);
	}

	/** Answers at once with a kept id, else asks the user service. */
	public void GetDeviceUniqueId(Account_GetDeviceUniqueId_Callback callback) {
		// Set before any early return so that Response can still reach the caller after the
		// network round trip.
		mIdCallback = callback;
		String id = ReadDeviceUniqueId(mContext);
		if (!Brasaria_Statics.IsNull(id)) {
			if (callback != null)
				callback.GetDeviceUniqueId(id);
			return;
		}
		// Without a URL the caller is told of failure at once and no request is sent.
		if (!IsUrl()) {
			if (callback != null)
				callback.GetDeviceUniqueIdFail();
			return;
		}
		JSONObject req = new JSONObject();
		try {
			req.put("interfaceId", "0030");
			req.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
			req.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
			req.put("deviceMac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));
			req.put("androidId", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_AndroidID));
			req.put("newUdid", Brasaria_Statics.getNewUdId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net_execute(req.toString());
	}

	@Override
	protected boolean Response(String jsonStr) {
		String id = null;
		try {
			JSONObject res = new JSONObject(jsonStr);
			// Only status "0" together with reset "1000" counts as success; a reply such as
			// {"status":"0","reset":"1001"}, a missing key or text that is not JSON leaves id
			// null.
			if ("0".equals(res.getString("status")) && "1000".equals(res.getString("reset")))
				id = res.getString("deviceUniqueId");
		} catch (Exception e) {
		}
		if (Brasaria_Statics.IsNull(id)) {
			if (mIdCallback != null)
				mIdCallback.GetDeviceUniqueIdFail();
			return false;
		}
		SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		// apply writes to disk in the background, but later reads through ReadDeviceUniqueId
		// already see the new value in memory.
		editor.putString(KEY, id).apply();
		if (mIdCallback != null)
			mIdCallback.GetDeviceUniqueId(id);
		return true;
	}
}
