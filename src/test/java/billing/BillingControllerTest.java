/*
 * Drives BillingController through the game screen under Robolectric. Setup registers two products
 * in BillingClient's test data, opens UnityPlayerActivity and takes the controller it created from
 * IabCarrier. Each test then feeds Play results to onPurchasesUpdated or makes Unity's calls, and
 * reads the outcome back from log messages. Purchases are signed with an RSA key pair made once
 * per run, and useTestKey puts its public half into YmPay's config; before that call,
 * onPurchasesUpdated throws on a paid result.
 */
package billing;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.Purchase;
import com.rallano.action.legend.soldier.UnityPlayerActivity;

import app.bridge.BillingBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import common.SkuTypes;
import ym.android.pay.YmPay;
import ym.android.pay.unityInterface.IabCarrier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-app billing of the game screen against the unpaid Play Billing stand-in: Play's results go to
 * the controller's listener methods, Unity's calls to its public methods.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingControllerTest {
    /**
     * Response code 0 with an empty debug message, the result every successful update in these
     * tests carries.
     */
    private static final BillingResult OK = new BillingResult(0, "");
    /**
     * Static, so the key pair is generated on the first setup only and reused by every later test
     * in the class.
     */
    private static KeyPair keys;
    private BillingController billing;

    @Before
    public void openGameScreen() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        // Removes products and purchases left by the previous test before this test's two products
        // are registered.
        BillingClient.clearTestData();
        BillingClient.addTestProduct(new ProductDetails("gems_100", "inapp", new PricingPhase("$0.99", 990_000)));
        // The subscription has a free first phase followed by a paid one.
        BillingClient.addTestProduct(new ProductDetails("vip_subs", "subs", new PricingPhase("Free", 0), new PricingPhase("$4.99", 4_990_000)));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        billing = IabCarrier.getBillingController();
    }

    /** Messages to "YmPay(Clone)" so far, without that prefix. */
    public static List<String> unity() {
        return logs("Unity", "YmPay(Clone).");
    }

    /** Pay reports as the screen's listener logs them, e.g. "action:iap_pending label:a@b@c". */
    public static List<String> pay() {
        return logs("zf_bug", "ymPayConfig sendRealTime category:pay ");
    }

    static List<String> logs(String tag, String prefix) {
        // Runs the main looper's pending tasks first, so messages the app posted to the main
        // thread are logged before the log is read. The result holds every matching message since
        // the test began, which is why tests index past earlier entries.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                out.add(item.msg.substring(prefix.length()));
            }
        }
        return out;
    }

    /** A purchase JSON signed with the test's own key; state 4 is pending. */
    private static Purchase purchase(String sku, String orderId, int state) throws Exception {
        // The token is "t-" plus the order id, so order o-1 gets token t-o-1, the middle field of
        // the sku@token@orderId strings expected in Unity messages.
        String json = new JSONObject().put("productId", sku).put("orderId", orderId)
                .put("purchaseToken", "t-" + orderId).put("purchaseState", state).put("acknowledged", false).toString();
        // Signs the exact UTF-8 bytes of the JSON, so any later edit to the JSON no longer matches
        // the signature, as the tampered case relies on.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    private static void useTestKey() {
        YmPay.getInstance().getBaseConfig().setPublicKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
    }

    @Test
    public void subscriptionPriceIsItsFirstPaidPhase() {
        // The first call has no price yet and starts a query. Its answer reaches Unity as
        // RefreshPriceText(sku@price), and the second call returns it: $4.99 is the paid phase,
        // not the leading free one.
        assertNull(billing.getPrice("vip_subs"));
        assertEquals(List.of("RefreshPriceText(vip_subs@$4.99)"), unity());
        assertEquals("$4.99", billing.getPrice("vip_subs"));
    }

    @Test
    public void responseCodesDecideWhatReachesUnity() throws Exception {
        // An unknown product ends as failure -100.
        billing.startPurchase("no_such_item", "account");
        assertEquals(List.of("OnPaymentFailure(-100)"), unity());
        billing.startPurchase("gems_100", "account");
        // get(1) skips the earlier failure message. This launch ends with code 1, which Unity
        // receives as a cancel rather than a failure.
        assertEquals("OnPaymentCancel(1)", unity().get(1));
        // Other error codes, here 3, reach Unity as OnPaymentFailure carrying that code.
        billing.onPurchasesUpdated(new BillingResult(3, "billing unavailable"), null);
        assertEquals("OnPaymentFailure(3)", unity().get(2));
        // 7, already owned: the owned in-app purchases run through the result again
        useTestKey();
        BillingClient.addTestPurchase("inapp", purchase("gems_100", "o-1", 0));
        // The Purchase stage for gems_100 makes the owned gems_100 purchase count as the one being
        // bought.
        billing.setPurchaseStage(PurchaseStage.Purchase, "gems_100");
        billing.onPurchasesUpdated(new BillingResult(7, "owned"), null);
        assertEquals("VerifyPurchase(gems_100@t-o-1@o-1)", unity().get(3));
        assertTrue(pay().contains("action:iap_purchased_items label:gems_100_o-1@"));
    }

    @Test
    public void paidResultIsSignatureCheckedAndPendingOnlyReported() throws Exception {
        billing.setPurchaseStage(PurchaseStage.Purchase, "gems_100");
        List<Purchase> paid = List.of(purchase("gems_100", "o-2", 0));
        // iab_public_key is still the CONSTRUCT_YOUR placeholder
        assertThrows(RuntimeException.class, () -> billing.onPurchasesUpdated(OK, paid));
        useTestKey();
        // Keeps the original signature over JSON whose order id was changed from o-2 to o-9, so
        // verification no longer matches.
        Purchase tampered = new Purchase(paid.get(0).getOriginalJson().replace("o-2", "o-9"), paid.get(0).getSignature());
        billing.onPurchasesUpdated(OK, List.of(tampered));
        billing.onPurchasesUpdated(OK, List.of(purchase("gems_100", "o-3", 4)));
        // Neither the tampered purchase nor the pending one (state 4) is sent on for verification;
        // Unity gets two -100 failures. The pending purchase is reported to pay as
        // sku@token@orderId.
        assertEquals(List.of("OnPaymentFailure(-100)", "OnPaymentFailure(-100)"), unity());
        assertEquals(List.of("action:iap_pending label:gems_100@t-o-3@o-3"), pay());
    }

    @Test
    public void purchaseStageDecidesWhatUnityVerifies() throws Exception {
        useTestKey();
        List<Purchase> owned = List.of(purchase("vip_subs", "o-4", 0), purchase("gems_100", "o-5", 0));
        // A Purchase stage naming a product that none of these purchases is sends nothing to
        // Unity, and neither does a restore stage naming vip_subs.
        billing.setPurchaseStage(PurchaseStage.Purchase, "other_item");
        billing.onPurchasesUpdated(OK, owned);
        billing.setPurchaseStage(PurchaseStage.RestoreSubscription, "vip_subs");
        billing.onPurchasesUpdated(OK, owned);
        assertEquals(List.of(), unity());
        // An empty product name under RestoreSubscription passes the owned subscription on as
        // VerifyRestore, while the in-app gems_100 purchase is left out.
        billing.setPurchaseStage(PurchaseStage.RestoreSubscription, "");
        billing.onPurchasesUpdated(OK, owned);
        assertEquals(List.of("VerifyRestore(vip_subs@t-o-4@o-4)"), unity());
    }

    @Test
    public void restoreFollowsUnitysCallsAndVerdicts() throws Exception {
        useTestKey();
        BillingClient.addTestPurchase("subs", purchase("vip_subs", "o-6", 0));
        billing.setPurchaseStage(PurchaseStage.RestoreSubscription, "");
        // restoreSubscriptions queries the owned subscriptions and sends each to Unity for
        // verification.
        billing.restoreSubscriptions();
        assertEquals(List.of("VerifyRestore(vip_subs@t-o-6@o-6)"), unity());
        // the marker is taken before the subscription rule it also matches
        billing.handlePurchase(SkuTypes.RESTORE_FINISHED_SKU, "");
        // Restore counts as finished, but the subscription counts as restored only after Unity
        // confirms it valid.
        assertTrue(billing.isRestoreFinished());
        assertFalse(billing.isSubsRestored());
        // Unity's verdict marks the subscription restored and acknowledges it, which is reported
        // with the label sku@orderId@0.
        billing.onPurchaseValid("vip_subs", "t-o-6", "o-6");
        assertTrue(billing.isSubsRestored());
        assertTrue(pay().contains("action:iap_acknowledged label:vip_subs@o-6@0"));
    }

    @Test
    public void reverifySkipsAcknowledgedSubscriptionsAndConsumedOrders() throws Exception {
        // the first subscription is acknowledged: only it is skipped, not the ones after it
        BillingClient.addTestPurchase("subs", new Purchase("{\"productId\":\"hero_subs\",\"orderId\":\"o-7\",\"purchaseToken\":\"t-o-7\"}", ""));
        BillingClient.addTestPurchase("subs", purchase("guild_subs", "o-8", 0));
        BillingClient.addTestPurchase("inapp", purchase("gems_100", "o-9", 0));
        // A fresh game screen for the bridge calls. Their result callbacks are ignored because
        // outcomes are read from the logs.
        Activity screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        BillingBridge.getPurchases(screen, new JSONObject(), result -> { });
        String guild = "VerifyUnconsumedPurchase(guild_subs@t-o-8@o-8)";
        // Compared as a set, since the order of the two messages is not asserted.
        assertEquals(Set.of(guild, "VerifyUnconsumedPurchase(gems_100@t-o-9@o-9)"), new HashSet<>(unity()));
        // Consuming picks the purchase by order id alone.
        BillingBridge.consumePurchase(screen, new JSONObject().put("orderId", "o-9"), result -> { });
        assertTrue(pay().contains("action:iap_consumed label:gems_100@o-9@0"));
        BillingBridge.getPurchases(screen, new JSONObject(), result -> { });
        // subList(2, ...) drops the two messages from the first query; the second query resends
        // only the unconsumed subscription.
        assertEquals(List.of(guild), unity().subList(2, unity().size()));
    }
}
