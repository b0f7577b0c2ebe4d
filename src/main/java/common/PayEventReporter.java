/*
 * Turns each billing outcome into a named event with its arguments and reports it through the
 * listener taken from YmPay's base config at send time, so that listener has to be configured
 * before the first report.
 */
package common;

import android.os.Bundle;

import payanalytics.AnalyticsListener;

import ym.android.pay.YmPay;

/**
 * Pay reports, each sent through the configured AnalyticsListener twice: as a Firebase-style event
 * whose Bundle holds the named arguments, and as a real-time event in the "pay" category whose
 * label joins the argument values with "@", e.g. "gems_100@token@GPA.1".
 */
public class PayEventReporter {

    public static void reportSubscriptionPurchased(String sku, String purchaseToken, String orderId) {
        send("iap_subscription_purchased", "sku", sku, "purchase_token", purchaseToken, "order_id", orderId);
    }

    /** items is the "sku_orderId@" list of the one-time items bought. */
    public static void reportPurchasedItems(String items) {
        send("iap_purchased_items", "items", items);
    }

    public static void reportAcknowledged(String sku, String orderId, int responseCode) {
        // Response codes are passed as decimal strings so every Bundle value is a String, e.g. 0
        // becomes "0".
        send("iap_acknowledged", "sku", sku, "order_id", orderId, "response_code", String.valueOf(responseCode));
    }

    public static void reportConsumed(String sku, String orderId, int responseCode) {
        send("iap_consumed", "sku", sku, "order_id", orderId, "response_code", String.valueOf(responseCode));
    }

    public static void reportRestoreCheck(String sku, String purchaseToken, String orderId) {
        send("iap_restore_check", "sku", sku, "purchase_token", purchaseToken, "order_id", orderId);
    }

    public static void reportVerifyCheck(String sku, String purchaseToken, String orderId) {
        send("iap_verify_check", "sku", sku, "purchase_token", purchaseToken, "order_id", orderId);
    }

    public static void reportPending(String sku, String purchaseToken, String orderId) {
        send("iap_pending", "sku", sku, "purchase_token", purchaseToken, "order_id", orderId);
    }

    public static void reportError(int responseCode, String message) {
        send("iap_error", "response_code", String.valueOf(responseCode), "message", message);
    }

    /**
     * namesAndValues alternates argument names and their values.
     */
    private static void send(String event, String... namesAndValues) {
        // Looked up on every send, so a listener swapped into the config takes effect from the
        // next report.
        AnalyticsListener listener = YmPay.getInstance().getBaseConfig().getSendAnalyticsListener();
        Bundle bundle = new Bundle();
        StringBuilder label = new StringBuilder();
        // Steps by two over name and value pairs, e.g. ("sku", "a", "order_id", "b") puts sku=a
        // and order_id=b and builds the label "a@b"; the array must hold an even count.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            bundle.putString(namesAndValues[i], namesAndValues[i + 1]);
            // The "@" is left out only before the first value; a null value shows as "null" in the
            // label while the Bundle keeps the null.
            label.append(i == 0 ? "" : "@").append(namesAndValues[i + 1]);
        }
        // The Firebase-style event goes first, then the real-time one; both carry the same event
        // name.
        listener.onFirebaseEvent(event, bundle);
        listener.onRealTimeEvent("pay", event, label.toString());
    }
}
