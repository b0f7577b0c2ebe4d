/*
 * Stand-in for Google Play Billing's Purchase, in com.android.billingclient.api
 * (the library is not served here): only the members the app calls.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Read, as in Play, from the purchase JSON that Play signs: "productId", "orderId",
 * "purchaseToken", "purchaseState" (4 is pending) and "acknowledged".
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        // Reads only purchaseToken; Play first reads a token field and falls back to
        // purchaseToken.
        return json.optString("purchaseToken");
    }

    /** PENDING (2) when the JSON says 4, PURCHASED (1) otherwise. */
    public int getPurchaseState() {
        return json.optInt("purchaseState") == 4 ? 2 : 1;
    }

    public List<String> getProducts() {
        return getSkus();
    }

    /** The product id, or an empty list when the JSON has none. */
    public ArrayList<String> getSkus() {
        // Only the single productId is read; Play reads a productIds array when present.
        ArrayList<String> ids = new ArrayList<>();
        if (json.has("productId")) {
            ids.add(json.optString("productId"));
        }
        return ids;
    }

    /** Whether the purchase is acknowledged; true unless the JSON says otherwise. */
    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
