/*
 * Sends billing requests and returns their results through a listener. start_getChargeInfo_new and
 * start_GiftExchange build the request's "options" from their arguments and the shared
 * Brasaria_Entry_Model. send adds a "common" block with the interface id, token and init data,
 * calls listener.start(), and posts to the billing address through Brasaria_Net.postAsync. Each
 * request calls start() once, then GetChargeInfo_Res once, with the answer's status, reset and
 * options or with -1, -1, null.
 */
package brasaria.android.pay;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/**
 * The billing requests at the billing address + "/gameClient/main.do": an order for a product
 * (interface 0015) and a gift exchange (0016), in the SDK's form (Brasaria_Net). The answer's
 * common.status and common.reset and its options reach the listener on the main thread; -1, -1,
 * null when no answer came.
 */
public class Brasaria_Charge_GetChargeInfo {
	private static final String Log_Tag = "Brasaria_Charge_GetChargeInfo ";
	private final Context mContext;

	/**
	 * start() comes before any network work; GetChargeInfo_Res comes after an answer or after a
	 * failure to build the request.
	 */
	public interface GetChargeInfo_Listener {
		void start();

		void GetChargeInfo_Res(int staticsID, int resultCode, JSONObject responseObj);
	}

	public Brasaria_Charge_GetChargeInfo(Context context) {
		mContext = context;
	}

	public void start_getChargeInfo_new(String pbid, String propName, String propCount, String cash, String currency,
			String extendParams, String gameUrl, String extra1, String extra2, GetChargeInfo_Listener listener,
			String roleLv, String roleVipLv) {
		// The user, role and server come from the shared model, so the game must set them before
		// ordering.
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		JSONObject options = new JSONObject();
		try {
			// Each value goes through isStringNull, so every field is sent, as "" when unset. A
			// JSONException is only printed, and the order is still sent with the fields put so
			// far.
			options.put("propId", isStringNull(pbid));
			options.put("propName", isStringNull(propName));
			options.put("propCount", isStringNull(propCount));
			options.put("chargeCash", isStringNull(cash));
			options.put("currencyType", isStringNull(currency));
			options.put("extendParams", isStringNull(extendParams));
			options.put("deliverUrl", isStringNull(gameUrl));
			options.put("userId", isStringNull(model.userInfo.getUserID()));
			options.put("roleId", isStringNull(model.mGameInfo.getRoleId()));
			options.put("roleName", isStringNull(model.mGameInfo.getRoleName()));
			options.put("gameServerId", isStringNull(model.mGameInfo.getGameServerId()));
			options.put("roleLevel", isStringNull(roleLv));
			options.put("roleVipLevel", isStringNull(roleVipLv));
			options.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send("0015", options, listener);
	}

	/**
	 * Sends a gift exchange: package, purchase token and extra info, with the current user, role
	 * and server.
	 */
	public void start_GiftExchange(GetChargeInfo_Listener listener, String packageId, String purchaseToken, String extendInfo) {
		JSONObject options = new JSONObject();
		try {
			options.put("packageId", isStringNull(packageId));
			options.put("purchaseToken", isStringNull(purchaseToken));
			options.put("extendInfo", isStringNull(extendInfo));
			options.put("userId", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
			options.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
			options.put("gameServerId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send("0016", options, listener);
	}

	private void send(String interfaceId, JSONObject options, final GetChargeInfo_Listener listener) {
		// start() runs before the request is built, so the listener gets its result even when
		// building fails.
		listener.start();
		JSONObject req;
		try {
			JSONObject common = new JSONObject();
			common.put("interfaceId", interfaceId);
			common.put("tokenId", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken()));
			common.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			common.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			common.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			common.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			req = new JSONObject().put("common", common).put("options", options);
		} catch (JSONException e) {
			listener.GetChargeInfo_Res(-1, -1, null);
			return;
		}
		Logs.i("msg", Log_Tag + "options = " + options);
		Brasaria_Net.postAsync(mContext, Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + Brasaria_Statics.bUrl,
				req, new Brasaria_Net.Answer() {
					@Override
					public void onAnswer(JSONObject answer) {
						// No answer or no "common" object gives -1, -1, null. A missing status or
						// reset becomes -1, and options may be null.
						JSONObject common = answer == null ? null : answer.optJSONObject("common");
						if (common == null)
							listener.GetChargeInfo_Res(-1, -1, null);
						else
							listener.GetChargeInfo_Res(common.optInt("status", -1), common.optInt("reset", -1),
									answer.optJSONObject("options"));
					}
				});
	}

	/**
	 * Turns null into "", so no field is left out of the request.
	 */
	private static String isStringNull(String arg) {
		return arg == null ? "" : arg;
	}
}
