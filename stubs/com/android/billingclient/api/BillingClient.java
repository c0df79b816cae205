/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, the 5.x-7.x surface the SDK
 * calls). It connects at once, sells the products named by the system property billing.products
 * (comma separated; a default list when unset), and answers every
 * purchase screen as the user cancelling: unpaid. Queries answer the purchases the store holds,
 * none at first. Answers come on the main thread. Only a test may set `checkout` to pay, or put a
 * purchase into `owned`.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static final class FeatureType {
		public static final String PRODUCT_DETAILS = "fff";
	}

	/** What the user does on the purchase screen: the purchase made, or null to cancel. */
	public interface Checkout {
		Purchase buy(BillingFlowParams params);
	}

	/** Unset, every purchase screen is cancelled. */
	public static volatile Checkout checkout;
	/** The purchases the store holds for the user, until consumed. */
	public static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());

	private static boolean sold(String productId) {
		return ("," + System.getProperty("billing.products",
				"gems.60,gems.120,subs.month,promo.giftcard,promo.points,promo.eap") + ",").contains("," + productId + ",");
	}

	private final PurchasesUpdatedListener listener;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean ready;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private static BillingResult result(int code) {
		return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
	}

	public boolean isReady() {
		return ready;
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		ready = true;
		main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
	}

	public void endConnection() {
		ready = false;
	}

	public BillingResult isFeatureSupported(String feature) {
		return result(FeatureType.PRODUCT_DETAILS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.DEVELOPER_ERROR);
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
		final List<ProductDetails> out = new ArrayList<ProductDetails>();
		for (QueryProductDetailsParams.Product p : params.products)
			if (sold(p.productId))
				out.add(new ProductDetails(p.productId, p.productType));
		main.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), out));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
		final List<SkuDetails> out = new ArrayList<SkuDetails>();
		for (String sku : params.skus)
			if (sold(sku))
				out.add(new SkuDetails(sku, params.type));
		main.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), out));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!ready)
			return result(BillingResponseCode.SERVICE_DISCONNECTED);
		Checkout c = checkout;
		final Purchase bought = c == null ? null : c.buy(params);
		if (bought != null)
			owned.add(bought);
		main.post(() -> {
			if (bought == null)
				listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
			else
				listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(bought));
		});
		return result(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
		queryPurchasesAsync(params.productType, l);
	}

	/** The held purchases of that type (a purchase's JSON may name "productType"; "inapp" if not). */
	public void queryPurchasesAsync(String productType, final PurchasesResponseListener l) {
		final List<Purchase> out = new ArrayList<Purchase>();
		synchronized (owned) {
			for (Purchase p : owned)
				if (productType.equals(p.json().optString("productType", "inapp")))
					out.add(p);
		}
		main.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), out));
	}

	private Purchase take(String token) {
		synchronized (owned) {
			for (Purchase p : owned)
				if (p.getPurchaseToken().equals(token)) {
					owned.remove(p);
					return p;
				}
		}
		return null;
	}

	public void consumeAsync(ConsumeParams params, final ConsumeResponseListener l) {
		final String token = params.purchaseToken;
		final int code = take(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		main.post(() -> l.onConsumeResponse(result(code), token));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
		boolean held = false;
		synchronized (owned) {
			for (Purchase p : owned)
				held |= p.getPurchaseToken().equals(params.purchaseToken);
		}
		final int code = held ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
		main.post(() -> l.onAcknowledgePurchaseResponse(result(code)));
	}
}
