/*
 * Stand-in for the Facebook Android SDK (the members the SDK calls). One local user signs in,
 * named by the system properties facebook.user.id and facebook.user.name, or the login is cancelled
 * when facebook.login=cancel; Graph answers come from the properties facebook.friends and
 * facebook.invitable_friends ("id:name;id:name"), paged by facebook.page.size; shares are reported
 * done. Answers come on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

public final class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/** Signs the local user in at once, or cancels when facebook.login=cancel. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final boolean cancel = "cancel".equals(System.getProperty("facebook.login"));
		final AccessToken token = cancel ? null : AccessToken.signIn();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (callback == null)
				return;
			if (cancel)
				callback.onCancel();
			else
				callback.onSuccess(new LoginResult(token));
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
