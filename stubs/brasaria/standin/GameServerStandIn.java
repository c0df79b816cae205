/*
 * Stand-in for the game's server: one small HTTP server on 127.0.0.1 that answers the requests of
 * the SDK with the fields and codes its code reads. Requests come as jsonStr (DES with the session
 * key) and dk (the session key, DES with PUBLIC_KEY); answers go back DES with the session key.
 * Its port is the one of the init address in the game's brasaria.cfg. It keeps what the jobs need
 * (accounts, guests, events) in memory; it is no full game backend.
 */
package brasaria.standin;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import brasaria.tools.android.secret.DK_CreateSecret;

public class GameServerStandIn {
	/** The key the native-library stand-in hands the SDK to wrap its session keys. */
	public static final String PUBLIC_KEY = "Kof#2019";

	private static final String SERVER_KEY = "brasaria.standin.server";
	private static GameServerStandIn running;

	/** Every decrypted request, with "path" added, in arrival order. */
	public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Answers of the update check (0034): no update, an optional one, or a forced one. */
	public volatile boolean updateAvailable, updateForced;
	/** The activity notice (0035) page, or null when there is none. */
	public volatile String noticeUrl;
	/** false: every request fails, as when the server cannot be reached. */
	public volatile boolean answering = true;
	/** How long an account waits to be deleted after 0069, in seconds. */
	public volatile long deletionSeconds = 72 * 3600;
	/** The code of the last image code (0071), as the person reads it off the image. */
	public volatile String imageCode;
	/** Whether a rank-list campaign runs (1000 actFlag). */
	public volatile boolean campaign = true;
	/** The rank-list score of each account id. */
	public final Map<String, Integer> scores = Collections.synchronizedMap(new HashMap<String, Integer>());
	/** The customer-service "new reply" status (myStatus). */
	public volatile String replyStatus = "0";

	private final HttpServer server;
	private final String base;
	private final AtomicInteger ids = new AtomicInteger(100000);
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	/** Customer-service questions by their id (content, owner, level). */
	public final Map<String, JSONObject> questions = Collections.synchronizedMap(new HashMap<String, JSONObject>());
	/** Push registrations by registration id (deviceId, userId). */
	public final Map<String, JSONObject> pushDevices = Collections.synchronizedMap(new HashMap<String, JSONObject>());
	/** Orders made by 0015, by their id. */
	public final Map<String, JSONObject> orders = Collections.synchronizedMap(new HashMap<String, JSONObject>());
	/** The store's promotion products: product id to type (10006 gift card, 10007 points, 10008 early access). */
	private static final String[][] PROMOTIONS = { { "promo.giftcard", "10006" }, { "promo.points", "10007" },
			{ "promo.eap", "10008" } };

	private GameServerStandIn(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + port;
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts the server on the port of brasaria.cfg's init address and clears its state. One server
	 * runs per process: a copy of this class in another class loader (another Robolectric sandbox)
	 * that started its own is stopped first.
	 */
	public static synchronized GameServerStandIn start(Context context) throws Exception {
		Object current = System.getProperties().get(SERVER_KEY);
		if (running == null || current != running.server) {
			if (current instanceof HttpServer)
				((HttpServer) current).stop(0);
			Properties cfg = new Properties();
			InputStream in = context.getAssets().open("brasaria.cfg");
			cfg.load(in);
			in.close();
			running = new GameServerStandIn(URI.create(cfg.getProperty("initUrl").split(",")[0].trim()).getPort());
			System.getProperties().put(SERVER_KEY, running.server);
		}
		running.reset();
		return running;
	}

	private synchronized void reset() {
		requests.clear();
		accounts.clear();
		tokens.clear();
		orders.clear();
		pushDevices.clear();
		questions.clear();
		scores.clear();
		campaign = true;
		answering = true;
		deletionSeconds = 72 * 3600;
		imageCode = null;
		updateAvailable = updateForced = false;
		noticeUrl = null;
		replyStatus = "0";
	}

	/** http://127.0.0.1:port */
	public String baseUrl() {
		return base;
	}

	/** The interface ids (or paths) of the requests so far. */
	public List<String> interfaceIds() {
		List<String> out = new ArrayList<String>();
		synchronized (requests) {
			for (JSONObject r : requests) {
				JSONObject common = r.optJSONObject("common");
				String id = common != null ? common.optString("interfaceId") : r.optString("interfaceId", r.optString("eventId"));
				out.add(id.isEmpty() ? r.optString("path") : id);
			}
		}
		return out;
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (!answering)
				throw new IllegalStateException("not answering");
			byte[] out;
			String type = "text/plain; charset=utf-8";
			if ("POST".equals(ex.getRequestMethod())) {
				Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (path.startsWith("/push/")) {
					out = push(path.substring("/push/".length()), form).getBytes(StandardCharsets.UTF_8);
					ex.sendResponseHeaders(200, out.length);
					ex.getResponseBody().write(out);
					ex.getResponseBody().close();
					return;
				}
				// the rank list sends no session key: its data is under the library's key
				String key = form.containsKey("dk") ? DK_CreateSecret.DecryptByDESFromStringKey(form.get("dk"), PUBLIC_KEY) : PUBLIC_KEY;
				JSONObject req = new JSONObject(DK_CreateSecret.DecryptByDESFromStringKey(form.get("jsonStr"), key));
				req.put("path", path);
				requests.add(req);
				JSONObject answer = answer(path, req);
				// the purchase verification answers in plain JSON, every other request in DES
				out = (answer == null ? "" : path.contains("/palmBilling/") ? answer.toString()
						: DK_CreateSecret.EncryptByDESFromStringKey(answer.toString(), key)).getBytes(StandardCharsets.UTF_8);
			} else {
				type = "text/html; charset=utf-8";
				out = page(path).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "0").put("reset", "1000").put("desc", "ok");
	}

	private static JSONObject fail(String reset, String desc) throws Exception {
		return new JSONObject().put("status", "1").put("reset", reset).put("desc", desc);
	}

	private String page(String path) {
		if (path.endsWith("/uservice/sdk/lowVersionData"))
			return "{\"files\":{}}";
		return "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
	}

	private synchronized JSONObject answer(String path, JSONObject req) throws Exception {
		if (path.equals("/init"))
			return init();
		if (path.startsWith("/statistics") || path.startsWith("/user/heartbeat"))
			return ok();
		if (path.startsWith("/user"))
			return user(req);
		if (path.contains("/palmBilling/"))
			return verify(path, req);
		if (path.equals("/gsc"))
			return rankList(req);
		if (path.startsWith("/customerservice/sdk/"))
			return service(path.substring("/customerservice/sdk/".length()), req);
		if (path.endsWith("/google/getPropList.do"))
			return promotions();
		if (path.endsWith("/gameClient/main.do"))
			return billing(req);
		return fail("9999", "unknown request " + path);
	}

	private JSONObject init() throws Exception {
		JSONObject user = new JSONObject().put("url", base + "/user").put("initHeartbeat", "30")
				.put("heartbeatUrl", base + "/user/heartbeat.do").put("mobileSwitch", "0").put("emailSwitch", "1");
		return ok().put("initBilling", new JSONObject().put("url", base + "/billing").put("url2", base + "/billing2"))
				.put("initStatistics", new JSONObject().put("url", base + "/statistics"))
				.put("initUser", user)
				.put("initGscFront", new JSONObject().put("url", base + "/gsc"))
				.put("initUserProtocol", new JSONObject().put("protocolUrl", base + "/protocol.html").put("protocolVer", "1.0"));
	}

	private JSONObject user(JSONObject req) throws Exception {
		String id = req.optString("interfaceId");
		switch (id) {
		case "0030":
			return ok().put("deviceUniqueId", "dev-" + Integer.toHexString(req.optString("newUdid").hashCode()));
		case "0032":
			return tokens.containsKey(req.optString("tokenId")) ? ok() : fail("1001", "not logged in");
		case "0034":
			return ok().put("update", updateAvailable ? "1" : "0").put("force", updateForced ? "1" : "0")
					.put("url", base + "/download.html").put("desc", "A new version is ready.");
		case "0035":
			return ok().put("isNotice", noticeUrl != null ? "1" : "0").put("noticeUrl", noticeUrl == null ? "" : noticeUrl);
		case "0003":
			return login(req);
		case "0040":
			return bind(req);
		case "0002":
			return thirdPartyLogin(req);
		case "0071":
			return imageCodeAnswer(req);
		case "0069":
			return applyForDeletion(req);
		case "0070":
			return recover(req);
		case "0047":
		case "0056":
			return convertIds(req);
		default:
			return fail("9999", "unknown interface " + id);
		}
	}

	/** 0003: loginFlag 0 logs in, 9 registers, 10 logs a guest in by its device id. */
	private JSONObject login(JSONObject req) throws Exception {
		JSONObject u = req.optJSONObject("userInfo");
		String name = u == null ? "" : u.optString("userName");
		String pwd = u == null ? "" : u.optString("userPwd");
		JSONObject account;
		switch (req.optString("loginFlag")) {
		case "9":
			if (accounts.containsKey(name))
				return fail("1004", "user name taken");
			account = newAccount(name, pwd, "2");
			accounts.put(name, account);
			break;
		case "10":
			String device = "guest:" + u.optString("deviceUniqueID");
			account = accounts.get(device);
			if (account == null) {
				account = newAccount("", "", "1");
				accounts.put(device, account);
			}
			break;
		default:
			account = accounts.get(name);
			if (account == null)
				return fail("1002", "no such user");
			if (!account.getString("pwd").equals(pwd))
				return fail("1003", "wrong password");
		}
		if (deleted(account))
			return fail("1210", "account deleted");
		String token = "tk" + ids.incrementAndGet();
		tokens.put(token, account);
		JSONObject info = new JSONObject().put("id", account.getString("id")).put("userName", account.getString("name"));
		return withDeletion(account, ok()).put("tokenId", token).put("userInfo", info)
				.put("userPlatformId", account.getString("id")).put("loginType", account.getString("loginType"))
				.put("bindingMode", account.getString("name").isEmpty() ? "1" : "2");
	}

	private static JSONObject billingAnswer(int status, int reset, JSONObject options) throws Exception {
		return new JSONObject().put("common", new JSONObject().put("status", status).put("reset", reset).put("desc", ""))
				.put("options", options == null ? new JSONObject() : options);
	}

	/** The billing requests: 0015 makes an order, 0016 exchanges a gift, 0011/0013/0014 redeem store codes. */
	private JSONObject billing(JSONObject req) throws Exception {
		JSONObject common = req.getJSONObject("common");
		JSONObject o = req.optJSONObject("options");
		if (!tokens.containsKey(common.optString("tokenId")))
			return billingAnswer(1, 21002, null);
		switch (common.optString("interfaceId")) {
		case "0015":
			String propId = o.optString("propId");
			if (propId.isEmpty())
				return billingAnswer(1, 21001, null);
			String oid = "BR" + ids.incrementAndGet();
			JSONObject order = new JSONObject().put("oid", oid).put("propId", propId).put("userId", o.optString("userId"));
			orders.put(oid, order);
			return billingAnswer(0, 21000, new JSONObject().put("propType", propId).put("currencyType", o.optString("currencyType"))
					.put("isView", "1").put("propCount", o.optString("propCount", "1")).put("propName", o.optString("propName"))
					.put("userid", o.optString("userId")).put("continuOrderSwitch", "0").put("propRatio", 1).put("oid", oid)
					.put("gwcashtype", "google").put("paytype", propId.startsWith("subs.") ? "10005" : "10001")
					.put("orderid", oid).put("chaid", "google").put("channelnumber", "1")
					.put("extendinfo", o.optString("extendParams")));
		case "0016":
			if (o.optString("purchaseToken").isEmpty())
				return billingAnswer(1, 21003, null);
			return billingAnswer(0, 21000, new JSONObject().put("packageId", o.optString("packageId")));
		case "0011":
		case "0013":
		case "0014":
			return billingAnswer(0, 21000, new JSONObject().put("propId", o.optString("propId")));
		default:
			return billingAnswer(1, 29999, null);
		}
	}

	private JSONObject promotions() throws Exception {
		org.json.JSONArray data = new org.json.JSONArray();
		for (String[] p : PROMOTIONS)
			data.put(new JSONObject().put("gamePropId", p[0]).put("productType", p[1]));
		return billingAnswer(1, 0, new JSONObject().put("data", data));
	}

	/**
	 * The purchase verification: the sign must be the MD5 of the purchase's fields and, with an
	 * order id (ssid), the order must exist for that product. Anything else is answered with nothing.
	 */
	private JSONObject verify(String path, JSONObject req) throws Exception {
		String ssid = req.optString("ssid");
		String head = ssid.isEmpty() ? "" : ssid + "|";
		String sign = md5(head + req.optString("other_ssid") + "|" + req.optString("result") + "|" + req.optString("goodid") + "|null");
		if (!sign.equals(req.optString("sign")))
			return null;
		if (!ssid.isEmpty()) {
			JSONObject order = orders.get(ssid);
			if (order == null || !order.getString("propId").equals(req.optString("goodid")))
				return null;
			order.put("paid", true);
		}
		return new JSONObject().put("result", "1").put("resultCode", "0");
	}

	private static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/**
	 * The customer service: questions per user; "newReply" answers myStatus, "submit" keeps a
	 * question, "reply" answers it, "add" and "evaluate" change one of the user's questions.
	 */
	private JSONObject service(String page, JSONObject req) throws Exception {
		JSONObject account = tokens.get(req.optString("tokenId"));
		if (account == null)
			return fail("1001", "not logged in");
		JSONObject q = questions.get(req.optString("qId"));
		if (q != null && !q.getString("owner").equals(account.getString("id")))
			q = null;
		switch (page) {
		case "newReply.do":
			return ok().put("myStatus", replyStatus);
		case "submit.do":
			if (req.optString("content").isEmpty())
				return fail("1140", "empty question");
			String qId = "Q" + ids.incrementAndGet();
			questions.put(qId, new JSONObject().put("content", req.optString("content")).put("owner", account.getString("id")));
			return ok().put("qId", qId);
		case "reply.do":
			return q == null ? fail("1141", "no such question")
					: ok().put("reply", "We have received your question: " + q.optString("content"));
		case "add.do":
			if (q == null)
				return fail("1141", "no such question");
			q.put("content", q.optString("content") + "\n" + req.optString("content"));
			return ok();
		case "evaluate.do":
			if (q == null)
				return fail("1141", "no such question");
			q.put("level", req.optString("level"));
			return ok();
		default:
			return fail("9999", "unknown page " + page);
		}
	}

	/** The push server: register, unregister and registerWithUserId keep the devices to push to. */
	private synchronized String push(String action, Map<String, String> form) throws Exception {
		String regId = form.get("regId");
		JSONObject request = new JSONObject(form).put("path", "/push/" + action);
		requests.add(request);
		if (action.equals("unregister")) {
			pushDevices.remove(regId);
		} else {
			JSONObject device = pushDevices.get(regId);
			if (device == null)
				pushDevices.put(regId, device = new JSONObject());
			if (form.containsKey("deviceId"))
				device.put("deviceId", form.get("deviceId"));
			if (form.containsKey("userId"))
				device.put("userId", form.get("userId"));
		}
		return "ok";
	}

	/** 1000: the running campaign and its two pages; 1003: a signed score change of the token's account. */
	private JSONObject rankList(JSONObject req) throws Exception {
		if (req.optString("interfaceId").equals("1000")) {
			if (!campaign)
				return new JSONObject().put("status", "0").put("actFlag", "0");
			return new JSONObject().put("status", "0").put("actFlag", "1").put("activityInfo", new JSONObject()
					.put("actId", "A1").put("actName", "Spring cup").put("url1", base + "/rank.html").put("url2", base + "/campaign.html"));
		}
		JSONObject account = tokens.get(req.optString("tokenId"));
		String sign = md5(req.optString("reqkey") + "|" + req.optString("serviceId") + "|" + req.optString("channelId") + "|"
				+ req.optString("localeId") + "|" + req.optString("platformId") + "|" + req.optString("deviceMac") + "|"
				+ req.optString("deviceUniqueId") + "|" + req.optString("score") + "|" + req.optString("type") + "|"
				+ req.optString("tokenId"));
		if (account == null || !sign.equals(req.optString("reqsign")))
			return new JSONObject().put("status", "1").put("desc", "refused");
		int score = Integer.parseInt(req.optString("score"));
		String id = account.getString("id");
		Integer total = scores.get(id);
		scores.put(id, (total == null ? 0 : total) + ("1".equals(req.optString("type")) ? -score : score));
		return new JSONObject().put("status", "0");
	}

	/** 0002: a Facebook user (sdkParams.Uid) gets an account the first time, the same one after. */
	private JSONObject thirdPartyLogin(JSONObject req) throws Exception {
		String uid = req.getJSONObject("sdkParams").optString("Uid");
		if (uid.isEmpty())
			return fail("1005", "no platform user");
		JSONObject account = accounts.get("fb:" + uid);
		if (account == null) {
			account = newAccount("", "", "0").put("fbUid", uid);
			accounts.put("fb:" + uid, account);
		}
		if (deleted(account))
			return fail("1210", "account deleted");
		String token = "tk" + ids.incrementAndGet();
		tokens.put(token, account);
		JSONObject info = new JSONObject().put("id", account.getString("id")).put("userName", account.getString("name"));
		return withDeletion(account, ok()).put("tokenId", token).put("userInfo", info.toString()).put("userPlatformId", uid)
				.put("loginType", account.getString("loginType")).put("bindingMode", account.getString("name").isEmpty() ? "1" : "2");
	}

	/** 0047/0056: the accounts of the Facebook ids that have one. */
	private JSONObject convertIds(JSONObject req) throws Exception {
		org.json.JSONArray infos = new org.json.JSONArray();
		for (String fb : req.optString("otherPlatformUserIds").split(",")) {
			JSONObject account = accounts.get("fb:" + fb);
			if (account != null)
				infos.put(new JSONObject().put("userId", account.getString("id")).put("otherPlatformUserId", fb));
		}
		return ok().put("userInfos", infos);
	}

	private static boolean deleted(JSONObject account) {
		return account.has("deleteAt") && System.currentTimeMillis() >= account.optLong("deleteAt");
	}

	/** A login of an account waiting for deletion carries delActInfo with the seconds left. */
	private static JSONObject withDeletion(JSONObject account, JSONObject answer) throws Exception {
		if (account.has("deleteAt"))
			answer.put("delActInfo", new JSONObject().put("isApplyForDelete", "1")
					.put("remainingTime", String.valueOf((account.getLong("deleteAt") - System.currentTimeMillis()) / 1000)));
		return answer;
	}

	/** 0071: a new four-digit code for the token's account, drawn as a PNG image (Base64). */
	private JSONObject imageCodeAnswer(JSONObject req) throws Exception {
		JSONObject account = tokens.get(req.optString("tokenId"));
		if (account == null)
			return fail("1001", "not logged in");
		String code = String.format("%04d", new java.util.Random().nextInt(10000));
		account.put("imageCode", code);
		imageCode = code;
		return ok().put("imgStr", java.util.Base64.getEncoder().encodeToString(CodeImage.png(code)));
	}

	/** 0069: with the right image code the account is deleted after deletionSeconds. */
	private JSONObject applyForDeletion(JSONObject req) throws Exception {
		JSONObject account = tokens.get(req.optString("tokenId"));
		if (account == null)
			return fail("1001", "not logged in");
		if (!req.optString("verifyCode").equals(account.optString("imageCode")))
			return fail("1129", "wrong code");
		account.remove("imageCode");
		account.put("deleteAt", System.currentTimeMillis() + deletionSeconds * 1000);
		tokens.remove(req.optString("tokenId"));
		return ok();
	}

	/** 0070: the account (userInfo.userId) is no longer waiting for deletion. */
	private JSONObject recover(JSONObject req) throws Exception {
		String userId = req.getJSONObject("userInfo").optString("userId");
		for (JSONObject account : accounts.values())
			if (account.getString("id").equals(userId) && account.has("deleteAt") && !deleted(account)) {
				account.remove("deleteAt");
				return ok().put("isCancelDelSuc", "1");
			}
		return fail("1130", "nothing to recover");
	}

	/** 0040: the guest of the token gets a name, a password and an e-mail. */
	private JSONObject bind(JSONObject req) throws Exception {
		JSONObject account = tokens.get(req.optString("tokenId"));
		JSONObject u = req.getJSONObject("userInfo");
		String name = u.optString("username");
		if (account == null)
			return fail("1001", "not logged in");
		if (accounts.containsKey(name))
			return fail("1004", "user name taken");
		account.put("name", name).put("pwd", u.optString("password")).put("email", u.optString("email"));
		accounts.put(name, account);
		return ok().put("bindingMode", "2");
	}

	private JSONObject newAccount(String name, String pwd, String loginType) throws Exception {
		return new JSONObject().put("id", String.valueOf(ids.incrementAndGet())).put("name", name).put("pwd", pwd)
				.put("loginType", loginType);
	}
}
