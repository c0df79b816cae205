/*
 * Walks through the account dialogs the way a player would: the chooser, login, register, guest
 * login, binding, remembered login and logout, with the game driven through Brasaria_Entry on a
 * Robolectric AppActivity. Assertions read several sources: the events AppActivity records, the
 * latest toast compared with string resources, the latest dialog, the request ids the server
 * object logged, and the shared Brasaria_Entry_Model. Every test starts with a reset server,
 * privacy accepted and the chooser already shown by the game's login after init. The helpers
 * reopen the chooser whenever a test has closed it.
 */
package brasaria.android.channels.TW;

import static brasaria.standin.Game.has;
import static brasaria.standin.Game.shown;
import static brasaria.standin.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.account.Brasaria_Authority_Webview;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.standin.GameServerStandIn;
import brasaria.standin.Game;
import brasaria.standin.Wait;
import org.cocos2dx.lua.AppActivity;

/** Issue 9's account flows, as the game and a person go through them, with the FB_Play channel loaded. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private GameServerStandIn server;
	private AppActivity game;
	private Brasaria_Entry entry;

	@Before
	public void setUp() throws Exception {
		// The order matters: the server is reset and privacy accepted before the activity is
		// built, because its init triggers the login.
		server = Game.reset();
		Game.privacyAccepted();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		entry = Brasaria_Entry.getInstance(game);
		// the game logs in once init succeeded: the chooser shows
		shown(Brasaria_Account_TW_AccountDialog.class);
	}

	/** The chooser on screen, or the one the next Brasaria_Login() shows. */
	private Dialog chooser() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A chooser that exists but has been dismissed counts as absent, so visibility is checked
		// along with the type.
		if (!(d instanceof Brasaria_Account_TW_AccountDialog && d.isShowing()))
			entry.Brasaria_Login();
		return shown(Brasaria_Account_TW_AccountDialog.class);
	}




	private void back(Dialog d) {
		// Sends a full back press, key down followed by key up.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private Dialog logIn(String name, String pwd) {
		// Returns the login dialog it filled, which stays open when the login fails.
		return Game.logIn(chooser(), name, pwd);
	}

	private void register(String name, String pwd) {
		Game.register(chooser(), name, pwd);
	}

	@Test
	public void loginShowsTheChooserAndBackTellsTheGameLoginFailed() {
		Dialog chooser = chooser();
		back(chooser);
		// Back on the chooser reports LoginFail(11) to the game and dismisses the dialog.
		assertTrue(AppActivity.events.contains("LoginFail(11)"));
		assertFalse(chooser.isShowing());
	}

	@Test
	public void registerThenLoginChecksThePasswordAtTheServer() {
		register("player01", "abc12345");
		Wait.until(() -> has("LoginSuccess"));
		entry.Brasaria_Logout();
		Wait.until(() -> has("LogoutSuccess"));
		// the same name again is refused by the server
		register("player01", "abc12345");
		// The toast is compared with the resource brasaria_ucenter_1004 rather than a literal, so
		// the test does not depend on the message wording.
		Wait.until(() -> Brasaria_GetResId.GetString(game, "brasaria_ucenter_1004").equals(ShadowToast.getTextOfLatestToast()));
		Brasaria_Account_TW_Account.hideDialog();
		// Clearing the events keeps the earlier registration's LoginSuccess from satisfying the
		// wait further down.
		AppActivity.events.clear();

		Dialog login = logIn("player01", "wrong999");
		// A wrong password gives brasaria_ucenter_1003 and leaves the dialog open, so only the
		// password field needs changing for the retry.
		Wait.until(() -> Brasaria_GetResId.GetString(game, "brasaria_ucenter_1003").equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isShowing());
		((EditText) view(login, "brasaria_login_pwd_editText")).setText("abc12345");
		view(login, "brasaria_login_btn").performClick();
		Wait.until(() -> has("LoginSuccess"));
		// After success the model holds the user name and the login dialog has closed.
		assertEquals("player01", Brasaria_Entry_Model.getInstance().userInfo.getUserName());
		assertFalse(login.isShowing());
	}

	@Test
	public void emptyFieldsAreRefusedWithoutARequest() {
		// Empty fields are refused locally with a toast, and no "0003" request reaches the server.
		logIn("", "");
		Wait.until(() -> Brasaria_GetResId.GetString(game, "brasaria_dialog_login_up_error").equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.interfaceIds().contains("0003"));
	}

	@Test
	public void registerMessagesStateTheLimitsItChecks() {
		// The 19-character name "player0123456789012" is refused with a message giving the 6 to 18
		// range. After that, the 16-character name passes and the 15-character password draws "6
		// to 14".
		register("player0123456789012", "abc12345");
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("6 to 18"));
		Dialog regist = ShadowDialog.getLatestDialog();
		((EditText) view(regist, "brasaria_regist_editText")).setText("player0123456789");
		((EditText) view(regist, "brasaria_regist_pwd_editText")).setText("abc123456789012");
		view(regist, "brasaria_regist_btn").performClick();
		Wait.until(() -> ShadowToast.getTextOfLatestToast().contains("6 to 14"));
	}

	@Test
	public void theLoginDialogUsesMostOfTheScreenWidth() {
		// With a 1080 px wide activity, the login dialog must be at least 864 px wide, which is
		// 80% of it.
		view(chooser(), "brasaria_taiwan_login").performClick();
		Dialog login = shown(Ourplam_Account_TW_LoginDialog.class);
		assertTrue(login.getWindow().getDecorView().getWidth() >= game.getWindow().getDecorView().getWidth() * 0.8);
	}

	/**
	 * Native graphics mode is set for the contrast check on the drawn list row, where 4.5:1 is the
	 * usual minimum for normal text.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void savedAccountsFillTheLoginFieldsFromThePullDown() {
		register("player02", "abc12345");
		Wait.until(() -> has("LoginSuccess"));
		entry.Brasaria_Logout();
		Wait.until(() -> has("LogoutSuccess"));
		Dialog login = logIn("", "");
		((EditText) view(login, "brasaria_login_editText")).setText("");
		view(login, "brasaria_login_input_pull").performClick();
		Dialog pull = ShadowDialog.getLatestDialog();
		android.widget.ListView lv = Game.find(pull.getWindow().getDecorView(), android.widget.ListView.class).get(0);
		// Idling the looper lets the list lay out its rows before the first child is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(Game.contrast(pull, (TextView) lv.getChildAt(0)) >= 4.5);
		// Picking row 0 fills in both the saved name and the saved password.
		shadowOf(lv).performItemClick(0);
		assertEquals("player02", ((EditText) view(login, "brasaria_login_editText")).getText().toString());
		assertEquals("abc12345", ((EditText) view(login, "brasaria_login_pwd_editText")).getText().toString());
	}

	@Test
	public void guestLoginGetsTheDeviceAccount() {
		// Guest login sends both "0030" and "0003" and leaves a user of type 1 in the model.
		view(chooser(), "brasaria_taiwan_quicklogin").performClick();
		Wait.until(() -> has("LoginSuccess"));
		assertTrue(server.interfaceIds().containsAll(List.of("0030", "0003")));
		assertEquals(1, Brasaria_Entry_Model.getInstance().userInfo.getUserType());
	}

	@Test
	public void rememberedLoginLogsInAutomaticallyAndSwitchUserGoesBackToTheChooser() {
		register("player03", "abc12345");
		Wait.until(() -> has("LoginSuccess"));
		AppActivity.events.clear();
		// With a remembered login, the next Brasaria_Login shows a loading dialog with the saved
		// name and logs in without any input.
		entry.Brasaria_Login();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("player03", ((TextView) view(loading, "brasaria_username")).getText().toString());
		Wait.until(() -> has("LoginSuccess"));
		AppActivity.events.clear();

		entry.Brasaria_Login();
		// Switching user from that loading dialog returns to the chooser and sets the saved login
		// flag to 0, so the account no longer logs in by itself.
		view(ShadowDialog.getLatestDialog(), "brasaria_swittch_user").performClick();
		shown(Brasaria_Account_TW_AccountDialog.class);
		List<Brasaria_UserInfo> saved = Brasaria_UserInfo.getUserInfoList(game, true, false);
		assertEquals(0, saved.get(0).getUserLoginFlag());
	}

	@Test
	public void logoutThroughTheChannelEndsAutoLogin() {
		register("player05", "abc12345");
		Wait.until(() -> has("LoginSuccess"));
		entry.Brasaria_Logout();
		Wait.until(() -> has("LogoutSuccess"));
		// Logout clears the saved flag and drops the token from the model.
		assertEquals(0, Brasaria_UserInfo.getUserInfoList(game, true, false).get(0).getUserLoginFlag());
		assertEquals(null, Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
	}

	@Test
	public void guestBindsFromTheUserCenterThenSeesIt() {
		view(chooser(), "brasaria_taiwan_quicklogin").performClick();
		Wait.until(() -> has("LoginSuccess"));
		// A guest opening the user center gets the bind dialog first. A successful bind sends
		// "0040", renames the model's user and opens the center page with a jsonStr query.
		entry.Brasaria_GoCenter();
		Dialog bind = shown(Brasaria_Account_TW_BingDialog.class);
		((EditText) view(bind, "brasaria_regist_editText")).setText("player06");
		((EditText) view(bind, "brasaria_regist_pwd_editText")).setText("abc12345");
		((EditText) view(bind, "brasaria_regist_pwd_confirm_editText")).setText("abc12345");
		((EditText) view(bind, "brasaria_regist_emali_editText")).setText("p6@mail.example");
		view(bind, "brasaria_regist_btn").performClick();
		Dialog center = shown(Brasaria_Authority_Webview.class);
		WebView web = (WebView) ((android.view.ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/user/sdk/index.do?jsonStr="));
		assertEquals("player06", Brasaria_Entry_Model.getInstance().userInfo.getUserName());
		assertTrue(server.interfaceIds().contains("0040"));
	}

	@Test
	public void forgotPasswordAndTheAgreementOpenTheirPages() {
		Dialog login = logIn("player08", "");
		// The forgot-password link opens a web page, which is dismissed before the register step
		// that follows.
		view(login, "brasaria_login_findpwd_layout").performClick();
		Dialog forgot = shown(Brasaria_Authority_Webview.class);
		WebView page = (WebView) ((android.view.ViewGroup) forgot.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("/user/sdk/forgetPwd.do?jsonStr="));
		forgot.dismiss();
		// The login dialog's quick button leads to the register dialog, whose agreement link opens
		// the protocol page.
		view(login, "brasaria_login_quick_btn").performClick();
		Dialog regist = shown(Brasaria_Account_TW_RegistDialog.class);
		view(regist, "brasaria_regist_agreement_tip_ex").performClick();
		Dialog agreement = shown(Brasaria_Authority_Webview.class);
		page = (WebView) ((android.view.ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/user/sdk/toProtocol.do"));
	}

	@Test
	public void userAgreementOpensTheAgreementPageOfTheUserService() {
		entry.OpenUserAgreement();
		Dialog web = shown(Brasaria_Authority_Webview.class);
		WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// Even with no login, the agreement url is the init data's user url followed by
		// /sdk/toProtocol.do.
		assertEquals(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + "/sdk/toProtocol.do",
				shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void paymentRecordOpensTheOrderList() {
		entry.Brasaria_PaymentRecord();
		Dialog web = shown(Brasaria_Authority_Webview.class);
		WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(view).getLastLoadedUrl().contains("/user/sdk/orderList.do?jsonStr="));
	}

	@Test
	public void autoLoginShowsTheUserInTheFloatFrameAndTheHeartbeatRunsUntilDestroy() {
		register("player07", "abc12345");
		Wait.until(() -> has("LoginSuccess"));
		AppActivity.events.clear();
		entry.Brasaria_Login();
		// The second login is the remembered one. It adds a frame as the content view's last
		// child, showing the user name.
		Wait.until(() -> has("LoginSuccess"));
		android.view.ViewGroup content = game.findViewById(android.R.id.content);
		TextView frame = (TextView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("player07", frame.getText().toString());
		Wait.until(() -> server.interfaceIds().contains("0031"));
		// Once "0031" has been seen, onDestroy stops it. The request log is then cleared and 120
		// seconds of looper time pass without another "0031".
		entry.Brasaria_onDestroy();
		server.requests.clear();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(120));
		assertFalse(server.interfaceIds().contains("0031"));
	}
}
