/*
 * Runs the Unity bridges against a game screen built by Robolectric, with billing data seeded in
 * advance. Each test checks what every bridge answers through its callback and what reaches Unity
 * and the pay analytics. Every callback result lands in one list in call order, so tests read the
 * results by index.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.Purchase;
import com.rallano.action.legend.soldier.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static billing.BillingControllerTest.pay;
import static billing.BillingControllerTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bridges as Unity calls them on the game screen, each answering through its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {
    private final List<JSONObject> results = new ArrayList<>();
    private final ActionDispatcher.Callback callback = results::add;
    private Activity activity;

    @Before
    public void openGameScreen() throws Exception {
        BillingClient.clearTestData();
        // Seeds one product, gems_100 at $0.99 (990000 micros), and one owned unconsumed purchase,
        // gems_10 with order o-1 and token t-1; all of it is in place before the screen is built.
        BillingClient.addTestProduct(new ProductDetails("gems_100", "inapp", new PricingPhase("$0.99", 990_000)));
        BillingClient.addTestPurchase("inapp", new Purchase("{\"productId\":\"gems_10\",\"orderId\":\"o-1\",\"purchaseToken\":\"t-1\"}", ""));
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void adActionsAnswerThroughTheirCallback() throws Exception {
        JSONObject rewarded = new JSONObject().put("placementId", "rewarded");
        JSONObject interstitial = new JSONObject().put("placementId", "interstitial");
        // Showing the interstitial before any load is the case that fails; each later step finds
        // its placement loaded, so only the first entry of the expected list is "failed".
        AdBridge.showInterstitialAd(activity, interstitial, callback);
        AdBridge.loadRewardedVideo(activity, rewarded, callback);
        AdBridge.showRewardedVideo(activity, rewarded, callback);
        AdBridge.loadInterstitialAd(activity, interstitial, callback);
        List<String> states = new ArrayList<>();
        for (JSONObject result : results) {
            states.add(result.getString("action") + " " + result.getString("placementId") + " " + result.getString("state"));
        }
        assertEquals(List.of("SHOW_INTERSTITIAL_AD interstitial failed", "LOAD_REWARDED_VIDEO rewarded loaded",
                "SHOW_REWARDED_VIDEO rewarded completed", "LOAD_INTERSTITIAL_AD interstitial loaded"), states);
    }

    @Test
    public void billingActionsDriveTheScreensBillingController() throws Exception {
        // Six actions give six callback results: onReady, two getCatalog calls, purchase,
        // getPurchases and consumePurchase each answer exactly once.
        BillingBridge.onReady(activity, new JSONObject(), callback);
        JSONObject catalog = new JSONObject().put("productIds", new JSONArray().put("gems_100"));
        BillingBridge.getCatalog(activity, catalog, callback);
        // The first catalog call answers with gems_100 as null in its prices, while the price
        // still reaches Unity as sku@price.
        assertEquals(List.of("RefreshPriceText(gems_100@$0.99)"), unity());
        // This second call's result carries $0.99, as the check on results.get(2) shows.
        BillingBridge.getCatalog(activity, catalog, callback);
        BillingBridge.purchase(activity, new JSONObject().put("productId", "gems_100").put("token", "account"), callback);
        // Unity message 1 is OnPaymentCancel with code 1; messages are recorded as
        // Method(argument).
        assertEquals("OnPaymentCancel(1)", unity().get(1));
        BillingBridge.getPurchases(activity, new JSONObject(), callback);
        BillingBridge.consumePurchase(activity, new JSONObject().put("orderId", "o-1"), callback);
        // The seeded gems_10 purchase is handed back to Unity as sku@token@order for verification,
        // and its consumption is logged with the label sku@order@0.
        assertEquals("VerifyUnconsumedPurchase(gems_10@t-1@o-1)", unity().get(2));
        assertTrue(pay().contains("action:iap_consumed label:gems_10@o-1@0"));
        assertFalse(results.get(0).getBoolean("restoreFinished"));
        assertTrue(results.get(1).getJSONObject("prices").isNull("gems_100"));
        assertEquals("$0.99", results.get(2).getJSONObject("prices").getString("gems_100"));
        assertEquals(6, results.size());
    }

    @Test
    public void storeActionOpensTheMarketLink() throws Exception {
        StoreBridge.openAppStore(activity, new JSONObject().put("url", "market://details?id=gems"), callback);
        // Reads the intent the bridge started: the link is its data, and it is aimed at the store
        // app's package.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=gems", intent.getDataString());
        assertEquals("com.android.vending", intent.getComponent().getPackageName());
        assertTrue(results.get(0).getBoolean("opened"));

        // No store app and nothing else to view the link: reported as not opened, no crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        StoreBridge.openAppStore(activity, new JSONObject().put("url", "market://details?id=gems"), callback);
        assertFalse(results.get(1).getBoolean("opened"));
    }
}
