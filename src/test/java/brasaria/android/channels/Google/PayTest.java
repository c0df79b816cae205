/*
 * Drives the payment entry points of Brasaria_Entry inside a Robolectric-built AppActivity and
 * reads the outcome from three places: the strings the payment callback appends to paid, the
 * orders and interface ids the server object records, and the events AppActivity collects. Each
 * test starts from a fresh server, an accepted privacy protocol and the account chooser on screen,
 * and most tests log in first because paying needs a user. The purchases built here have an empty
 * signature, so the flow stops at the signature check. To reach the server-side steps beyond that
 * check, the tests call private charging methods by reflection. BillingClient's static owned list
 * and checkout hook feed purchases into the store side, and both are cleared around each test.
 */
package brasaria.android.channels.Google;

import static brasaria.standin.Game.has;
import static brasaria.standin.Game.shown;
import static brasaria.standin.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.channels.TW.Brasaria_Account_TW_AccountDialog;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.standin.GameServerStandIn;
import brasaria.standin.Game;
import brasaria.standin.Wait;
import org.cocos2dx.lua.AppActivity;

/** Issue 3's jobs: the FB_Play channel's payments, orders, gifts, products, codes and review. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Returned by Game.reset(). Its orders map and interfaceIds() list show which requests the SDK
	 * actually made.
	 */
	private GameServerStandIn server;
	private AppActivity game;
	private Brasaria_Entry entry;
	/**
	 * Tests wait for its length to become non-zero, then clear it with setLength(0) before the
	 * next call, so each assertion sees a single answer.
	 */
	private final StringBuilder paid = new StringBuilder();

	/**
	 * Each callback writes one string. Success carries the code, order id and product id, while
	 * fail and order carry only the code, so an expected value like "fail 100" pins down both the
	 * branch and the code.
	 */
	private final Brasaria_PaymentCallBack payment = new Brasaria_PaymentCallBack() {
		public void Brasaria_PaymentSuccess(int code, String orderId, String propId) {
			paid.append("success " + code + " " + orderId + " " + propId);
		}

		public void Brasaria_PaymentFail(int code, String orderId, String propId) {
			paid.append("fail " + code);
		}

		public void Brasaria_OrderSuccess(int code, String orderId, String propId) {
			paid.append("order " + code);
		}
	};

	@Before
	public void setUp() throws Exception {
		// Resetting first keeps orders and recorded requests from an earlier test out of this one.
		server = Game.reset();
		// The list is static and shared by every test, so it is emptied both before and after each
		// one.
		BillingClient.owned.clear();
		// The protocol must be accepted before the activity is built, because when it is declined
		// the channel is never loaded (see NoChannelTest).
		Game.privacyAccepted();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		entry = Brasaria_Entry.getInstance(game);
		// Waiting for the chooser makes sure init and the game's own login have run before any
		// test calls the entry.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_Account_TW_AccountDialog);
	}

	@After
	public void tearDown() {
		// Clearing the hook keeps this test's purchase producer from answering a later test's pay
		// call.
		BillingClient.checkout = null;
		BillingClient.owned.clear();
	}



	/** Registers and logs in an account, as a person does from the chooser. */
	private void loggedIn(String name) {
		Game.register(shown(Brasaria_Account_TW_AccountDialog.class), name, "abc12345");
		Wait.until(() -> has("LoginSuccess"));
	}

	private void pay(String pbid) {
		// Only the product id varies between calls. The fifth argument "1" is the game type that
		// requires a role, and this overload relies on any role set earlier with
		// Brasaria_SetGameInfo.
		entry.Brasaria_Pay(pbid, "0.99USD", "USD", "Gems", "1", "60 gems", "", "ext", payment);
	}

	private static Purchase purchase(String orderId, String product, String profileId) throws Exception {
		JSONObject json = new JSONObject().put("orderId", orderId).put("productId", product).put("purchaseState", 0)
				.put("purchaseToken", "tok-" + product).put("purchaseTime", 1L);
		if (profileId != null)
			json.put("obfuscatedProfileId", profileId);
		return new Purchase(json.toString(), "");
	}

	@Test
	public void payIsRefusedWithoutProductUserOrRole() {
		// Three refusals come in order: an empty product, then no logged-in user, then a user with
		// no role. Each answers fail 100 with no wait, so the checks run before any request.
		pay("");
		assertEquals("fail 100", paid.toString());
		paid.setLength(0);
		pay("gems.60");
		assertEquals("fail 100", paid.toString());
		loggedIn("payer01");
		paid.setLength(0);
		// game type "1" needs the role
		pay("gems.60");
		assertEquals("fail 100", paid.toString());
		assertFalse(server.interfaceIds().contains("0015"));
	}

	@Test
	public void payMakesAnOrderAndTheCancelledPurchaseFails() throws Exception {
		loggedIn("payer02");
		// the overload with ids fills the role the game has not set
		entry.Brasaria_Pay("gems.60", "0.99USD", "USD", "Gems", "1", "60 gems", "", "ext", payment, "10", "1", null, "s1", "r1");
		Wait.until(() -> paid.length() > 0);
		// The checkout hook is left null here, which is the cancelled case. The order is still
		// made, so the server holds exactly one order even though the callback reports 103.
		assertEquals("fail 103", paid.toString());
		assertEquals(1, server.orders.size());
		String oid = server.orders.keySet().iterator().next();
		// The order id the server made is kept in the shared model's charge info, and the role id
		// "r1" given to the overload ends up in the model's game info.
		assertEquals(oid, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
		assertEquals("gems.60", server.orders.get(oid).getString("propId"));
		assertEquals("r1", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
	}

	@Test
	public void aPaidPurchaseStillNeedsItsSignature() {
		loggedIn("payer03");
		// Setting the role lets the shorter overload pass the role check. The trailing "11" in the
		// pay call then updates the role level, as asserted below.
		entry.Brasaria_SetGameInfo(2, "S1", "s1", "Hero", "r1", "10", "1");
		// Answers every store launch with a purchase for the requested product and the profile id
		// the SDK set, so the flow gets as far as signature verification. A JSON failure makes it
		// return null.
		BillingClient.checkout = params -> {
			try {
				return purchase("GPA.1", params.getProductId(), params.getObfuscatedProfileId());
			} catch (Exception e) {
				return null;
			}
		};
		entry.Brasaria_Pay("gems.60", "0.99USD", "USD", "Gems", "1", "60 gems", "", "ext", payment, "11", "1");
		Wait.until(() -> paid.length() > 0);
		// The empty signature ends the flow with -4, and the googlePlayPay query path is never
		// requested.
		assertEquals("fail -4", paid.toString());
		assertEquals("11", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv());
		assertFalse(server.interfaceIds().contains("/billing/palmBilling/googlePlayPay/query.do"));
	}

	@Test
	public void behindTheSignatureTheServerVerifiesTheOrderAndThePurchaseIsConsumed() throws Exception {
		loggedIn("payer04");
		entry.Brasaria_SetGameInfo(2, "S1", "s1", "Hero", "r1", "10", "1");
		// This pay call only creates the order. Its answer is discarded, and the order id is read
		// from the server.
		pay("gems.60");
		Wait.until(() -> paid.length() > 0);
		paid.setLength(0);
		String oid = server.orders.keySet().iterator().next();
		// The purchase names the real order id as its profile id and is placed in owned, so the
		// later consumption shows up as the list emptying.
		Purchase p = purchase("GPA.2", "gems.60", oid);
		BillingClient.owned.add(p);
		// server_check is private and sits behind the signature check, so it is reached by
		// reflection with the order id, the purchase, 0 and "1".
		Method check = Brasaria_Google_Charging.class.getDeclaredMethod("server_check", String.class, Purchase.class,
				int.class, String.class);
		check.setAccessible(true);
		check.invoke(Brasaria_FBPlay_Charging.getGoogle(), oid, p, 0, "1");
		// Both conditions must hold: the callback has answered and the purchase has been consumed
		// out of owned.
		Wait.until(() -> paid.length() > 0 && BillingClient.owned.isEmpty());
		// A verified order answers code 101 with its order id and product id, and the server marks
		// that order paid.
		assertEquals("success 101 " + oid + " gems.60", paid.toString());
		assertTrue(server.orders.get(oid).optBoolean("paid"));

		// an order the server never made is not paid
		paid.setLength(0);
		Purchase forged = purchase("GPA.3", "gems.60", "BR-none");
		check.invoke(Brasaria_FBPlay_Charging.getGoogle(), "BR-none", forged, 0, "1");
		Wait.until(() -> paid.length() > 0);
		// An order id the server does not know answers 102.
		assertEquals("fail 102", paid.toString());
	}

	@Test
	public void giftExchangeMapsTheServersAnswer() {
		loggedIn("payer05");
		final StringBuilder got = new StringBuilder();
		Brasaria_GiftExchangeCallBack cb = new Brasaria_GiftExchangeCallBack() {
			public void Brasaria_Success(String packageId, String extendInfo) {
				got.append("ok " + packageId + " " + extendInfo + ";");
			}

			public void Brasaria_Fail(int code) {
				got.append("fail " + code + ";");
			}
		};
		// An empty package id is refused at once with 111. A package and token succeed and echo
		// the package id and extend info "x". An empty token leads to the server's 21003 being
		// passed on.
		entry.Brasaria_GiftExchange("", "token", "x", cb);
		assertEquals("fail 111;", got.toString());
		entry.Brasaria_GiftExchange("pack1", "token", "x", cb);
		Wait.until(() -> got.toString().contains("ok"));
		entry.Brasaria_GiftExchange("pack1", "", "x", cb);
		Wait.until(() -> got.toString().contains("21003"));
		// The accumulated string also fixes the order of the three answers.
		assertEquals("fail 111;ok pack1 x;fail 21003;", got.toString());
	}

	@Test
	public void productListsReachTheGameThroughSpreads() throws Exception {
		// This test needs no login, because product details are asked for through the Spreads key
		// alone.
		entry.Brasaria_Channel_Spreads("SkuDetails", "gems.60", "gems.120");
		Wait.until(() -> AppActivity.events.stream().anyMatch(e -> e.startsWith("Spreads(SkuDetails, [")));
		String list = AppActivity.events.stream().filter(e -> e.startsWith("Spreads(SkuDetails, [")).findFirst().get();
		// The JSON array is cut out of the event by dropping the prefix and the closing
		// parenthesis, so "Spreads(SkuDetails, [...])" leaves "[...]".
		JSONArray products = new JSONArray(list.substring("Spreads(SkuDetails, ".length(), list.length() - 1));
		assertEquals(2, products.length());
		assertEquals("gems.60", products.getJSONObject(0).getString("productId"));
		// Subscription products go through their own key, and only the arrival of their event is
		// checked.
		entry.Brasaria_Channel_Spreads("SubsSkuDetails", "subs.month");
		Wait.until(() -> AppActivity.events.stream().anyMatch(e -> e.startsWith("Spreads(SubsSkuDetails, [")));
	}

	@Test
	public void heldPurchasesAreFoundAndPromotionCodesRedeemed() throws Exception {
		loggedIn("payer06");
		// nothing held: the queries answer and nothing is sent
		entry.Brasaria_SetGameInfo(2, "S1", "s1", "Hero", "r1", "10", "1");
		entry.Brasaria_Channel_Spreads("CheckGooglePromotionCode", "http://game.example/deliver");
		// A "0032" request marks that the check has run. With nothing owned, no "0013" request
		// follows.
		Wait.until(() -> server.interfaceIds().contains("0032"));
		assertFalse(server.interfaceIds().contains("0013"));
		// a promotion code redeemed in the store is held without an order
		BillingClient.owned.add(purchase("GPA.9", "promo.giftcard", null));
		entry.Brasaria_SetGameInfo(2, "S1", "s1", "Hero", "r1", "10", "1");
		// once the store's promotion ids are known, the player is asked to redeem it
		Wait.until(() -> {
			// Each poll re-sends the check until the tip dialog shows, since an earlier check can
			// run before the promotion ids have arrived.
			if (!(ShadowDialog.getLatestDialog() instanceof Brasaria_Google_Tip))
				entry.Brasaria_Channel_Spreads("CheckGooglePromotionCode", "http://game.example/deliver");
			return ShadowDialog.getLatestDialog() instanceof Brasaria_Google_Tip;
		});
		assertTrue(server.interfaceIds().contains("/billing/google/getPropList.do"));
		// redeeming starts with the signature check, which holds
		Dialog tip = ShadowDialog.getLatestDialog();
		view(tip, "brasaria_google_tip_confirm_btn").performClick();
		// Idling the main looper runs the confirm button's posted work. Because the signature is
		// empty, no "0013" request is sent.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(server.interfaceIds().contains("0013"));
		// behind the signature check the code is redeemed at the server and the game hears of it
		Method verify = Brasaria_Google_Charging.class.getDeclaredMethod("verifyGooglePromotionCode", Purchase.class);
		verify.setAccessible(true);
		verify.invoke(Brasaria_FBPlay_Charging.getGoogle(), BillingClient.owned.get(0));
		// The result arrives in a new tip that is not the confirm dialog, and its message must
		// equal the success string resource.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof Brasaria_Google_Tip && ShadowDialog.getLatestDialog() != tip);
		assertTrue(server.interfaceIds().contains("0013"));
		assertEquals(Brasaria_GetResId.GetString(game, "brasaria_googlelib_promotioncode_success_msg"),
				((android.widget.TextView) view(ShadowDialog.getLatestDialog(), "brasaria_google_tip_msg")).getText().toString());
	}

	@Test
	public void preRegistrationAndPointsRewardsAreFoundAndRedeemedBehindTheSignature() throws Exception {
		loggedIn("payer07");
		entry.Brasaria_SetGameInfo(2, "S1", "s1", "Hero", "r1", "10", "1");
		// A held reward purchase has no order, and the check answers the game with 1 once it sees
		// the product.
		BillingClient.owned.add(purchase("GPA.10", "prereg.reward", null));
		entry.Brasaria_Channel_Spreads("CheckGooglePreRegistrationCode", "prereg.reward");
		Wait.until(() -> AppActivity.events.contains("Spreads(CheckGooglePreRegistrationCode, 1)"));
		// Consuming the reward passes the same role values set above plus a delivery url, but the
		// empty signature stops it before any "0011" request.
		entry.Brasaria_Channel_Spreads("ConsumeGooglePreRegistrationCode", "prereg.reward", "r1", "Hero", "s1", "http://game.example/deliver", "");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(server.interfaceIds().contains("0011"));
		Method verify = Brasaria_Google_Charging.class.getDeclaredMethod("verifyGooglePreRegistrationCode", Purchase.class);
		verify.setAccessible(true);
		// Verifying directly by reflection skips the signature check, sends "0011" and reports 1
		// back to the game.
		verify.invoke(Brasaria_FBPlay_Charging.getGoogle(), BillingClient.owned.get(0));
		Wait.until(() -> AppActivity.events.contains("Spreads(ConsumeGooglePreRegistrationCode, 1)"));
		assertTrue(server.interfaceIds().contains("0011"));

		// a Play Points reward held in the store is found again when the game comes back
		BillingClient.owned.clear();
		BillingClient.owned.add(purchase("GPA.11", "promo.points", null));
		// Each poll calls onResume again until the resume check has reported 1.
		Wait.until(() -> {
			if (!AppActivity.events.contains("Spreads(GooglePointsCodeResume, 1)"))
				entry.Brasaria_onResume();
			return AppActivity.events.contains("Spreads(GooglePointsCodeResume, 1)");
		});
		verify = Brasaria_Google_Charging.class.getDeclaredMethod("verifyGooglePointsCode", Purchase.class);
		verify.setAccessible(true);
		verify.invoke(Brasaria_FBPlay_Charging.getGoogle(), BillingClient.owned.get(0));
		// Verifying the points reward sends a "0014" request.
		Wait.until(() -> server.interfaceIds().contains("0014"));
	}

	@Test
	public void reviewOpensTheGamesStorePage() {
		entry.Brasaria_Channel_Spreads("showAppReview");
		// The review opens the store page through an activity intent, so the next started activity
		// is read instead of a dialog.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=com.renveto.our.kof", started.getDataString());
	}

	@Test
	public void theChannelAnswersTheOtherCalls() {
		// An unknown key given with a map answers the empty string, and the dispatcher answers
		// false for a null. The frame and agreement calls start no activity in this setup.
		assertEquals("", entry.Brasaria_Channel_Spreads(new HashMap<String, Object>(), "anything"));
		assertFalse(entry.Brasaria_channelsDispatcher(game, new HashMap<String, Object>(), null));
		entry.Brasaria_OpenFrame();
		entry.Brasaria_CloseFrame();
		entry.OpenUserAgreement();
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
