/*
 * Holds at most one analytics channel, created by reflection from a fixed class name in init and
 * then initialised. Every later method forwards to it and does nothing while it is null. The
 * lifecycle methods pass the activity's events through unchanged.
 */
package brasaria.android.analytics;

import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.tools.android.logs.Logs;

/**
 * Like Brasaria_Channels_Manage, for an analytics channel (Firebase, Adjust, AppsFlyer) that the
 * game may ship: it is loaded by name at init, and every call does nothing while none is there.
 * An analytics channel takes an event as Channel_Spreads("sendAnalyticsInfoLog", eventKey, params).
 */
public class Brasaria_Analytics_Channels_Manage {
	/**
	 * Must name a Brasaria_Base_Charging subclass with a public no-argument constructor; otherwise
	 * init leaves no channel.
	 */
	private static final String CLASS_NAME = "brasaria.android.channels.Analytics.Brasaria_Analytics_Charging";
	private static Brasaria_Analytics_Channels_Manage mInstance;
	private Brasaria_Base_Charging mCharging_Base;

	public static synchronized Brasaria_Analytics_Channels_Manage getInstance() {
		if (mInstance == null)
			mInstance = new Brasaria_Analytics_Channels_Manage();
		return mInstance;
	}

	public void init() {
		try {
			mCharging_Base = (Brasaria_Base_Charging) Class.forName(CLASS_NAME).newInstance();
			mCharging_Base.Init();
		} catch (Exception e) {
			Logs.i("info", "Brasaria_Analytics_Channels_Manage no analytics channel: " + e);
			mCharging_Base = null;
		}
	}

	/**
	 * Typed as Object, and null when there is no channel.
	 */
	public Object getCharging_Base() {
		return mCharging_Base;
	}

	public String Channel_Spreads(String... args) {
		// Null when there is no channel; otherwise whatever the channel returns.
		return mCharging_Base == null ? null : mCharging_Base.Channel_Spreads(args);
	}

	public void Brasaria_SendAnalyticsInfoLog(String type, String eventKey, HashMap<String, Object> map) {
		if (mCharging_Base != null)
			mCharging_Base.Channel_Spreads(map, "sendAnalyticsInfoLog", type, eventKey);
	}

	public void onRestart() {
		if (mCharging_Base != null)
			mCharging_Base.onRestart();
	}

	public void onResume() {
		if (mCharging_Base != null)
			mCharging_Base.onResume();
	}

	public void onStart() {
		if (mCharging_Base != null)
			mCharging_Base.onStart();
	}

	public void onStop() {
		if (mCharging_Base != null)
			mCharging_Base.onStop();
	}

	public void onPause() {
		if (mCharging_Base != null)
			mCharging_Base.onPause();
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (mCharging_Base != null)
			mCharging_Base.onActivityResultBrasariaPay(requestCode, resultCode, data);
	}

	public void onNewIntent(Intent intent) {
		if (mCharging_Base != null)
			mCharging_Base.onNewIntent(intent);
	}

	public void Destroyed() {
		if (mCharging_Base != null)
			mCharging_Base.Destroyed();
	}

	public void ConfigurationChanged(Configuration newConfig) {
		if (mCharging_Base != null)
			mCharging_Base.onConfigurationChanged(newConfig);
	}
}
