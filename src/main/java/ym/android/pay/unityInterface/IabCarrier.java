/*
 * Ties one BillingController to a game screen's life: construction creates and connects it, and
 * onDestroy ends its connection. The static field points at the most recently created controller,
 * so static callers reach the current screen's billing. The notify methods turn billing outcomes
 * into UnitySendMessage calls on one Unity object, with codes sent as decimal strings and purchase
 * fields joined by "@".
 */
package ym.android.pay.unityInterface;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import billing.BillingController;

/**
 * Carries in-app billing for the game screen: it owns the screen's BillingController, and its
 * static notify methods send the billing results to Unity's "YmPay(Clone)" object. Purchase
 * details go as "sku@purchaseToken@orderId".
 */
public class IabCarrier {
    private static final String UNITY_OBJECT = "YmPay(Clone)";
    private static BillingController sBillingController;
    private final BillingController billingController;

    /**
     * Creates the BillingController and connects it; it becomes the live one that
     * getBillingController returns.
     */
    public IabCarrier(Activity activity) {
        billingController = new BillingController(activity);
        // Set before connectBillingClient runs, so code reached during that call already sees this
        // controller.
        sBillingController = billingController;
        billingController.connectBillingClient();
    }

    /**
     * The BillingController of the latest game screen.
     */
    public static BillingController getBillingController() {
        return sBillingController;
    }

    public void onDestroy() {
        // Only this carrier's own controller is closed; getBillingController keeps returning it
        // until another carrier is created.
        billingController.endConnection();
    }

    public static void notifyUnityPaymentFailure(int code) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPaymentFailure", String.valueOf(code));
    }

    public static void notifyUnityCancelPayment(int code) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPaymentCancel", String.valueOf(code));
    }

    /** A subscription found during a restore, for Unity to verify. */
    public static void notifyVerifyRestore(String sku, String purchaseToken, String orderId) {
        // E.g. sku "vip_subs_month", token "t-9" and order "o-3" arrive as
        // "vip_subs_month@t-9@o-3".
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "VerifyRestore", sku + "@" + purchaseToken + "@" + orderId);
    }

    /** The purchase Unity asked for, paid and signed by Play, for Unity to verify. */
    public static void notifyUnityVerifyPurchase(String sku, String purchaseToken, String orderId) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "VerifyPurchase", sku + "@" + purchaseToken + "@" + orderId);
    }

    /** An owned purchase not yet consumed, for Unity to verify again. */
    public static void notifyUnityVerifyUnconsumedPurchase(String sku, String purchaseToken, String orderId) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "VerifyUnconsumedPurchase", sku + "@" + purchaseToken + "@" + orderId);
    }
}
