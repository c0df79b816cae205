package com.renveto.our.kof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.standin.GameServerStandIn;
import brasaria.standin.Game;
import brasaria.standin.Wait;
import org.cocos2dx.lua.AppActivity;

/** Issue 7's push jobs: registration, the user binding, messages as notifications, the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private GameServerStandIn server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Game.reset();
		Game.privacyAccepted();
	}

	/** Runs what GCM handed to the app's GCMIntentService. */
	private void deliver(Intent intent) {
		// The service is created and handleIntent is called directly on the test thread, so the
		// intent is fully handled before deliver returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	@Test
	public void theFirstStartRegistersAndTheNextSeesItRegistered() {
		ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
		Intent registration = shadowOf(app).getNextStartedService();
		deliver(registration);
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(server.pushDevices.containsKey(regId));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		first.destroy();
		Robolectric.buildActivity(AppActivity.class).setup();
		// A second start queues no service, because the device already counts as registered.
		assertNull(shadowOf(app).getNextStartedService());

		final String[] token = new String[1];
		Brasaria_Entry.getInstance(first.get()).Brasaria_GetPushToken(new Brasaria_PushCallBack() {
			public void Brasaria_PushToken(String t) {
				token[0] = t;
			}
		});
		// The token is checked right after the call, so the callback has already run, returning
		// the stored registration id.
		assertEquals(regId, token[0]);
	}

	@Test
	public void theGamesUserIsBoundToTheDevice() {
		Robolectric.buildActivity(AppActivity.class).setup();
		deliver(shadowOf(app).getNextStartedService());
		String regId = GCMRegistrar.getRegistrationId(app);
		// The user id is taken from the openid field of the JSON passed in; the binding reaches
		// the server asynchronously, hence the wait.
		GoogleSDK.getInstance().registerWithUserId("{\"openid\":\"u42\"}");
		Wait.until(() -> "u42".equals(server.pushDevices.get(regId).optString("userId")));
	}

	@Test
	public void messagesBecomeNotificationsThatOpenTheGameOrTheLink() {
		Robolectric.buildActivity(AppActivity.class).setup();
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Event").putExtra("content", "Double gems today"));
		// This message has no title, and it carries noticeWay 3 with a link in wayDetail.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("content", "See the news")
				.putExtra("noticeWay", "3").putExtra("wayDetail", "https://game.example/news"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(2, shown.size());
		assertEquals("Event", shadowOf(shown.get(0)).getContentTitle().toString());
		assertEquals("Double gems today", shadowOf(shown.get(0)).getContentText().toString());
		assertEquals(AppActivity.class.getName(),
				shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// With no title in the message, the notification's title is the app name.
		assertEquals(app.getString(R.string.app_name), shadowOf(shown.get(1)).getContentTitle().toString());
		// A link in the message opens that link; without one, the notification opens AppActivity.
		assertEquals("https://game.example/news", shadowOf(shown.get(1).contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void destroyUnregistersTheMessageReceiver() {
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
		// The count is taken after setup, so the drop by exactly one shows that destroy removes
		// the receiver the start added.
		int before = shadowOf(app).getRegisteredReceivers().size();
		game.destroy();
		assertEquals(before - 1, shadowOf(app).getRegisteredReceivers().size());
	}
}
