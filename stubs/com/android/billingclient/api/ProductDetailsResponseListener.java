/*
 * Stand-in for Google Play Billing's ProductDetailsResponseListener, in com.android.billingclient.api
 * (the library is not served here): only the members the app calls.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
