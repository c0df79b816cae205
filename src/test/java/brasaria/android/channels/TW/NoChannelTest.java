/*
 * Declines the privacy protocol during setup, so init never reports success and no channel is
 * loaded. It then checks that the account calls still answer the game through the SDK's own login
 * path.
 */
package brasaria.android.channels.TW;

import static brasaria.standin.Game.has;
import static brasaria.standin.Game.shown;
import static brasaria.standin.Game.view;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import brasaria.android.account.prompt.Brasaria_Prompt_Confirm;
import brasaria.android.account.prompt.Brasaria_Prompt_Open;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.standin.Game;
import brasaria.standin.Wait;
import org.cocos2dx.lua.AppActivity;

/**
 * Issue 9's account jobs without a channel, as when the player declined the privacy protocol: the
 * channel is never loaded. Its own sandbox (the config), so no other test's channel is loaded here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "brasaria.android.channels.TW")
public class NoChannelTest {
	private Brasaria_Entry entry;

	@Before
	public void setUp() throws Exception {
		Game.reset();
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		entry = Brasaria_Entry.getInstance(game);
		Dialog open = shown(Brasaria_Prompt_Open.class);
		// Back on the open prompt brings up the confirm dialog. Its exit button declines, which
		// the game hears as OpenPrivacyProtocol with 2 and without InitSuccess.
		open.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		view(shown(Brasaria_Prompt_Confirm.class), "brasaria_protocol_confirm_exit_button").performClick();
		Wait.until(() -> AppActivity.events.contains("Spreads(OpenPrivacyProtocol, 2)"));
		assertFalse(AppActivity.events.contains("InitSuccess()"));
	}

	@Test
	public void switchShowsTheChooserAndItsLoginReachesTheGame() {
		entry.Brasaria_SwitchAccount();
		// Switching account still shows the chooser, and a guest login from it must reach the
		// game.
		Game.guestLogin();
	}

	@Test
	public void loginWithGivenCredentialsAnswersTheGame() {
		entry.Brasaria_Login_SupportPreApi("nobody01", "abc12345");
		// An unknown account answers LoginFail(1002). Afterwards IsExecute is false and the login
		// flag marks the SDK's own login.
		Wait.until(() -> has("LoginFail(1002)"));
		assertFalse(Brasaria_Statics.IsExecute);
		assertTrue(Brasaria_Entry.LoginFlag == Brasaria_Entry.LOGINFLAG_BRASARIA);
	}
}
