/*
 * Posts form-encoded requests to the push server, at pushServerUrl from the asset brasaria.cfg
 * with the action name appended. form builds each body, and post sends it and reports whether the
 * answer was 200. Only a successful register marks the device registered on the server in
 * GCMRegistrar; unregister clears that mark whatever the server answered.
 */
package com.renveto.our.kof;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Tells the game's push server about this device: "register", "unregister" and
 * "registerWithUserId" under the address of brasaria.cfg's pushServerUrl, as form posts. Blocking:
 * call them off the main thread.
 */
public final class ServerUtilities {

	private static String serverUrl(Context context) {
		try {
			Properties cfg = new Properties();
			InputStream in = context.getAssets().open("brasaria.cfg");
			try {
				cfg.load(in);
			} finally {
				in.close();
			}
			// A missing key or an unreadable file gives "", so the URL is just the action name and
			// post fails in its catch.
			return cfg.getProperty("pushServerUrl", "");
		} catch (Exception e) {
			return "";
		}
	}

	private static boolean post(Context context, String action, String body) {
		try {
			// The action is appended as is, so the configured address must already end with
			// whatever separator goes before the action.
			HttpURLConnection c = (HttpURLConnection) new URL(serverUrl(context) + action).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Reading the code completes the exchange; any answer other than 200 counts as
			// failure.
			int code = c.getResponseCode();
			c.disconnect();
			CommonUtilities.push_log(action + " answered " + code);
			return code == 200;
		} catch (Exception e) {
			CommonUtilities.push_log(action + " failed: " + e);
			return false;
		}
	}

	private static String form(String... pairs) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
		return sb.toString();
	}

	public static void register(Context context, String regId) {
		try {
			if (post(context, "register", form("regId", regId, "deviceId", CommonUtilities.getInstance().getDevice_Id())))
				GCMRegistrar.setRegisteredOnServer(context, true);
		} catch (Exception e) {
			CommonUtilities.push_log("register failed: " + e);
		}
	}

	public static void unregister(Context context, String regId) {
		try {
			post(context, "unregister", form("regId", regId));
			GCMRegistrar.setRegisteredOnServer(context, false);
		} catch (Exception e) {
			CommonUtilities.push_log("unregister failed: " + e);
		}
	}

	public static void registerWithUserId(Context context, String regId, String userId) {
		try {
			post(context, "registerWithUserId", form("regId", regId, "userId", userId));
		} catch (Exception e) {
			CommonUtilities.push_log("registerWithUserId failed: " + e);
		}
	}
}
