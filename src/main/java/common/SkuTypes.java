/*
 * Classifies product ids with a plain substring test and an exact-match test.
 */
package common;

/**
 * Tells product kinds apart by id: a subscription's id contains "subs" (so "vip_subs_month" and
 * "subscription_week" are both subscriptions), and the one id "subs_restore_finished" is the marker
 * Unity sends when a subscription restore has finished. The marker also passes the subscription
 * test, which is why callers check it first.
 */
public class SkuTypes {
    public static final String RESTORE_FINISHED_SKU = "subs_restore_finished";

    public static boolean isSubscription(String sku) {
        // The test is case-sensitive, so "VIP_SUBS" is not a subscription, and a null id throws
        // NullPointerException.
        return sku.contains("subs");
    }

    public static boolean isRestoreFinishedSku(String sku) {
        // Calling equals on the constant makes a null id return false.
        return RESTORE_FINISHED_SKU.equals(sku);
    }
}
