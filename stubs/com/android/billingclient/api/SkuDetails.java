/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, the 5.x-7.x surface the SDK
 * calls). See BillingClient for what it does.
 */
package com.android.billingclient.api;

/** The old form of a product; priced as ProductDetails. */
public final class SkuDetails {
	private final String sku;
	private final String type;

	SkuDetails(String sku, String type) {
		this.sku = sku;
		this.type = type;
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return sku;
	}

	public String getDescription() {
		return sku;
	}

	public String getPrice() {
		return ProductDetails.FORMATTED;
	}

	public String getOriginalPrice() {
		return ProductDetails.FORMATTED;
	}

	public String getPriceCurrencyCode() {
		return ProductDetails.CURRENCY;
	}

	public long getPriceAmountMicros() {
		return ProductDetails.PRICE_MICROS;
	}
}
