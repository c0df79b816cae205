/*
 * Process-wide singleton that connects an Activity to GCM. onCreate stores the Activity, checks
 * device and manifest support, and registers a receiver for DISPLAY_MESSAGE_ACTION broadcasts. It
 * then either starts GCM registration or re-sends an existing registration ID to the server in the
 * background. registerWithUserId later links the stored ID to a user ID, and onDestroy cancels
 * pending tasks and unregisters the receiver. onCreate must run before registerWithUserId and
 * onDestroy, because both use the stored Activity.
 */
package com.renveto.our.kof;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSDK {

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static GoogleSDK google_sdk = new GoogleSDK();
    private Activity act;

	private GoogleSDK() {

	}
	
	String regId;
	/**
	 * Kept so that onDestroy can cancel a task that is still running; each task clears its own
	 * field in onPostExecute.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask, mRegisterTask2;
	public static GoogleSDK getInstance() {
		return google_sdk;
	}
	public void registerWithUserId(final String dataJson) {
		final String regId = GCMRegistrar.getRegistrationId(act);
		// An empty ID means GCM registration has not completed, and in that case this call does
		// nothing.
		if (!regId.equals(""))
		{
			final Context context = act.getApplicationContext();
			mRegisterTask2 = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// optString yields an empty string when "openid" is absent. Malformed JSON
						// skips the server call and only prints a stack trace.
						String user_id = new JSONObject(dataJson).optString("openid");
						ServerUtilities.registerWithUserId(act, regId, user_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					mRegisterTask2 = null;
				}

			};
			mRegisterTask2.execute(null, null, null);
		}
	}
	
	public void onCreate(Activity act)
	{
		this.act = act;
		// Make sure the device has the proper dependencies.
		checkNotNull("http://push.example:10000/global/index.php/gsapi/login/", "SERVER_URL");
		checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");

		GCMRegistrar.checkDevice(this.act);

		GCMRegistrar.checkManifest(this.act);

		this.act.registerReceiver(mHandleMessageReceiver, new IntentFilter(
				CommonUtilities.DISPLAY_MESSAGE_ACTION));

		final String regId = GCMRegistrar.getRegistrationId(this.act);
		// With no stored ID, registration is asynchronous and its result arrives in
		// GCMIntentService.onRegistered. With a stored ID that the server does not yet know, the
		// ID is re-sent in the background here.
		if (regId.equals("")) {
			GCMRegistrar.register(this.act, "YOUR_GCM_SENDER_ID");
		} else {
			if (GCMRegistrar.isRegisteredOnServer(this.act)) {
				CommonUtilities.push_log(act.getString(R.string.already_registered) + "\n");
			} else {
				final Context context = this.act.getApplicationContext();
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						ServerUtilities.register(context, regId);
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};
				mRegisterTask.execute(null, null, null);
			}
		}
	}

	/**
	 * Receiving push messages
	 * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Logs the EXTRA_MESSAGE value and then every extra of the broadcast; nothing else is
			// done with them.
			String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);

			// Logging received message and its extras
			CommonUtilities.push_log(newMessage + "-------jdoe\n");
			Bundle bundle = intent.getExtras();
            for (String key : bundle.keySet()) {
            	CommonUtilities.push_log("Key=" + key + ", content="
                		 + bundle.getString(key) + "\n");
            }
		}
	};
	public void onDestroy() {

		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		if (mRegisterTask2 != null) {
			mRegisterTask2.cancel(true);
		}
		// This must pair with the registerReceiver call in onCreate, because unregistering a
		// receiver that was never registered throws.
		act.unregisterReceiver(mHandleMessageReceiver);
		GCMRegistrar.onDestroy(act);
		
	}

	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException(act.getString(
					R.string.error_config, name));
		}
	}
	
    public void setDevice_Id(String device_id) {
    	
    	CommonUtilities.getInstance().setDevice_Id(device_id);
    }
}
