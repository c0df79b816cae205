/*
 * Robolectric tests of the privacy protocol prompt that comes before initialization. start builds
 * a fresh AppActivity after Game.reset. On a first start, Brasaria_Prompt_Open holds back
 * InitSuccess until the player agrees, and the outcome reaches the game as the OpenPrivacyProtocol
 * spread with 0, 1 or 2. The last test opens the prompt on request and drives its web page: the
 * URL it loads, the opbridge URLs through which the page has the SDK encrypt or decode data, and
 * the fallback page after a load error.
 */
package brasaria.android.account.prompt;

import static brasaria.standin.Game.shown;
import static brasaria.standin.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.channels.TW.Brasaria_Account_TW_Account;
import brasaria.android.channels.TW.Brasaria_Account_TW_AccountDialog;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.standin.GameServerStandIn;
import brasaria.standin.Game;
import brasaria.standin.Wait;
import brasaria.tools.android.secret.DK_CreateSecret;
import org.cocos2dx.lua.AppActivity;

/** Issue 4's privacy jobs: the protocol at the first start, on request, its page and bridge. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
	private GameServerStandIn server;
	private AppActivity game;

	@Before
	public void setUp() throws Exception {
		// privacyAccepted is not called here, so every start shows the prompt unless a test
		// accepts first.
		server = Game.reset();
	}

	private void start() {
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
	}



	private void back(Dialog d) {
		// Sends both halves of a back press, down then up, as a hardware key does.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void firstStartAsksAndAgreeingLetsInitGoOnOnceForThisVersion() {
		start();
		Dialog open = shown(Brasaria_Prompt_Open.class);
		assertFalse(AppActivity.events.contains("InitSuccess()"));
		view(open, "brasaria_protocol_show_agree_button").performClick();
		Wait.until(() -> AppActivity.events.contains("InitSuccess()"));
		// Agreeing reports 0.
		assertTrue(AppActivity.events.contains("Spreads(OpenPrivacyProtocol, 0)"));
		// Acceptance is stored in the default shared preferences as flag "1" with the accepted
		// version "1.0"; the next start compares against these.
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(game).getString("Our_Overseas_PromptFlag", ""));
		assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(game).getString("Our_Overseas_PromptUpdateVer", ""));
		// the next start with the same version does not ask
		Brasaria_Account_TW_Account.hideDialog();
		AppActivity.events.clear();
		// With the stored version matching, the second start goes straight to the account chooser
		// and reports 1.
		start();
		shown(Brasaria_Account_TW_AccountDialog.class);
		assertTrue(AppActivity.events.contains("Spreads(OpenPrivacyProtocol, 1)"));
	}

	@Test
	public void refusingAsksAgainAndExitEndsWith2() {
		start();
		Dialog open = shown(Brasaria_Prompt_Open.class);
		// Back on the prompt opens the confirmation instead of closing the prompt.
		back(open);
		Dialog confirm = shown(Brasaria_Prompt_Confirm.class);
		// Returning closes only the confirmation and leaves the prompt up.
		view(confirm, "brasaria_protocol_confirm_return_button").performClick();
		assertFalse(confirm.isShowing());
		assertTrue(open.isShowing());
		back(open);
		confirm = shown(Brasaria_Prompt_Confirm.class);
		// Exit reports 2 and closes the prompt, and initialization never succeeds.
		view(confirm, "brasaria_protocol_confirm_exit_button").performClick();
		Wait.until(() -> AppActivity.events.contains("Spreads(OpenPrivacyProtocol, 2)"));
		assertFalse(open.isShowing());
		assertFalse(AppActivity.events.contains("InitSuccess()"));
	}

	@Test
	public void onRequestThePrivacyPageAnswersItsBridgeAndShowsTheErrorPage() throws Exception {
		Game.privacyAccepted();
		start();
		shown(Brasaria_Account_TW_AccountDialog.class);
		Brasaria_Entry.getInstance(game).Brasaria_OpenPrivacyProtocol();
		Dialog open = shown(Brasaria_Prompt_Open.class);
		TextView privacy = (TextView) view(open, "brasaria_protocol_show_dialog_privacy_view");
		Spanned text = (Spanned) privacy.getText();
		// Taps the first clickable span in the privacy text, which opens the protocol page.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(privacy);
		Dialog page = shown(Brasaria_Prompt_Webview.class);
		// The WebView is the first child of the first child of the dialog's content view.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(server.baseUrl() + "/protocol.html", shadowOf(web).getLastLoadedUrl());

		// A bridge call is JSON with handler, data and callbackId, Base64-encoded without line
		// breaks and placed after the # of an opbridge URL.
		String call = Base64.encodeToString(new JSONObject().put("handler", "invokeSdkEncryptData").put("data", "hello")
				.put("callbackId", "c1").toString().getBytes("UTF-8"), Base64.NO_WRAP);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "opbridge://sdk1/#" + call);
		String js = shadowOf(web).getLastLoadedUrl();
		// The SDK answers by loading a JavaScript call whose argument, between the first ( and the
		// last ), is JSON carrying the same callbackId.
		JSONObject answer = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
		assertEquals("c1", answer.getString("callbackId"));
		// invokeSdkEncryptData returns the data as DES hex under PUBLIC_KEY, so decrypting it
		// gives back "hello".
		assertEquals("hello", DK_CreateSecret.DecryptByDESFromStringKey(answer.getString("data"), GameServerStandIn.PUBLIC_KEY));

		web.loadUrl(server.baseUrl() + "/protocol.html");
		String secret = DK_CreateSecret.EncryptByDESFromStringKey("page data", GameServerStandIn.PUBLIC_KEY);
		call = Base64.encodeToString(new JSONObject().put("handler", "invokeSdkDecodeData").put("data", secret)
				.put("callbackId", "c2").toString().getBytes("UTF-8"), Base64.NO_WRAP);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "opbridge://sdk1/#" + call);
		js = shadowOf(web).getLastLoadedUrl();
		// invokeSdkDecodeData works the other way: data encrypted under PUBLIC_KEY comes back as
		// plain text.
		assertEquals("page data", new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getString("data"));

		// A load error on the protocol page replaces it with the error page bundled in the assets.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", server.baseUrl() + "/protocol.html");
		assertEquals("file:///android_asset/html/error.html", shadowOf(web).getLastLoadedUrl());

		// Agreeing on a prompt opened on request also reports 0.
		view(open, "brasaria_protocol_show_agree_button").performClick();
		Wait.until(() -> AppActivity.events.contains("Spreads(OpenPrivacyProtocol, 0)"));
	}
}
