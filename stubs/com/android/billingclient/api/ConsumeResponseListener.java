/*
 * Stand-in for Google Play Billing's ConsumeResponseListener, in com.android.billingclient.api
 * (the library is not served here): only the members the app calls.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
