/*
 * Stand-in for Google Play Billing's ProductDetails, in com.android.billingclient.api
 * (the library is not served here): only the members the app calls.
 */
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A test builds one and adds it with BillingClient.addTestProduct. A one-time product ("inapp")
 * sells at its first phase's price; a subscription ("subs") has one offer that holds all phases,
 * e.g. a free trial (0 micros) and then the paid period.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<PricingPhase> pricingPhases;

    public ProductDetails(String productId, String productType, PricingPhase... pricingPhases) {
        this.productId = productId;
        this.productType = productType;
        this.pricingPhases = Arrays.asList(pricingPhases);
    }

    public String getProductId() {
        return productId;
    }

    /** Null for a subscription, as in Play. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return "subs".equals(productType) ? null : new OneTimePurchaseOfferDetails(getPrice());
    }

    /** Null for a one-time product, as in Play. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // The single offer's token is built from the product id; Play's offer tokens are opaque
        // strings from its servers, and a product may have several offers.
        return "subs".equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails(productId + "-offer", new PricingPhases(pricingPhases)))
                : null;
    }

    /** The first phase's formatted price, which the stand-in's SkuDetails carry. */
    String getPrice() {
        return pricingPhases.get(0).getFormattedPrice();
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        /** The formatted price, e.g. "$0.99". */
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;

        public PricingPhase(String formattedPrice, long priceAmountMicros) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        /** The formatted price, e.g. "$4.99". */
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
