/*
 * Robolectric tests that drive account deletion through the dialogs a player sees, against the
 * server object returned by Game.reset. Each test starts a fresh AppActivity with the privacy
 * protocol accepted and Facebook logged out. It then logs in as a guest, by name or through
 * Facebook, deletes through delete, and logs in again. The server's deletionSeconds decides
 * whether that login meets the recover dialog with its countdown or the deleted notice. Results
 * are read from the spreads the game hears, from AppActivity.events and from the latest toast.
 */
package brasaria.android.DeleteAccount;

import static brasaria.standin.Game.shown;
import static brasaria.standin.Game.spread;
import static brasaria.standin.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.channels.FB_Play.Brasaria_US_BindingAccount_Tip;
import brasaria.android.channels.TW.Brasaria_Account_TW_Account;
import brasaria.android.channels.TW.Brasaria_Account_TW_AccountDialog;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.standin.GameServerStandIn;
import brasaria.standin.Game;
import brasaria.standin.Wait;
import org.cocos2dx.lua.AppActivity;

/** Issue 4's account-deletion jobs: deleting with the image code, recovering, the deleted notice. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
	/**
	 * Reset in setUp before every test; tests read imageCode from it and set deletionSeconds
	 * before deleting.
	 */
	private GameServerStandIn server;
	private AppActivity game;
	private Brasaria_Entry entry;

	@Before
	public void setUp() throws Exception {
		server = Game.reset();
		// Clears any Facebook session left by an earlier test, so each FbLogin starts without one.
		com.facebook.login.LoginManager.getInstance().logOut();
		// Marks the privacy protocol accepted before the activity starts, so startup goes straight
		// to the account chooser.
		Game.privacyAccepted();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		entry = Brasaria_Entry.getInstance(game);
	}

	/** The confirm button takes one tap in two seconds. */
	private static void confirmable() {
		// Waits on the image-code dialog's static flag isConfirmExecute, so a tap made too soon
		// after the last one is not dropped.
		Wait.until(() -> !Brasaria_BasePlay_DeleteAccountImageCode.isConfirmExecute);
	}

	/** Deletes the logged-in account as a person does: warning, image code, the right code. */
	private void delete() throws Exception {
		entry.Brasaria_Channel_Spreads("CloseAccountWithUserInfo");
		view(shown(Brasaria_BasePlay_DeleteAccountRemind.class), "brasaria_baseplay_deleteaccountremind_confirm").performClick();
		Dialog code = shown(Brasaria_BasePlay_DeleteAccountImageCode.class);
		// The server object records the code it drew into the image, and the test types it back as
		// a player reading it would.
		Wait.until(() -> server.imageCode != null);
		((EditText) view(code, "brasaria_baseplay_deleteaccountimagecode_edit")).setText(server.imageCode);
		confirmable();
		view(code, "brasaria_baseplay_deleteaccountimagecode_confirm").performClick();
		// Returns only after the game has heard the CloseAccountWithUserInfo spread, so callers
		// can log in again at once.
		Wait.until(() -> spread("CloseAccountWithUserInfo") != null);
	}

	@Test
	public void notLoggedInTheGameHears999() throws Exception {
		// No login has happened; waiting for the account chooser makes sure startup has finished
		// before the spread is requested.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_Account_TW_AccountDialog);
		entry.Brasaria_Channel_Spreads("CloseAccountWithUserInfo");
		assertEquals(999, new JSONObject(spread("CloseAccountWithUserInfo")).getInt("code"));
	}

	@Test
	public void theImageCodeDecidesTheDeletion() throws Exception {
		Game.guestLogin();
		entry.Brasaria_Channel_Spreads("CloseAccountWithUserInfo");
		Dialog remind = shown(Brasaria_BasePlay_DeleteAccountRemind.class);
		// The warning must span at least 80% of the activity's width, for example 864 px of a 1080
		// px screen.
		assertTrue(remind.getWindow().getDecorView().getWidth() >= game.getWindow().getDecorView().getWidth() * 0.8);
		view(remind, "brasaria_baseplay_deleteaccountremind_confirm").performClick();
		Dialog code = shown(Brasaria_BasePlay_DeleteAccountImageCode.class);
		// The image button holds a bitmap only once the image code has arrived from the server.
		Wait.until(() -> ((ImageButton) view(code, "brasaria_baseplay_deleteaccountimagecode_image")).getDrawable() instanceof BitmapDrawable);
		confirmable();
		// First tap with the field empty: the dialog stays open and the empty-code toast appears.
		view(code, "brasaria_baseplay_deleteaccountimagecode_confirm").performClick();
		Wait.until(() -> Brasaria_GetResId.GetString(game, "brasaria_usnew_deletaaccount_veritycodeempty").equals(ShadowToast.getTextOfLatestToast()));
		confirmable();
		String right = server.imageCode;
		((EditText) view(code, "brasaria_baseplay_deleteaccountimagecode_edit")).setText(right.equals("0000") ? "1111" : "0000");
		view(code, "brasaria_baseplay_deleteaccountimagecode_confirm").performClick();
		Wait.until(() -> Brasaria_GetResId.GetString(game, "brasaria_usnew_deletaaccount_msg1129").equals(ShadowToast.getTextOfLatestToast()));
		confirmable();
		((EditText) view(code, "brasaria_baseplay_deleteaccountimagecode_edit")).setText(right);
		view(code, "brasaria_baseplay_deleteaccountimagecode_confirm").performClick();
		Wait.until(() -> spread("CloseAccountWithUserInfo") != null);
		// With the right code, the spread reports success "1" and the player is logged out.
		assertEquals("1", new JSONObject(spread("CloseAccountWithUserInfo")).getString("success"));
		assertTrue(AppActivity.events.contains("LogoutSuccess()"));
	}

	@Test
	public void aGuestWaitingForDeletionSeesTheCountdownAndRecovers() throws Exception {
		Game.guestLogin();
		delete();
		AppActivity.events.clear();
		Brasaria_Account_TW_Account.Login_TouristQuick();
		Dialog recover = shown(Brasaria_BasePlay_DeleteAccountRecoverLoginAuthority.class);
		TextView left = (TextView) view(recover, "brasaria_baseplay_deleteaccountrecoverd");
		// Waits until the remaining time shows 70 or 71 hours with minutes and seconds, such as
		// 71:59:58.
		Wait.until(() -> left.getText().toString().matches(".*7[01]:\\d\\d:\\d\\d.*"));
		view(recover, "brasaria_baseplay_deleteaccountrecover_confirm").performClick();
		// Recovering reports resumeAccountCallBack and shows the success toast.
		Wait.until(() -> spread("resumeAccountCallBack") != null);
		assertEquals(Brasaria_GetResId.GetString(game, "brasaria_usnew_accountrecover_msgSuc"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backOnTheCountdownStopsIt() throws Exception {
		Game.guestLogin();
		// Three seconds, so the countdown would run out inside the five seconds idled below.
		server.deletionSeconds = 3;
		delete();
		Brasaria_Account_TW_Account.Login_TouristQuick();
		Dialog recover = shown(Brasaria_BasePlay_DeleteAccountRecoverLoginAuthority.class);
		recover.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		// the time left runs out after the player went back: no deleted notice comes up
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof Brasaria_BasePlay_DestoryReminderLoginAuthority));
	}

	@Test
	public void aDeletedGuestIsToldSoAndGoesBackToTheChooser() throws Exception {
		Game.guestLogin();
		// Zero seconds makes the deletion take effect at once, so the next login meets the deleted
		// notice instead of the countdown.
		server.deletionSeconds = 0;
		delete();
		Brasaria_Account_TW_Account.Login_TouristQuick();
		Dialog gone = shown(Brasaria_BasePlay_DestoryReminderLoginAuthority.class);
		view(gone, "brasaria_baseplay_destoryreminder_confirm").performClick();
		// Confirming the notice brings the account chooser back.
		shown(Brasaria_Account_TW_AccountDialog.class);
	}

	@Test
	public void facebookLoginsReachTheirOwnRecoverAndDeletedDialogs() throws Exception {
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_Account_TW_AccountDialog);
		Brasaria_Account_TW_Account.hideDialog();
		// A new Facebook user meets the binding prompt; closing it fails this first login with 10.
		entry.Brasaria_Channel_Spreads("FbLogin");
		view(shown(Brasaria_US_BindingAccount_Tip.class), "brasaria_us_bindingaccount_close_btn").performClick();
		Wait.until(() -> AppActivity.events.contains("LoginFail(10)"));
		// log the Facebook user in again and delete its account
		entry.Brasaria_Channel_Spreads("FbLogin");
		// This time the prompt is dismissed instead, and delete then finds a logged-in Facebook
		// account.
		shown(Brasaria_US_BindingAccount_Tip.class).dismiss();
		delete();
		entry.Brasaria_Channel_Spreads("FbLogin");
		// Facebook logins meet Brasaria_BasePlay_DeleteAccountRecover, not the LoginAuthority
		// variant that guests see.
		Dialog recover = shown(Brasaria_BasePlay_DeleteAccountRecover.class);
		view(recover, "brasaria_baseplay_deleteaccountrecover_confirm").performClick();
		Wait.until(() -> spread("resumeAccountCallBack") != null);

		// Second round: a deletion that takes effect at once, with Facebook logged out so that
		// FbLogin signs in again.
		server.deletionSeconds = 0;
		com.facebook.login.LoginManager.getInstance().logOut();
		entry.Brasaria_Channel_Spreads("FbLogin");
		shown(Brasaria_US_BindingAccount_Tip.class).dismiss();
		delete();
		AppActivity.events.clear();
		entry.Brasaria_Channel_Spreads("FbLogin");
		// The Facebook deleted notice, once confirmed, logs the player out instead of showing the
		// chooser.
		Dialog gone = shown(Brasaria_BasePlay_DestoryReminder.class);
		view(gone, "brasaria_baseplay_destoryreminder_confirm").performClick();
		Wait.until(() -> AppActivity.events.contains("LogoutSuccess()"));
	}

	@Test
	public void anAccountRecoveredAtLoginIsAskedToLogInAgain() throws Exception {
		// Registers a named account through the chooser, so the later login can use the same name
		// and password.
		Game.register(shown(Brasaria_Account_TW_AccountDialog.class), "player21", "abc12345");
		Wait.until(() -> Game.has("LoginSuccess"));
		delete();
		// the player switches from the remembered account to the login dialog and logs in again
		entry.Brasaria_Login();
		// Brasaria_Login shows the remembered account, and its switch-user button leads to the
		// login dialog.
		view(ShadowDialog.getLatestDialog(), "brasaria_swittch_user").performClick();
		Game.logIn(shown(Brasaria_Account_TW_AccountDialog.class), "player21", "abc12345");
		view(shown(Brasaria_BasePlay_DeleteAccountRecoverLoginAuthority.class), "brasaria_baseplay_deleteaccountrecover_confirm").performClick();
		// After recovering, the 999 toast asks the player to log in again, and the unknown-error
		// toast must never appear.
		Wait.until(() -> ShadowToast.showedToast(Brasaria_GetResId.GetString(game, "brasaria_ucenter_999")));
		assertFalse(ShadowToast.showedToast(Brasaria_GetResId.GetString(game, "brasaria_tip_unknownerror")));
	}
}
