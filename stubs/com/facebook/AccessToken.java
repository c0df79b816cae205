/*
 * Stand-in for the Facebook Android SDK (the members the SDK calls). One local user signs in,
 * named by the system properties facebook.user.id and facebook.user.name, or the login is cancelled
 * when facebook.login=cancel; Graph answers come from the properties facebook.friends and
 * facebook.invitable_friends ("id:name;id:name"), paged by facebook.page.size; shares are reported
 * done. Answers come on the main thread.
 */
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {
	private static AccessToken current;
	private final String userId;
	private final String token;

	AccessToken(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public Set<String> getPermissions() {
		return Collections.singleton("public_profile");
	}

	/** The local user of the settings, signed in. */
	public static AccessToken signIn() {
		AccessToken t = new AccessToken(System.getProperty("facebook.user.id", "100001"),
				"fbtoken-" + System.getProperty("facebook.user.id", "100001"));
		current = t;
		Profile.setCurrentProfile(new Profile(System.getProperty("facebook.user.name", "FB Player")));
		return t;
	}
}
