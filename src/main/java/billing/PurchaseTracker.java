/*
 * Holds one in-progress stage and product id, set from Unity, which BillingController reads to
 * decide whether a purchase gets a verify check, a restore check or goes to the unconsumed map.
 */
package billing;

import android.text.TextUtils;

import common.SkuTypes;

public class PurchaseTracker {
    private String sku = "";
    private PurchaseStage stage = PurchaseStage.None;

    public void reset() {
        sku = "";
        stage = PurchaseStage.None;
    }

    public boolean isPurchasing() {
        return stage == PurchaseStage.Purchase && !TextUtils.isEmpty(sku);
    }

    /**
     * A restore matches any subscription id, and only while no specific id is stored.
     */
    public boolean isRestoringSubscription(String purchaseSku) {
        return TextUtils.isEmpty(sku)
                && stage == PurchaseStage.RestoreSubscription
                && SkuTypes.isSubscription(purchaseSku);
    }

    /**
     * Needs an exact id match during the Purchase stage with a non-empty stored id.
     */
    public boolean isPurchasingSku(String purchaseSku) {
        return isPurchasing() && TextUtils.equals(purchaseSku, sku);
    }

    public void setPendingPurchase(PurchaseStage purchaseStage, String purchaseSku) {
        sku = purchaseSku;
        stage = purchaseStage;
    }
}
