/*
 * Repeatedly sends a heartbeat (interface 0031) with the user's token, user id and service id on
 * the main looper. startHeartbeat schedules the first beat one interval ahead; each beat posts its
 * request on a new thread and then reschedules itself. stopHeartbeat clears mRunning and removes
 * the pending beat.
 */
package brasaria.android.account;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Net;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * While a user is logged in, tells the heartbeat address of the network init that the user is
 * still playing (interface 0031), every heartbeat time (seconds) of the network init.
 */
public class Brasaria_Account_HeartBeat {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRunning;

	private final Runnable beat = new Runnable() {
		@Override
		public void run() {
			// Stops a beat that was already taken off the queue from sending or rescheduling after
			// stopHeartbeat.
			if (!mRunning)
				return;
			send();
			mHandler.postDelayed(this, intervalMs());
		}
	};

	private static long intervalMs() {
		try {
			// The network init gives the interval in seconds, with a floor of 1: "60" gives 60000
			// ms and "0" gives 1000 ms.
			return Math.max(1, Long.parseLong(Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_time().trim())) * 1000L;
		} catch (Exception e) {
			// A missing or non-numeric heartbeat time falls back to 300000 ms.
			return 300000L;
		}
	}

	public synchronized void startHeartbeat() {
		// Does nothing if a beat is already scheduled or there is no heartbeat URL, so repeated
		// calls never stack up beats.
		if (mRunning || Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_url()))
			return;
		mRunning = true;
		mHandler.postDelayed(beat, intervalMs());
	}

	public synchronized void stopHeartbeat() {
		mRunning = false;
		mHandler.removeCallbacks(beat);
	}

	private void send() {
		final String url = Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_url();
		final JSONObject req = new JSONObject();
		try {
			req.put("interfaceId", "0031");
			req.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			req.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
			req.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
		} catch (Exception e) {
			return;
		}
		// The post runs on its own thread, off the main looper; its reply is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logs.i("info", "heartbeat reply = " + Brasaria_Net.post(Brasaria_Entry_Model.mActivity, url, req));
			}
		}).start();
	}
}
