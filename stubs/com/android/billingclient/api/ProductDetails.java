/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, the 5.x-7.x surface the SDK
 * calls). See BillingClient for what it does.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A product of the store, named by its id, at 0.99 USD. */
public final class ProductDetails {
	static final long PRICE_MICROS = 990000L;
	static final String CURRENCY = "USD";
	static final String FORMATTED = "US$0.99";

	private final String productId;
	private final String productType;

	ProductDetails(String productId, String productType) {
		this.productId = productId;
		this.productType = productType;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	/**
	 * Title and description both give the product id, not the store listing text.
	 */
	public String getTitle() {
		return productId;
	}

	public String getDescription() {
		return productId;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return "inapp".equals(productType) ? new OneTimePurchaseOfferDetails() : null;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return "subs".equals(productType) ? Collections.singletonList(new SubscriptionOfferDetails(productId)) : null;
	}

	public static final class OneTimePurchaseOfferDetails {
		public String getFormattedPrice() {
			// Every product and offer has the same fixed price, where the library gives the price
			// the store sets.
			return FORMATTED;
		}

		public String getPriceCurrencyCode() {
			return CURRENCY;
		}

		public long getPriceAmountMicros() {
			return PRICE_MICROS;
		}
	}

	public static final class SubscriptionOfferDetails {
		private final String productId;

		SubscriptionOfferDetails(String productId) {
			this.productId = productId;
		}

		public String getOfferToken() {
			return "offer-" + productId;
		}

		public PricingPhases getPricingPhases() {
			return new PricingPhases();
		}
	}

	public static final class PricingPhases {
		public List<PricingPhase> getPricingPhaseList() {
			return Collections.singletonList(new PricingPhase());
		}
	}

	public static final class PricingPhase {
		public String getFormattedPrice() {
			return FORMATTED;
		}

		public String getPriceCurrencyCode() {
			return CURRENCY;
		}

		public long getPriceAmountMicros() {
			return PRICE_MICROS;
		}
	}
}
