/*
 * Stand-in for the Facebook Android SDK (the members the SDK calls). One local user signs in,
 * named by the system properties facebook.user.id and facebook.user.name, or the login is cancelled
 * when facebook.login=cancel; Graph answers come from the properties facebook.friends and
 * facebook.invitable_friends ("id:name;id:name"), paged by facebook.page.size; shares are reported
 * done. Answers come on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

/** Answers "me" and the friend lists ("…/friends", "…/invitable_friends") from the settings. */
public final class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final String graphPath;
	private Bundle parameters;
	private Callback callback;
	private int offset;

	public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		this.token = token;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
		return new GraphRequest(token, "me", null, HttpMethod.GET,
				response -> callback.onCompleted(response.getJSONObject(), response));
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void executeAsync() {
		final GraphResponse response = answer();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (callback != null)
				callback.onCompleted(response);
		});
	}

	public static void executeBatchAsync(GraphRequest... requests) {
		for (GraphRequest r : requests)
			r.executeAsync();
	}

	public static void executeBatchAsync(GraphRequestBatch batch) {
		executeBatchAsync(batch.requests);
	}

	private GraphResponse answer() {
		try {
			if (token == null)
				return new GraphResponse(null, null, null);
			if (graphPath.equals("me"))
				return new GraphResponse(new JSONObject().put("id", token.getUserId())
						.put("name", System.getProperty("facebook.user.name", "FB Player")), null, null);
			String key = graphPath.endsWith("invitable_friends") ? "facebook.invitable_friends" : "facebook.friends";
			String[] all = System.getProperty(key, "").isEmpty() ? new String[0] : System.getProperty(key).split(";");
			int size = Integer.parseInt(System.getProperty("facebook.page.size", "25"));
			JSONArray data = new JSONArray();
			for (int i = offset; i < Math.min(all.length, offset + size); i++) {
				String[] f = all[i].split(":");
				data.put(new JSONObject().put("id", f[0]).put("name", f.length > 1 ? f[1] : f[0]));
			}
			GraphRequest next = offset + size < all.length ? page(offset + size) : null;
			GraphRequest previous = offset > 0 ? page(Math.max(0, offset - size)) : null;
			return new GraphResponse(new JSONObject().put("data", data), next, previous);
		} catch (Exception e) {
			return new GraphResponse(null, null, null);
		}
	}

	private GraphRequest page(int at) {
		GraphRequest r = new GraphRequest(token, graphPath, parameters, HttpMethod.GET, null);
		r.offset = at;
		return r;
	}
}
