/*
 * Stand-in for the Facebook Android SDK (the members the SDK calls). One local user signs in,
 * named by the system properties facebook.user.id and facebook.user.name, or the login is cancelled
 * when facebook.login=cancel; Graph answers come from the properties facebook.friends and
 * facebook.invitable_friends ("id:name;id:name"), paged by facebook.page.size; shares are reported
 * done. Answers come on the main thread.
 */
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
	/** Posts the content as the signed-in user: reported done. */
	public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Sharer.Result()));
	}
}
