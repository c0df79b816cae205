package brasaria.android.ranklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.standin.GameServerStandIn;
import brasaria.standin.Game;
import brasaria.standin.Wait;
import org.cocos2dx.lua.AppActivity;

/** Issue 6's jobs, through Brasaria_RankList as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class RankListTest {
	private GameServerStandIn server;
	private AppActivity game;
	private Brasaria_RankList rank;
	private final List<String> got = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = Game.reset();
		// The flag is static and outlives a test, so it is cleared before each one.
		Brasaria_RankListCode.isScore = false;
		Game.privacyAccepted();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		rank = Brasaria_RankList.getInstance(game);
		Game.guestLogin();
	}

	/**
	 * Shared by the tests, it records "ok" or "fail <code>" in arrival order.
	 */
	private final Brasaria_RankList_ScoreCallBack score = new Brasaria_RankList_ScoreCallBack() {
		public void Brasaria_ScoreSuccess() {
			got.add("ok");
		}

		public void Brasaria_ScoreFail(int code) {
			got.add("fail " + code);
		}
	};

	@Test
	public void scoresAddUpAtTheServerAndBadCallsAreRefused() {
		// The id is read before the token is replaced further down, so the score total can still
		// be looked up by it.
		String id = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
		rank.Brasaria_OperatScore(10, 0, score);
		// a second call while one runs is dropped
		rank.Brasaria_OperatScore(99, 0, score);
		Wait.until(() -> got.size() == 1);
		// Mode 1 subtracts: the first call stored 10, so 10 - 3 leaves 7 at the server, as
		// asserted below.
		rank.Brasaria_OperatScore(3, 1, score);
		Wait.until(() -> got.size() == 2);
		assertEquals(Integer.valueOf(7), server.scores.get(id));
		// Neither of these two calls adds an entry to got, since the final list holds only three:
		// mode 2 and a null callback are refused.
		rank.Brasaria_OperatScore(5, 2, score);
		rank.Brasaria_OperatScore(5, 0, null);
		// a request the server refuses (no user) is a failure
		Brasaria_Entry_Model.getInstance().userInfo.setUserToken("tk-unknown");
		rank.Brasaria_OperatScore(5, 0, score);
		Wait.until(() -> got.size() == 3);
		assertEquals(List.of("ok", "ok", "fail -1"), got);
		assertEquals(Integer.valueOf(7), server.scores.get(id));
	}

	@Test
	public void theGameHearsWhetherACampaignRuns() throws Exception {
		Brasaria_RankList_CallBack cb = new Brasaria_RankList_CallBack() {
			public void Brasaria_WithCampaign(JSONObject campaign) {
				got.add(campaign.optString("actId") + " " + campaign.optString("actName"));
			}

			public void Brasaria_Withoutcampaign(int code) {
				got.add("none " + code);
			}
		};
		rank.Brasaria_IsOperat(cb);
		Wait.until(() -> got.size() == 1);
		// With no campaign running, the game hears Brasaria_Withoutcampaign with code -1.
		server.campaign = false;
		rank.Brasaria_IsOperat(cb);
		Wait.until(() -> got.size() == 2);
		assertEquals(List.of("A1 Spring cup", "none -1"), got);
		// a score sent while the campaign is asked for: each caller hears its own answer
		server.campaign = true;
		rank.Brasaria_IsOperat(cb);
		rank.Brasaria_OperatScore(10, 0, score);
		Wait.until(() -> got.size() == 4);
		// The two answers may come in either order, so the check ignores their order.
		assertTrue(got.subList(2, 4).containsAll(List.of("A1 Spring cup", "ok")));
	}

	@Test
	public void theRankPageOpensFullScreen() {
		rank.Brasaria_OpenRankList();
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_RankList_Webview);
		WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(server.baseUrl() + "/rank.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theCampaignDialogsButtonJoins() {
		rank.Brasaria_OpenRankListActivity(new Brasaria_RankList_ActivityCallBack() {
			public void Brasaria_ActivitySuccess(JSONObject campaign) {
				got.add("joined " + campaign.optString("actId"));
			}

			public void Brasaria_ActivityFail(int code) {
				got.add("fail " + code);
			}
		});
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_RankList_Activity);
		Dialog d = ShadowDialog.getLatestDialog();
		WebView page = (WebView) d.findViewById(Brasaria_GetResId.GetId(game, "brasaria_ranklist_webview", "id"));
		assertEquals(server.baseUrl() + "/campaign.html", shadowOf(page).getLastLoadedUrl());
		// the page has room above the button
		View join = d.findViewById(Brasaria_GetResId.GetId(game, "brasaria_ranklist_btn", "id"));
		// The join button must sit in the lower half of the window, leaving the page room above
		// it.
		assertTrue(join.getTop() > d.getWindow().getDecorView().getHeight() / 2);
		// The click reports the joined campaign to the callback and closes the dialog.
		join.performClick();
		assertEquals(List.of("joined A1"), got);
		assertTrue(!d.isShowing());
	}
}
