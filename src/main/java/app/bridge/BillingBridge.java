/*
 * Forwards billing calls to ActionDispatcher.dispatch unchanged, each marked by one AdAction
 * constant: readiness, catalog and purchase queries, buying, and consuming. Billing requests
 * therefore travel the same dispatch path as the ad calls in AdBridge.
 */
package app.bridge;

import android.content.Context;

import org.json.JSONObject;

import app.action.AdAction;

public class BillingBridge {

    public static void onReady(Context context, JSONObject json, ActionDispatcher.Callback callback) {
        ActionDispatcher.dispatch(context, json, callback, AdAction.ON_READY);
    }

    public static void getCatalog(Context context, JSONObject json, ActionDispatcher.Callback callback) {
        ActionDispatcher.dispatch(context, json, callback, AdAction.GET_CATALOG);
    }

    public static void getPurchases(Context context, JSONObject json, ActionDispatcher.Callback callback) {
        ActionDispatcher.dispatch(context, json, callback, AdAction.GET_PURCHASES);
    }

    public static void purchase(Context context, JSONObject json, ActionDispatcher.Callback callback) {
        ActionDispatcher.dispatch(context, json, callback, AdAction.PURCHASE);
    }

    /**
     * Consuming is dispatched as its own action, separate from PURCHASE; nothing here chains the
     * two.
     */
    public static void consumePurchase(Context context, JSONObject json, ActionDispatcher.Callback callback) {
        ActionDispatcher.dispatch(context, json, callback, AdAction.CONSUME_PURCHASE);
    }
}
