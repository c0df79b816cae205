/*
 * Stand-in for Google Play Billing (com.android.billingclient.api, the 5.x-7.x surface the SDK
 * calls). See BillingClient for what it does.
 */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
	private final String productId;
	private final String accountId;
	private final String profileId;

	private BillingFlowParams(String productId, String accountId, String profileId) {
		this.productId = productId;
		this.accountId = accountId;
		this.profileId = profileId;
	}

	/** The product to buy. */
	public String getProductId() {
		return productId;
	}

	public String getObfuscatedAccountId() {
		return accountId;
	}

	public String getObfuscatedProfileId() {
		return profileId;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String productId;
		private String accountId;
		private String profileId;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			// Only the first entry's product id is kept here, while the library keeps the whole
			// list; an empty list throws at this call.
			productId = list.get(0).productDetails.getProductId();
			return this;
		}

		public Builder setSkuDetails(SkuDetails skuDetails) {
			productId = skuDetails.getSku();
			return this;
		}

		public Builder setObfuscatedAccountId(String accountId) {
			this.accountId = accountId;
			return this;
		}

		public Builder setObfuscatedProfileId(String profileId) {
			this.profileId = profileId;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(productId, accountId, profileId);
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails productDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			this.productDetails = productDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails productDetails;

			public Builder setProductDetails(ProductDetails productDetails) {
				this.productDetails = productDetails;
				return this;
			}

			/**
			 * The offer token is dropped in this stub, unlike the library, which keeps it with the
			 * product for the purchase.
			 */
			public Builder setOfferToken(String offerToken) {
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(productDetails);
			}
		}
	}
}
