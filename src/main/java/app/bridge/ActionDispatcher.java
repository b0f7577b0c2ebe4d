/*
 * Routes one bridge request by its AdAction. Ad actions answer through a listener that reports
 * whenever the ad network calls it, while every other action finishes synchronously and reports
 * once at the end of dispatch. Both paths share one result map seeded with the action name, and
 * the billing controller is taken from IabCarrier on every call, even for ad actions.
 */
package app.bridge;

import android.content.Context;

import com.rallano.action.legend.soldier.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ads.AdNetwork;
import app.action.AdAction;
import billing.BillingController;
import billing.PurchaseStage;
import ym.android.pay.unityInterface.IabCarrier;

/**
 * Runs the bridges' actions. Ad actions go to the ad network with the "placementId" of the JSON;
 * billing actions drive the game screen's BillingController ("productIds" for GET_CATALOG,
 * "productId" and "token" for PURCHASE, "orderId" for CONSUME_PURCHASE); OPEN_APP_STORE opens
 * "url" in the market. The callback gets each call's result as JSON named by its "action".
 */
public class ActionDispatcher {

    public interface Callback {
        void onResult(JSONObject result);
    }

    public static void dispatch(Context context, JSONObject json, Callback callback, AdAction action) {
        Map<String, Object> result = new HashMap<>();
        result.put("action", action.name());
        // The listener writes into the same map as the rest of dispatch; if the network calls it
        // more than once, each call sends a new snapshot holding the latest placementId and state.
        AdNetwork.Listener adListener = (placementId, state) -> {
            result.put("placementId", placementId);
            result.put("state", state);
            callback.onResult(new JSONObject(result));
        };
        BillingController billing = IabCarrier.getBillingController();
        switch (action) {
            case LOAD_REWARDED_VIDEO:
            case LOAD_INTERSTITIAL_AD:
                AdNetwork.load(json.optString("placementId"), adListener);
                // Returns instead of breaking, so the final onResult below is skipped and the ad
                // result comes only from the listener.
                return;
            case SHOW_REWARDED_VIDEO:
            case SHOW_INTERSTITIAL_AD:
                AdNetwork.show(json.optString("placementId"), adListener);
                return;
            case ON_READY:
                billing.connectBillingClient();
                // The restore flags are read straight after connectBillingClient returns, so they
                // show what the controller knew at that moment.
                result.put("restoreFinished", billing.isRestoreFinished());
                result.put("subsRestored", billing.isSubsRestored());
                break;
            case GET_CATALOG:
                // A price not yet known is null here and reaches Unity later as RefreshPriceText.
                JSONArray productIds = json.optJSONArray("productIds");
                Map<String, Object> prices = new HashMap<>();
                // A repeated id only overwrites its own entry, e.g. ["a", "a"] gives one key "a"
                // in prices.
                for (int i = 0; i < productIds.length(); i++) {
                    prices.put(productIds.optString(i), billing.getPrice(productIds.optString(i)));
                }
                result.put("prices", prices);
                break;
            case GET_PURCHASES:
                billing.reverifyUnconsumedPurchases();
                break;
            case PURCHASE:
                // setPurchaseStage runs before startPurchase, so the controller already holds the
                // stage and product id when the purchase begins.
                billing.setPurchaseStage(PurchaseStage.Purchase, json.optString("productId"));
                billing.startPurchase(json.optString("productId"), json.optString("token"));
                break;
            case CONSUME_PURCHASE:
                billing.consumePurchase(json.optString("orderId"));
                break;
            case OPEN_APP_STORE:
                // Utility.openInMarket's return value goes back unchanged as "opened".
                result.put("opened", Utility.openInMarket(json.optString("url")));
                break;
        }
        // Reached for every non-ad action, including GET_PURCHASES, PURCHASE and CONSUME_PURCHASE,
        // whose result holds only the action name.
        callback.onResult(new JSONObject(result));
    }
}
