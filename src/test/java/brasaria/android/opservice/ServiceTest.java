/*
 * Exercises customer service, new-reply status, the activity notice, arbitrary web pages, forced
 * update and exit against the server object. The service page's bridge is driven by handing its
 * WebViewClient an opbridge URL whose fragment is Base64 JSON. That opens the native submit,
 * reply, add and rating dialogs in turn. Their results show up in the server's questions map and
 * in the page's next loaded URL. Update and exit are read from the AlertDialogs and the ExitGame
 * event.
 */
package brasaria.android.opservice;

import static brasaria.standin.Game.find;
import static brasaria.standin.Game.shown;
import static brasaria.standin.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.account.Brasaria_Authority_Webview;
import brasaria.android.activitynotice.Brasaria_ActivityNotice;
import brasaria.android.channels.TW.Brasaria_Account_TW_Account;
import brasaria.android.channels.TW.Brasaria_Account_TW_AccountDialog;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.standin.GameServerStandIn;
import brasaria.standin.Game;
import brasaria.standin.Wait;
import org.cocos2dx.lua.AppActivity;

/** Issue 5's jobs: customer service, new replies, the activity notice, web pages, update and exit. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private GameServerStandIn server;
	private AppActivity game;
	private Brasaria_Entry entry;

	@Before
	public void setUp() throws Exception {
		server = Game.reset();
		Game.privacyAccepted();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		entry = Brasaria_Entry.getInstance(game);
	}

	/** The message dialog on screen (not the busy dialog), or null. */
	private static android.app.AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly to skip the
		// busy indicator.
		return d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()
				? (android.app.AlertDialog) d : null;
	}

	private static WebView web(Dialog d) {
		// The page is the first child of the dialog's content view.
		View content = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) content;
	}

	private static void call(WebView page, String handler, JSONObject data) throws Exception {
		// The envelope holds the handler, the data as a nested JSON string, and callback id "c".
		// It is Base64 encoded with NO_WRAP so that no line break ends up in the URL.
		String json = new JSONObject().put("handler", handler).put("data", data.toString()).put("callbackId", "c").toString();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"opbridge://sdk1/#" + Base64.encodeToString(json.getBytes("UTF-8"), Base64.NO_WRAP));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void loggedOutServiceAsksToLogIn() {
		// Waits until init has filled in the user url, then enters service with nobody logged in,
		// which shows the login prompt.
		Wait.until(() -> !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()));
		Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
		Dialog login = shown(Brasaria_OpService_Login_Dialog.class);
		assertTrue(Game.contrast(login, find(login.getWindow().getDecorView(), TextView.class).get(0)) >= 4.5);
		((ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
		assertFalse(login.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void thePageSubmitsAddsToAndRatesAQuestionThenCloses() throws Exception {
		Game.guestLogin();
		Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
		// Entering service starts an activity. Building that activity from the intent shows the
		// page dialog, loaded with index.do and the user's token.
		Intent intent = shadowOf(game).getNextStartedActivity();
		Brasaria_OpService_Activity activity = Robolectric.buildActivity(Brasaria_OpService_Activity.class, intent).setup().get();
		Dialog pageDialog = shown(Brasaria_OpService_Webview.class);
		WebView page = web(pageDialog);
		String base = server.baseUrl() + "/customerservice/sdk/";
		assertEquals(base + "index.do?tokenId=" + Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),
				shadowOf(page).getLastLoadedUrl());

		// Sending the submit dialog makes the page load the reloadUrl given in the call, and the
		// server gains a question whose id the later calls use.
		call(page, "SubmitQuestion", new JSONObject().put("reloadUrl", base + "list.do"));
		Dialog submit = shown(Brasaria_OpService_Question_Submit.class);
		EditText question = find(submit.getWindow().getDecorView(), EditText.class).get(0);
		question.setText("My gems are gone");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(submit.getWindow().getDecorView().getWidth() >= game.getWindow().getDecorView().getWidth() * 0.8);
		assertTrue(Game.contrast(submit, question) >= 4.5);
		find(submit.getWindow().getDecorView(), Button.class).get(0).performClick();
		Wait.until(() -> (base + "list.do").equals(shadowOf(page).getLastLoadedUrl()));
		assertFalse(submit.isShowing());
		String qId = server.questions.keySet().iterator().next();

		call(page, "ReplayQuestion", new JSONObject().put("qId", qId).put("replyStatus", 1).put("reloadUrl", base + "q.do"));
		Dialog reply = shown(Brasaria_OpService_Question_Reply.class);
		TextView replies = find(reply.getWindow().getDecorView(), TextView.class).get(0);
		Wait.until(() -> replies.getText().toString().contains("My gems are gone"));
		assertTrue(Game.contrast(reply, replies) >= 4.5);
		// In the reply dialog, button 0 opens the add dialog and button 1 opens the rating.
		List<Button> buttons = find(reply.getWindow().getDecorView(), Button.class);
		buttons.get(0).performClick();
		Dialog add = shown(Brasaria_OpService_Question_Reply_Add.class);
		find(add.getWindow().getDecorView(), EditText.class).get(0).setText("Since yesterday");
		find(add.getWindow().getDecorView(), Button.class).get(0).performClick();
		Wait.until(() -> server.questions.get(qId).optString("content").contains("Since yesterday") && !add.isShowing());

		call(page, "ReplayQuestion", new JSONObject().put("qId", qId).put("replyStatus", 1).put("reloadUrl", base + "q.do"));
		Dialog reply2 = shown(Brasaria_OpService_Question_Reply.class);
		find(reply2.getWindow().getDecorView(), Button.class).get(1).performClick();
		Dialog rate = shown(Brasaria_OpService_Question_Reply_Evaluate.class);
		GridView stars = (GridView) view(rate, "brasaria_service_evaluate_gridview");
		// The grid is populated before clicking. Position 2 is the third star, which the server
		// stores as level "3".
		shadowOf(stars).populateItems();
		shadowOf(stars).performItemClick(2);
		view(rate, "brasaria_service_evaluate_submit_btn").performClick();
		Wait.until(() -> "3".equals(server.questions.get(qId).optString("level")) && !rate.isShowing());

		call(page, "hideWebview", new JSONObject());
		// hideWebview finishes the service activity.
		Wait.until(() -> activity.isFinishing());
	}

	@Test
	public void newReplyStatusReachesTheGame() {
		Game.guestLogin();
		final List<Integer> got = new ArrayList<Integer>();
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(got::add);
		// The three queries answer 0 by default, 1 once the server's reply status is "1", and 2
		// once the server stops answering.
		Wait.until(() -> got.size() == 1);
		server.replyStatus = "1";
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(got::add);
		Wait.until(() -> got.size() == 2);
		server.answering = false;
		Brasaria_OpService_Entry.getInstance().GetNewReplyInfo(got::add);
		Wait.until(() -> got.size() == 3);
		assertEquals(List.of(0, 1, 2), got);
	}

	@Test
	public void theActivityNoticeAndAnyPageOpenInAWebDialog() {
		Game.guestLogin();
		// Setting a notice url makes the notice check answer true and becomes the page the notice
		// dialog loads.
		server.noticeUrl = server.baseUrl() + "/notice.html";
		final List<Boolean> notice = new ArrayList<Boolean>();
		entry.Brasaria_ActivityNoticeisNotice(new Brasaria_ActivityNotice.ActivityNoticeListener() {
			public void Brasaria_Notice(boolean isNotice) {
				notice.add(isNotice);
			}
		});
		Wait.until(() -> notice.size() == 1);
		assertTrue(notice.get(0));
		entry.Brasaria_OpenActivityNoticeWebView();
		assertEquals(server.noticeUrl, shadowOf(web(shown(Brasaria_Authority_Webview.class))).getLastLoadedUrl());
		entry.Brasaria_OpenSpecificWebView(server.baseUrl() + "/event.html", "event");
		Wait.until(() -> (server.baseUrl() + "/event.html").equals(shadowOf(web(shown(Brasaria_Authority_Webview.class))).getLastLoadedUrl()));
	}

	@Test
	public void aForcedUpdateHoldsTheLoginAndDecliningExits() throws Exception {
		// the first start's check is over once its login shows the chooser
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_Account_TW_AccountDialog
				&& !Brasaria_Statics.Brasaria_IsUpdate);
		// Hides the first start's chooser, then builds a second activity with a forced update on
		// offer.
		Brasaria_Account_TW_Account.hideDialog();
		server.updateAvailable = true;
		server.updateForced = true;
		AppActivity.events.clear();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		Wait.until(() -> alert() != null);
		android.app.AlertDialog update = alert();
		// the game's login waits for the check
		assertTrue(Brasaria_Statics.Brasaria_IsUpdate_Login);
		// Declining a forced update exits the game.
		update.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		Wait.until(() -> AppActivity.events.contains("ExitGame()"));
	}

	@Test
	public void exitWithTheAlertAsksAndConfirmingTellsTheGame() {
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_Account_TW_AccountDialog);
		// Passing true makes exit ask first, and the positive button confirms and sends ExitGame()
		// to the game.
		entry.Brasaria_ExitGame(true);
		Wait.until(() -> alert() != null);
		alert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until(() -> AppActivity.events.contains("ExitGame()"));
	}
}
