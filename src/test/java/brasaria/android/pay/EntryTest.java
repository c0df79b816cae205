package brasaria.android.pay;

import static brasaria.standin.Game.has;
import static brasaria.standin.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.TW.Brasaria_Account_TW_AccountDialog;
import brasaria.android.info.NetInitData;
import brasaria.standin.GameServerStandIn;
import brasaria.standin.Game;
import brasaria.standin.Wait;
import brasaria.tools.android.http.Brasaria_Go_Http;
import org.cocos2dx.lua.AppActivity;

/** Issue 2's jobs, through Brasaria_Entry as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
	/**
	 * Tests switch its answering flag off to make requests fail, and read what it recorded:
	 * requests, interface ids, scores.
	 */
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

	/**
	 * Returns the first recorded /statistics request whose eventId matches, or null if none has
	 * arrived yet; it holds the list's own lock while scanning.
	 */
	private JSONObject event(String eventId) {
		synchronized (server.requests) {
			for (JSONObject r : server.requests)
				if (r.optString("path").equals("/statistics") && eventId.equals(r.optString("eventId")))
					return r;
		}
		return null;
	}

	@Test
	public void initFillsNetInitDataFromTheServer() {
		// user_url is set only once the network init has answered, so this wait marks the end of
		// the init; the other fields are read only after it.
		Wait.until(() -> !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()));
		NetInitData data = Brasaria_Entry_Model.getInstance().netInitData;
		assertTrue(data.getBilling_Url().endsWith("/billing"));
		assertTrue(data.getStatistics_url().endsWith("/statistics"));
		assertEquals("30", data.getHeartbeat_time());
		assertTrue(server.interfaceIds().contains("0001"));
		// the events made before the statistics address was known reach it afterwards
		Wait.until(() -> event("118") != null);
		// the FB_Play channel inits and tells the game
		assertTrue(AppActivity.events.contains("InitSuccess()"));
	}

	@Test
	public void loginAfterFailedInitStopsLoadingAndTellsTheGame() {
		Wait.until(() -> !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()));
		// The first init has already succeeded; from here on every request fails, so the second
		// init started by the next activity cannot complete.
		server.answering = false;
		AppActivity.events.clear();
		// the game logs in once the channel init succeeded; the network init it waits for fails
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		entry = Brasaria_Entry.getInstance(game);
		Wait.until(() -> AppActivity.events.contains("LoginFail(0)"));
		// The busy flag must be cleared on this failure, or later calls guarded by it would stay
		// blocked.
		assertFalse(Brasaria_Statics.IsExecute);
		// The toast text is looked up through the same resource name the SDK uses, so the check
		// holds in any locale.
		assertEquals(Brasaria_GetResId.GetString(game, "brasaria_net_login_fail"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privacyAskedForAfterAFailedInitLeavesLoginFree() {
		Wait.until(() -> !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()));
		server.answering = false;
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		Wait.until(() -> AppActivity.events.contains("LoginFail(0)"));
		// Closes the chooser that the failed login path may have left open, so the later
		// Game.shown sees a newly shown one.
		brasaria.android.channels.TW.Brasaria_Account_TW_Account.hideDialog();
		// back online, the game asks for the protocol first: it waits for the network init
		server.answering = true;
		// Opening the protocol after the failure starts the network init again; the wait below
		// sees it complete.
		entry.Brasaria_OpenPrivacyProtocol();
		Wait.until(() -> !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()));
		entry.Brasaria_Login();
		// Seeing the chooser shows that login still works after the earlier failure left the busy
		// flag behind.
		Game.shown(Brasaria_Account_TW_AccountDialog.class);
	}

	@Test
	public void aLoginByNameThatTheChannelTakesGoesOnThroughTheChannel() {
		Wait.until(() -> !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()));
		// The flag is first set to the SDK's own login, so the assertion below proves that this
		// call switched it to the channel.
		Brasaria_Entry.LoginFlag = Brasaria_Entry.LOGINFLAG_BRASARIA;
		entry.Brasaria_Login_SupportPreApi("player", "abc12345");
		// the FB_Play channel takes the login: logout, user center and pay go to it
		assertEquals(Brasaria_Entry.LOGINFLAG_OTHER, Brasaria_Entry.LoginFlag);
		Game.shown(Brasaria_Account_TW_AccountDialog.class); // the channel's chooser, before the next test resets
	}

	@Test
	public void userInfoThatIsNoJsonStillReachesTheGame() {
		// Token and user info are plain strings rather than JSON, yet the events below show that
		// both calls still reached the game.
		Brasaria_Statics.LoginSuccess("tk-1", "guest");
		Brasaria_Statics.SwitchingLoginSuccess("tk-2", "guest");
		assertTrue(AppActivity.events.contains("LoginSuccess(tk-1, guest)"));
		assertTrue(AppActivity.events.contains("SwitchingAccount(true, tk-2, guest)"));
	}

	@Test
	public void theHttpToolAnswersAgainAfterAFailedRequest() {
		// One instance is used throughout, so each success after a failure shows that a failed
		// request leaves the tool usable.
		Brasaria_Go_Http http = new Brasaria_Go_Http(game);
		java.io.File page = new java.io.File(game.getCacheDir(), "rank.html");
		server.answering = false;
		// A failed byte fetch returns null, and a failed download returns false.
		assertNull(http.Get_HttpBytes(server.baseUrl() + "/rank.html", null, false, false, null, 0));
		assertFalse(http.downLoadFiles(server.baseUrl() + "/rank.html", null, false, null, page.getPath(), 0));
		server.answering = true;
		assertTrue(http.Get_HttpBytes(server.baseUrl() + "/rank.html", null, false, false, null, 0).length > 0);
		server.answering = false;
		assertNull(http.Get_HttpBytes(server.baseUrl() + "/rank.html", null, false, false, null, 0));
		server.answering = true;
		assertTrue(http.downLoadFiles(server.baseUrl() + "/rank.html", null, false, null, page.getPath(), 0));
		assertTrue(page.length() > 0);
	}

	@Test
	public void debugAndLogSwitchesToast() {
		entry.SetDebug(true);
		// The debug toast is shown asynchronously, so the test waits for it before reading its
		// text.
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Brasaria_GetResId.GetString(game, "brasaria_tip_pay_box"), ShadowToast.getTextOfLatestToast());
		entry.SetLogs(true);
		Wait.until(() -> Brasaria_GetResId.GetString(game, "brasaria_tip_setlog_true").equals(ShadowToast.getTextOfLatestToast()));
		entry.SetTipDialog(false);
		assertFalse(brasaria.android.view.Brasaria_TipDialog.show);
		// TipDialog.show is static and outlives this test, so it is switched back on.
		entry.SetTipDialog(true);
	}

	@Test
	public void setGameInfoLogsRoleEventsAndStoresTheRole() {
		// Types 1 and 2 store the role. Type 3, sent with another role below, leaves the stored
		// role at r1.
		entry.Brasaria_SetGameInfo(1, "S1", "s1", "Hero", "r1", "10", "2");
		entry.Brasaria_SetGameInfo(2, "S1", "s1", "Hero", "r1", "10", "2");
		assertEquals("r1", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
		entry.Brasaria_SetGameInfo(3, "S2", "s2", "Other", "r2", "11", "2");
		// type 3 only reports a level-up to the channel
		assertEquals("r1", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
		Wait.until(() -> event("6") != null && event("7") != null && server.interfaceIds().contains("0032"));
		// The role level travels as the string passed in, here "10".
		assertEquals("10", event("7").optJSONObject("params").optString("roleLevel"));
	}

	@Test
	public void configGettersReadBrasariaCfg() {
		// The expected values are those of the test configuration for the FB_Play channel.
		assertEquals("1001", entry.getServiceId());
		assertEquals("2001", entry.getChannelId());
		assertEquals("FB_Play", entry.getChannelName());
		assertEquals("10", entry.getDeviceGroupId());
		assertEquals("1", entry.getLocaleId());
		assertEquals("1", entry.getProtocolSwitch());
	}

	@Test
	public void gameEventsCarryTheSpecialAttributesWhileSet() {
		// The wait ensures the statistics address is known before the game events below are sent.
		Wait.until(() -> event("118") != null);
		HashMap<String, String> attrs = new HashMap<String, String>();
		attrs.put("vip", "gold");
		entry.Brasaria_SetSpecAttr(attrs);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("level", 3);
		entry.Brasaria_SendGameInfoLog("2001", "level-up", map);
		// Cleared between the two sends, so event 2001 carries vip=gold and event 2002 does not.
		entry.Brasaria_CleanSpecAttr();
		entry.Brasaria_SendGameInfoLog("2002", "level-down", map);
		Wait.until(() -> event("2001") != null && event("2002") != null);
		assertEquals("gold", event("2001").optJSONObject("specialAttributes").optString("vip"));
		assertEquals(3, event("2001").optJSONObject("params").optInt("level"));
		// The second event still carries a specialAttributes object, just without the cleared key.
		assertFalse(event("2002").optJSONObject("specialAttributes").has("vip"));
	}

	@Test
	public void analyticsLogFallsBackToStatisticsWithoutAnAnalyticsChannel() {
		Wait.until(() -> event("118") != null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("k", "v");
		// With no analytics channel configured, the call is recorded as statistics event 115, with
		// the key in params.eventKey.
		entry.Brasaria_SendAnalyticsInfoLog("tutorial_done", map);
		Wait.until(() -> event("115") != null);
		assertEquals("tutorial_done", event("115").optJSONObject("params").optString("eventKey"));
	}

	@Test
	public void resumeAfterAWeChatPayReportsTheOrder() {
		// A one-slot array lets the anonymous callback hand its result back to the test.
		final String[] result = new String[1];
		Brasaria_Statics.mChargingResult = new Brasaria_PaymentCallBack() {
			public void Brasaria_PaymentSuccess(int code, String orderId, String propId) {
			}

			public void Brasaria_PaymentFail(int code, String orderId, String propId) {
			}

			public void Brasaria_OrderSuccess(int code, String orderId, String propId) {
				result[0] = "order " + code;
			}
		};
		// The flag stands as if a WeChat payment had just been launched; on resume the order
		// callback fires with code 104, and the flag is cleared.
		Brasaria_Statics.IsPayWxPay = true;
		entry.Brasaria_onResume();
		assertEquals("order 104", result[0]);
		assertFalse(Brasaria_Statics.IsPayWxPay);
	}

	@Test
	public void exitWithoutAlertTellsTheGame() {
		// false means no confirmation alert, so the game hears ExitGame() directly.
		entry.Brasaria_ExitGame(false);
		Wait.until(() -> AppActivity.events.contains("ExitGame()"));
	}

	@Test
	public void entryAnswersItsOwnSpreadsCommands() throws Exception {
		// the FB_Play channel's answer: no switch of its own
		assertEquals("{\"UserCenter\":\"Enabled\",\"SwitchAccount\":\"Disabled\",\"Logout\":\"Enabled\"}",
				entry.Brasaria_GetEnableInterface());
		// A positive timeout is stored in the static TimeOutForGame. The following -1 is answered
		// "fail", and the stored 3000 stays unchanged.
		assertEquals("ok", entry.Brasaria_Channel_Spreads("setHttpTimeOut", "3000"));
		assertEquals(3000, Brasaria_Go_Http.TimeOutForGame);
		assertEquals("fail", entry.Brasaria_Channel_Spreads("setHttpTimeOut", "-1"));
		assertEquals(3000, Brasaria_Go_Http.TimeOutForGame);
		// The timeout is static and would leak into later tests, so it is reset here.
		Brasaria_Go_Http.TimeOutForGame = 0;
		// commit() writes synchronously, so the spreads call right after reads the new value.
		game.getSharedPreferences("adjust_adid", Context.MODE_PRIVATE).edit().putString("adid", "adj-1").commit();
		assertEquals("adj-1", entry.Brasaria_Channel_Spreads("getAdjustAdid"));
		game.getSharedPreferences("appsFlyerUID", Context.MODE_PRIVATE).edit().putString("appsFlyerUID", "af-1").commit();
		assertEquals("af-1", entry.Brasaria_Channel_Spreads("getAppsFlyerID"));
	}
}
