/*
 * Robolectric tests of Facebook login, account binding, logout, friend lists and sharing, all
 * requested through Brasaria_Entry's spreads. setUp starts a fresh AppActivity with privacy
 * accepted, waits for the account chooser and hides it, so each test begins logged out. Tests set
 * facebook.* system properties for the login outcome and friend data they need, and tearDown
 * clears them. Results are read from AppActivity.events, the spreads the game hears, the interface
 * ids the server saw and the activities started.
 */
package brasaria.android.channels.FB;

import static brasaria.standin.Game.has;
import static brasaria.standin.Game.shown;
import static brasaria.standin.Game.spread;
import static brasaria.standin.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.channels.FB_Play.Brasaria_US_BindingAccount_Tip;
import brasaria.android.channels.TW.Brasaria_Account_TW_Account;
import brasaria.android.channels.TW.Brasaria_Account_TW_AccountDialog;
import brasaria.android.channels.TW.Brasaria_Account_TW_BingDialog;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.standin.GameServerStandIn;
import brasaria.standin.Game;
import brasaria.standin.Wait;
import org.cocos2dx.lua.AppActivity;

/** Issue 8's jobs: Facebook login, the binding prompt, logout, friends and share. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private GameServerStandIn server;
	private AppActivity game;
	private Brasaria_Entry entry;

	@Before
	public void setUp() throws Exception {
		server = Game.reset();
		com.facebook.login.LoginManager.getInstance().logOut();
		Game.privacyAccepted();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		entry = Brasaria_Entry.getInstance(game);
		// Waits for startup to show the account chooser, then hides it so it does not cover the
		// Facebook dialogs.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_Account_TW_AccountDialog);
		Brasaria_Account_TW_Account.hideDialog();
	}

	@After
	public void tearDown() {
		// System properties outlive a test, so each one these tests set is cleared here.
		for (String p : new String[] { "facebook.login", "facebook.user.id", "facebook.friends",
				"facebook.invitable_friends", "facebook.page.size" })
			System.clearProperty(p);
	}





	/** Logs in with Facebook and binds the new account, as a person does at the prompt. */
	private void loginAndBind(String name) {
		entry.Brasaria_Channel_Spreads("FbLogin");
		// A new Facebook user meets the binding prompt, and its confirm button opens the bind
		// form.
		Dialog tip = shown(Brasaria_US_BindingAccount_Tip.class);
		view(tip, "brasaria_us_bindchange_confirm").performClick();
		Dialog bind = shown(Brasaria_Account_TW_BingDialog.class);
		((EditText) view(bind, "brasaria_regist_editText")).setText(name);
		((EditText) view(bind, "brasaria_regist_pwd_editText")).setText("abc12345");
		((EditText) view(bind, "brasaria_regist_pwd_confirm_editText")).setText("abc12345");
		((EditText) view(bind, "brasaria_regist_emali_editText")).setText(name + "@mail.example");
		// Registering with a name, the password typed twice and a mail address completes the
		// Facebook login.
		view(bind, "brasaria_regist_btn").performClick();
		Wait.until(() -> has("LoginSuccess"));
	}

	@Test
	public void cancelledFacebookLoginTellsTheGame11() {
		System.setProperty("facebook.login", "cancel");
		entry.Brasaria_Channel_Spreads("FbLogin");
		// A cancelled login reports 11, and the server never sees interface 0002.
		Wait.until(() -> has("LoginFail(11)"));
		assertFalse(server.interfaceIds().contains("0002"));
	}

	@Test
	public void newFacebookUserBindsThenLogsOutAndBackInDirectly() {
		loginAndBind("fbplayer1");
		// Binding calls interfaces 0002 and 0040.
		assertTrue(server.interfaceIds().contains("0002"));
		assertTrue(server.interfaceIds().contains("0040"));
		entry.Brasaria_Logout();
		Wait.until(() -> has("LogoutSuccess"));
		AppActivity.events.clear();
		// Once bound, FbLogin logs in directly without showing the binding prompt again.
		entry.Brasaria_Channel_Spreads("FbLogin");
		Wait.until(() -> has("LoginSuccess"));
		assertFalse(ShadowDialog.getLatestDialog() instanceof Brasaria_US_BindingAccount_Tip
				&& ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void closingTheForcedBindingPromptFailsTheLogin() {
		entry.Brasaria_Channel_Spreads("FbLogin");
		Dialog tip = shown(Brasaria_US_BindingAccount_Tip.class);
		// Closing the prompt instead of binding reports LoginFail(10).
		view(tip, "brasaria_us_bindingaccount_close_btn").performClick();
		Wait.until(() -> has("LoginFail(10)"));
	}

	@Test
	public void friendListsComeWithAccountIdsAndPage() throws Exception {
		// Set before login, so the bound account belongs to Facebook id f1.
		System.setProperty("facebook.user.id", "f1");
		loginAndBind("fbfriend1");
		// Three friends, one invitable friend and two per page: page one holds f1 and f2 and has a
		// next page.
		System.setProperty("facebook.friends", "f1:Ann;f2:Bob;f3:Cid");
		System.setProperty("facebook.invitable_friends", "f9:Zed");
		System.setProperty("facebook.page.size", "2");
		entry.Brasaria_Channel_Spreads("FB_GetFriendList");
		Wait.until(() -> spread("FB_GetFriendList") != null);
		JSONObject page1 = new JSONObject(spread("FB_GetFriendList"));
		assertEquals(2, page1.getInt("count"));
		assertTrue(page1.getBoolean("next"));
		JSONArray data = page1.getJSONArray("data");
		// Only f1 has a game account, so only the first entry carries Brasaria_ID.
		assertTrue(data.getJSONObject(0).has("Brasaria_ID"));
		assertFalse(data.getJSONObject(1).has("Brasaria_ID"));
		AppActivity.events.clear();
		// The next page is reported under the FB_GetFriendList name as well, so the events were
		// cleared first to tell it from page one.
		entry.Brasaria_Channel_Spreads("FB_GetFriendList_next");
		Wait.until(() -> spread("FB_GetFriendList") != null);
		JSONObject page2 = new JSONObject(spread("FB_GetFriendList"));
		// Page two holds only f3, with a previous page and no next one.
		assertEquals("f3", page2.getJSONArray("data").getJSONObject(0).getString("id"));
		assertFalse(page2.getBoolean("next"));
		assertTrue(page2.getBoolean("previous"));
		entry.Brasaria_Channel_Spreads("FB_GetInvitableFriendList");
		Wait.until(() -> spread("FB_GetInvitableFriendList") != null);
		// One invitable friend gives a count of 1.
		assertEquals(1, new JSONObject(spread("FB_GetInvitableFriendList")).getInt("count"));
	}

	@Test
	public void sharesOfALinkAndAPhotoAreReportedAndTheActivityFinishes() throws Exception {
		entry.Brasaria_Channel_Spreads("share", "title", "text", "https://game.example/event");
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Robolectric records the started intent without launching anything, so the test builds
		// the share activity from that intent itself.
		Brasaria_FB_ShareActivity a = Robolectric.buildActivity(Brasaria_FB_ShareActivity.class, link).setup().get();
		// Even a link share is reported as PhotoShare "0", and the activity then finishes itself.
		Wait.until(() -> "0".equals(spread("PhotoShare")));
		assertTrue(a.isFinishing());

		AppActivity.events.clear();
		File png = new File(game.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(png);
		// Writes an 8 by 8 PNG into the cache so PhotoShare has a real file to share.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		entry.Brasaria_Channel_Spreads("PhotoShare", png.getAbsolutePath());
		Intent photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Brasaria_FB_ShareActivity b = Robolectric.buildActivity(Brasaria_FB_ShareActivity.class, photo).setup().get();
		Wait.until(() -> "0".equals(spread("PhotoShare")));
		assertTrue(b.isFinishing());
	}
}
