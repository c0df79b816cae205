/*
 * Stand-in for the GCM client library's registrar (com.google.android.gcm). Registration ids are
 * made on the device and handed to the app's GCMIntentService, as the GCM service would send them.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "com.google.android.gcm";
	private static final String REG_ID = "regId";
	private static final String ON_SERVER = "onServer";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The device can use GCM: nothing to check here. */
	public static void checkDevice(Context context) {
	}

	/** The manifest declares what GCM needs: nothing to check here. */
	public static void checkManifest(Context context) {
	}

	/** The registration id of this device, or "". */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(REG_ID, "");
	}

	/** Makes this device's registration id and delivers it to the app's GCMIntentService. */
	public static void register(Context context, String... senderIds) {
		String regId = "APA91-" + UUID.randomUUID();
		prefs(context).edit().putString(REG_ID, regId).putBoolean(ON_SERVER, false).apply();
		context.startService(new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
				.setClassName(context, context.getPackageName() + ".GCMIntentService").putExtra("registration_id", regId));
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(ON_SERVER, flag).apply();
	}

	public static void onDestroy(Context context) {
	}
}
