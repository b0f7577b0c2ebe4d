/*
 * Stand-in for Google Play Billing's BillingResult, in com.android.billingclient.api
 * (the library is not served here): only the members the app calls.
 */
package com.android.billingclient.api;

/**
 * A response code as Play gives it: 0 OK, 1 USER_CANCELED, 7 ITEM_ALREADY_OWNED, 8 ITEM_NOT_OWNED.
 */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    public BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
