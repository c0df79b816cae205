/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, the 5.x-7.x surface the SDK
 * calls). See BillingClient for what it does.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A purchase, read from its JSON (orderId, productId or productIds, purchaseState 0 = purchased,
 * 4 = pending, purchaseToken, purchaseTime, acknowledged, obfuscatedAccountId, obfuscatedProfileId).
 */
public final class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws org.json.JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.json = new JSONObject(originalJson);
	}

	public static final class PurchaseState {
		public static final int UNSPECIFIED_STATE = 0;
		public static final int PURCHASED = 1;
		public static final int PENDING = 2;
	}

	public static final class AccountIdentifiers {
		private final String accountId;
		private final String profileId;

		AccountIdentifiers(String accountId, String profileId) {
			this.accountId = accountId;
			this.profileId = profileId;
		}

		public String getObfuscatedAccountId() {
			return accountId;
		}

		public String getObfuscatedProfileId() {
			return profileId;
		}
	}

	public List<String> getProducts() {
		List<String> out = new ArrayList<String>();
		JSONArray ids = json.optJSONArray("productIds");
		if (ids != null)
			for (int i = 0; i < ids.length(); i++)
				out.add(ids.optString(i));
		else if (json.has("productId"))
			out.add(json.optString("productId"));
		return out;
	}

	public String getOrderId() {
		return json.optString("orderId", null);
	}

	public long getPurchaseTime() {
		return json.optLong("purchaseTime");
	}

	public int getPurchaseState() {
		switch (json.optInt("purchaseState", 0)) {
		case 0:
			return PurchaseState.PURCHASED;
		case 4:
			return PurchaseState.PENDING;
		default:
			return PurchaseState.UNSPECIFIED_STATE;
		}
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken", json.optString("token"));
	}

	/**
	 * A purchase whose JSON has no "acknowledged" field reads as unacknowledged in this stub,
	 * unlike Play Billing, which treats the missing field as acknowledged.
	 */
	public boolean isAcknowledged() {
		return json.optBoolean("acknowledged");
	}

	public AccountIdentifiers getAccountIdentifiers() {
		return new AccountIdentifiers(json.optString("obfuscatedAccountId", null), json.optString("obfuscatedProfileId", null));
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	JSONObject json() {
		return json;
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + originalJson;
	}
}
