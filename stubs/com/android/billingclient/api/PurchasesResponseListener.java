/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, the 5.x-7.x surface the SDK
 * calls). See BillingClient for what it does.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
