/*
 * Stand-in for Google Play Billing's BillingClient (com.android.billingclient.api; the library is
 * not served here). It answers unpaid, on the main thread as Play does: it connects, supports the
 * ProductDetails path ("fff"), answers queries from a catalog and owned purchases that start empty,
 * and every launched purchase flow ends as USER_CANCELED without a purchase. Only a test adds
 * products or purchases, through addTestProduct / addTestPurchase.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final List<ProductDetails> catalog = new ArrayList<>();
    /** Owned purchases by product type, "inapp" or "subs". */
    private static final Map<String, List<Purchase>> owned = new HashMap<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: puts a product into the catalog. */
    public static void addTestProduct(ProductDetails productDetails) {
        catalog.add(productDetails);
    }

    /** For tests only: makes the user own a purchase of the given product type. */
    public static void addTestPurchase(String productType, Purchase purchase) {
        owned.computeIfAbsent(productType, type -> new ArrayList<>()).add(purchase);
    }

    /** For tests only: empties the catalog and the owned purchases. */
    public static void clearTestData() {
        catalog.clear();
        owned.clear();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Ready is set before the setup callback runs, whereas Play turns ready only once setup
        // succeeds.
        ready = true;
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every feature answers OK here, so any feature check passes; Play answers
     * FEATURE_NOT_SUPPORTED for features the device's Play Store lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(0, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails productDetails : catalog) {
                if (productDetails.getProductId().equals(product.productId)) {
                    found.add(productDetails);
                }
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(0, ""), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (ProductDetails productDetails : catalog) {
            if (params.skusList.contains(productDetails.getProductId())) {
                found.add(new SkuDetails(productDetails.getProductId(), productDetails.getPrice()));
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(0, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(owned.getOrDefault(params.productType, new ArrayList<>()));
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(0, ""), purchases));
    }

    /** The flow opens no screen and ends at once as USER_CANCELED (1), with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(1, "stand-in: nothing is bought"), null));
        return new BillingResult(0, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Acknowledging leaves the purchase as it was, so isAcknowledged and later queries do not
        // change, unlike Play.
        BillingResult result = new BillingResult(find(params.purchaseToken) == null ? 8 : 0, "");
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    /** Consuming removes the purchase; an unknown token answers ITEM_NOT_OWNED (8). */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        for (List<Purchase> purchases : owned.values()) {
            purchases.remove(purchase);
        }
        BillingResult result = new BillingResult(purchase == null ? 8 : 0, "");
        handler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    private static Purchase find(String purchaseToken) {
        for (List<Purchase> purchases : owned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(purchaseToken)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks; Play's build throws when no listener is set or pending purchases
         * were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
