/*
 * Stand-in for the Facebook Android SDK (the members the SDK calls). One local user signs in,
 * named by the system properties facebook.user.id and facebook.user.name, or the login is cancelled
 * when facebook.login=cancel; Graph answers come from the properties facebook.friends and
 * facebook.invitable_friends ("id:name;id:name"), paged by facebook.page.size; shares are reported
 * done. Answers come on the main thread.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
	public enum PagingDirection {
		NEXT, PREVIOUS
	}

	private final JSONObject json;
	private final GraphRequest next, previous;

	GraphResponse(JSONObject json, GraphRequest next, GraphRequest previous) {
		this.json = json;
		this.next = next;
		this.previous = previous;
	}

	public JSONObject getJSONObject() {
		return json;
	}

	/** The request of the next or previous page, or null where there is none. */
	public GraphRequest getRequestForPagedResults(PagingDirection direction) {
		return direction == PagingDirection.NEXT ? next : previous;
	}

	@Override
	public String toString() {
		return "{Response: " + json + "}";
	}
}
