/*
 * Stand-in for Google Play Billing's BillingFlowParams, in com.android.billingclient.api
 * (the library is not served here): only the members the app calls.
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * The stand-in's purchase flow reads nothing from its params (it always ends without a purchase),
 * so the builders only take what the app passes: the product or sku details, the offer token and
 * the obfuscated account and profile ids.
 */
public class BillingFlowParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            return this;
        }

        /**
         * No check here; Play's build throws when no product or sku details were set.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static class ProductDetailsParams {

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {

            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                return this;
            }

            /**
             * Play's build throws without product details.
             */
            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }
    }
}
