/*
 * Drives Google Play purchases for a Unity game: it connects the billing client, caches product
 * metadata, launches purchase flows and forwards results to Unity through IabCarrier. A purchase
 * starts at startPurchase, passes runWhenConnected, takes details from the cache or a fresh query,
 * and ends in launchBillingFlow. Play then calls onPurchasesUpdated, which checks signatures and
 * hands purchased items to handlePurchases, where the PurchaseTracker stage decides whether Unity
 * is asked to verify a purchase or a restore. After Unity confirms, onPurchaseValid consumes
 * one-time items or acknowledges subscriptions. connectBillingClient must run first, since several
 * methods use billingClient without a null check.
 */
package billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import common.PayEventReporter;
import common.PayLog;
import common.SignatureVerifier;
import common.SkuTypes;

import analytics.EventTracker;

import ym.android.pay.YmPay;
import ym.android.pay.YmPayConfig;
import ym.android.pay.unityInterface.IabCarrier;

/**
 * Bridges Google Play Billing and Unity. Two API paths run side by side: when Play supports
 * ProductDetails (productDetailsSupported), products go through ProductDetails and getProducts();
 * otherwise through SkuDetails and getSkus(). Every branch below picks its path from that flag.
 */
public class BillingController implements PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener, SkuDetailsResponseListener {
   /**
    * Needed for building the client, for runOnUiThread and as the host of launchBillingFlow.
    */
   private final Activity activity;
   /**
    * Created lazily by connectBillingClient and null until then.
    */
   private BillingClient billingClient;
   /**
    * Single-slot record of what Unity says is in progress, set through setPurchaseStage and read
    * when routing purchases.
    */
   private final PurchaseTracker tracker;
   /**
    * Sent to Unity for every locally detected failure; the log text carries 111 through 666 so the
    * failing step can be told apart.
    */
   private final int defaultErrorCode = -100;

   /**
    * Keyed by product id. cacheProductDetails keeps the first entry for an id, while
    * onProductDetailsResponse overwrites it.
    */
   private final ConcurrentHashMap<String, ProductDetails> productDetailsCache = new ConcurrentHashMap<>();
   private final ConcurrentHashMap<String, SkuDetails> skuDetailsCache = new ConcurrentHashMap<>();
   /**
    * Keyed by order id, so a repeat of the same order replaces the earlier entry; filled by
    * storeUnconsumedPurchases and emptied one entry at a time by consumePurchase.
    */
   private final ConcurrentHashMap<String, Purchase> unconsumedPurchases = new ConcurrentHashMap<>();
   /**
    * Set by dispatchPurchase when the restore-finished id comes through and never cleared here.
    */
   private boolean restoreFinished;
   private boolean subsRestored = false;
   /**
    * True between a successful setup and a disconnect; runWhenConnected gates all UI-thread
    * billing work on it.
    */
   private boolean connected = false;
   /**
    * Chosen on each successful setup by checkProductDetailsSupport; until then the SkuDetails path
    * is used.
    */
   private boolean productDetailsSupported = false;


   public BillingController(Activity activity) {
      this.activity = activity;
      tracker = new PurchaseTracker();
   }

   /**
    * Unlike onSkuDetailsResponse, an id that is already cached keeps its earlier details.
    */
   private void cacheSkuDetails(List<SkuDetails> list) {
      for (SkuDetails skuDetails : list) {
         if (!skuDetailsCache.containsKey(skuDetails.getSku())) {
            skuDetailsCache.put(skuDetails.getSku(), skuDetails);
         }
      }
   }

   /**
    * Returns an empty string rather than null whenever no price can be found.
    */
   private static String formatPrice(String productId, ProductDetails productDetails) {
      if (productDetails == null) {
         return "";
      }
      // For subscriptions only the first offer is read.
      if (SkuTypes.isSubscription(productId)) {
         List<ProductDetails.SubscriptionOfferDetails> list = productDetails.getSubscriptionOfferDetails();
         if (list ==null||list.size() == 0||list.get(0) == null || list.get(0).getPricingPhases() == null) {
            return "";
         }
         List<ProductDetails.PricingPhase> pricingPhases = list.get(0).getPricingPhases().getPricingPhaseList();
         if (pricingPhases == null || pricingPhases.size() == 0) {
            return "";
         }
         // First phase with a non-zero price
         for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
            // For example, phases of 0 micros (a free phase) followed by 4,990,000 micros return
            // the second phase's formatted price; if every phase is free the result is empty.
            if (pricingPhase.getPriceAmountMicros() > 0L) {
               return pricingPhase.getFormattedPrice();
            }
         }
         return "";
      }
      // One-time products use the price of their single offer.
      if (productDetails.getOneTimePurchaseOfferDetails() != null) {
         return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
      }
      return "";
   }

   private SkuDetails getSkuDetails(String sku) {
      return skuDetailsCache.get(sku);
   }

   /**
    * Returns null on a cache miss and starts a query; the price then reaches Unity later through
    * onProductDetailsLoaded, so callers must treat null as pending.
    */
   private String getProductPrice(String productId) {
      ProductDetails productDetails = getProductDetails(productId);
      if (productDetails == null) {
         queryProductDetailsOnUi(productId, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
               BillingController.this.onProductDetailsLoaded(productId, billingResult, list);
            }
         });
         return null;
      }
      return formatPrice(productId, productDetails);
   }

   /**
    * SkuDetails counterpart of getProductPrice, with the same null-then-callback behaviour.
    */
   private String getSkuPrice(String sku) {
      SkuDetails skuDetails = getSkuDetails(sku);
      if (skuDetails == null) {
         querySkuDetailsOnUi(sku, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
               BillingController.this.onSkuDetailsLoaded(sku, billingResult, list);
            }
         });
         return null;
      }
      return skuDetails.getPrice();
   }

   /**
    * Receives only purchases in the purchased state that passed the signature check. An empty list
    * counts as a failure and sends the -100 code to Unity.
    */
   private void handlePurchases(List<Purchase> list) {
      if (list.isEmpty()) {
         PayLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 222");
         IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
         return;
      }
      // sb collects every product id as "a,b," for analytics; purchasedItemBuilder collects only
      // non-subscription items as "id_orderId@", so product p1 with order o1 gives "p1_o1@".
      StringBuilder sb = new StringBuilder();
      StringBuilder purchasedItemBuilder = new StringBuilder();
      for (Purchase purchase : list) {
         // Under productDetailsSupported this requires a non-empty getProducts(); otherwise a
         // non-empty getSkus(). Purchases with no id are skipped silently.
         boolean hasItems = (!productDetailsSupported || !(purchase.getProducts() == null || purchase.getProducts().size() <= 0)) &&
         (productDetailsSupported || !(purchase.getSkus() == null || purchase.getSkus().size() <= 0));
         if (hasItems) {
         // Only the first id of a multi-product purchase is used.
         String productId = productDetailsSupported ? purchase.getProducts().get(0) : purchase.getSkus().get(0);
         String purchaseToken = purchase.getPurchaseToken();
         String orderId = purchase.getOrderId();
         sb.append(productId).append(",");
         if (SkuTypes.isSubscription(productId)) {
            PayEventReporter.reportSubscriptionPurchased(productId, purchaseToken, orderId);
         } else {
            purchasedItemBuilder.append(productId).append("_").append(orderId).append("@");
         }
         // Runs for every item with an id, whichever branch above it took.
         reportPurchaseState(productId, purchaseToken, orderId);
         }
      }
      if (!TextUtils.isEmpty(sb)) {
         EventTracker.getInstance().track("pay", "onPurchasesUpdated", sb.toString());
      }
      if (!TextUtils.isEmpty(purchasedItemBuilder.toString())) {
         PayEventReporter.reportPurchasedItems(purchasedItemBuilder.toString());
      }
   }

   /**
    * Looks up a public method whose declared parameter types exactly match the runtime classes of
    * args, so a null argument or a type mismatch fails. Every exception, including the
    * NullPointerException from a null argument, is printed and swallowed, so callers get no signal
    * of failure. Passing cls as receiver works because Method.invoke ignores the receiver for
    * static methods.
    */
   public static void callStatic(String className, String methodName, Object[] args) {
      try {
         Class<?> cls = Class.forName(className);
         Class<?>[] parameterTypes = new Class[args.length];
         for (int i = 0; i < args.length; i++) {
            parameterTypes[i] = args[i].getClass();
         }
         Method method = cls.getMethod(methodName, parameterTypes);
         method.invoke(cls, args);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private boolean isEmptyCollection(Collection<?> collection) {
      return collection == null || collection.isEmpty();
   }

   /**
    * An empty product id skips reporting; otherwise the Play response code is passed on as is.
    */
   private static void onAcknowledgeResult(String productId, String orderId, BillingResult billingResult) {
      if (!TextUtils.isEmpty(productId)) {
         PayEventReporter.reportAcknowledged(productId, orderId, billingResult.getResponseCode());
      }
   }

   /**
    * The result arrives asynchronously in the lambda and is only reported; nothing here retries a
    * failed acknowledgement.
    */
   private void acknowledgePurchase(String purchaseToken, final String sku, final String orderId) {
      AcknowledgePurchaseParams build = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
      billingClient.acknowledgePurchase(build, billingResult -> BillingController.onAcknowledgeResult(sku, orderId, billingResult));
   }

   /**
    * The log line is written for every result; the response code itself is only passed to
    * reportConsumed.
    */
   private static void onConsumeResult(String productId, String purchaseToken, String orderId, BillingResult billingResult, String consumedPurchaseToken) {
      PayLog.log("consumePurchaseAsync  ok sku:" + productId + " purchaseToken:" + purchaseToken);
      if (!TextUtils.isEmpty(productId)) {
         PayEventReporter.reportConsumed(productId, orderId, billingResult.getResponseCode());
      }
   }

   private void consumePurchaseAsync(String purchaseToken, final String sku, final String orderId) {
      ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
      PayLog.log("consumePurchaseAsync  sku:" + sku + " purchaseToken:" + purchaseToken);
      billingClient.consumeAsync(consumeParams, (billingResult, consumedPurchaseToken) ->
            BillingController.onConsumeResult(sku, purchaseToken, orderId, billingResult, consumedPurchaseToken));
   }

   /**
    * Price callback for getProductPrice: a non-zero response drops the result silently, and a
    * success both fills the cache and pushes "productId@formattedPrice" to the Unity object's
    * RefreshPriceText.
    */
   private void onProductDetailsLoaded(String productId, BillingResult billingResult, List productDetailsList) {
      if (billingResult.getResponseCode() != 0) {
         return;
      }
      cacheProductDetails(productDetailsList);
      ProductDetails productDetails = getProductDetails(productId);
      if (productDetails == null || !TextUtils.equals(productDetails.getProductId(), productId)) {
         return;
      }
      callStatic("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[]{"YmPay(Clone)", "RefreshPriceText", productId + "@" + formatPrice(productId, productDetails)});
   }

   private void onSkuDetailsLoaded(String productId, BillingResult billingResult, List skuDetailsList) {
      if (billingResult.getResponseCode() != 0) {
         return;
      }
      cacheSkuDetails(skuDetailsList);
      SkuDetails skuDetails = getSkuDetails(productId);
      if (skuDetails == null || !TextUtils.equals(skuDetails.getSku(), productId)) {
         return;
      }
      callStatic("com.unity3d.player.UnityPlayer", "UnitySendMessage", new Object[]{"YmPay(Clone)", "RefreshPriceText", productId + "@" + skuDetails.getPrice()});
   }

   /**
    * Continuation of purchaseProduct after a cache miss; any error response ends the purchase with
    * the -100 failure.
    */
   private void onProductQueryResult(String accountId, String productId, BillingResult billingResult, List list) {
      if (billingResult.getResponseCode() != 0) {
         PayLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 333");
         IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
         return;
      }
      launchFlowWithDetails(accountId, productId, list);
   }

   /**
    * Uses cached details when present. Otherwise it queries first and launches from the callback,
    * so the account id travels with the query.
    */
   private void purchaseProduct(String productId, String accountId) {
      ProductDetails productDetails = productDetailsCache.get(productId);
      if (productDetails == null) {
         queryProductDetailsOnUi(productId, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
               BillingController.this.onProductQueryResult(accountId, productId, billingResult, list);
            }
         });
      } else {
         launchProductFlow(accountId, productDetails);
      }
   }

   private void onSkuQueryResult(String accountId, String productId, BillingResult billingResult, List list) {
      if (billingResult.getResponseCode() != 0) {
         PayLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 333");
         IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
         return;
      }
      launchFlowWithSkuDetails(accountId, productId, list);
   }

   /**
    * SkuDetails counterpart of purchaseProduct, with the same cache-then-query order.
    */
   private void purchaseSku(String productId, String accountId) {
      SkuDetails skuDetails = skuDetailsCache.get(productId);
      if (skuDetails == null) {
         querySkuDetailsOnUi(productId, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
               BillingController.this.onSkuQueryResult(accountId, productId, billingResult, list);
            }
         });
      } else {
         launchSkuFlow(accountId, skuDetails);
      }
   }

   /**
    * The type comes from the id: subscription ids are queried as "subs", everything else as
    * "inapp", one product per query.
    */
   private void queryProductDetailsAsync(String productId, ProductDetailsResponseListener listener) {
      String productType = SkuTypes.isSubscription(productId) ? "subs" : "inapp";
      ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
      productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build());
      QueryProductDetailsParams build = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
      billingClient.queryProductDetailsAsync(build, listener);
   }

   private void querySkuDetailsAsync(String sku, SkuDetailsResponseListener listener) {
      List<String> skuList = new ArrayList<>();
      skuList.add(sku);
      String skuType = SkuTypes.isSubscription(sku) ? "subs" : "inapp";
      com.android.billingclient.api.SkuDetailsParams.Builder builder = com.android.billingclient.api.SkuDetailsParams.newBuilder();
      builder.setSkusList(skuList).setType(skuType);
      billingClient.querySkuDetailsAsync(builder.build(), listener);
   }

   /**
    * Two distinct failures are reported: an empty result (logged as 444) and a result lacking the
    * requested id (logged as 555).
    */
   private void launchFlowWithDetails(String accountId, String productId, List<ProductDetails> productList) {
      if (isEmptyCollection(productList)) {
         PayLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 444");
         IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
         return;
      }
      cacheProductDetails(productList);
      ProductDetails productDetails = getProductDetails(productId);
      if (productDetails != null) {
         launchProductFlow(accountId, productDetails);
         return;
      }
      PayLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 555");
      IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
   }

   private void launchFlowWithSkuDetails(String accountId, String productId, List<SkuDetails> skuList) {
      if (isEmptyCollection(skuList)) {
         PayLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 444");
         IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
         return;
      }
      cacheSkuDetails(skuList);
      SkuDetails skuDetails = getSkuDetails(productId);
      if (skuDetails != null) {
         launchSkuFlow(accountId, skuDetails);
         return;
      }
      PayLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 555");
      IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
   }

   /**
    * These wrappers only schedule the work; when disconnected the purchase is dropped and must be
    * started again.
    */
   private void purchaseProductOnUi(final String productId, final String accountId) {
      runWhenConnected(new Runnable() {
         @Override
         public void run() {
            BillingController.this.purchaseProduct(productId, accountId);
         }
      });
   }

   private void purchaseSkuOnUi(final String sku, final String accountId) {
      runWhenConnected(new Runnable() {
         @Override
         public void run() {
            BillingController.this.purchaseSku(sku, accountId);
         }
      });
   }

   /**
    * Used after response 7 (item already owned): owned one-time purchases are fed back into
    * onPurchasesUpdated so they go through verification again.
    */
   private void restoreInAppPurchases() {
      billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
         @Override
         public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
            BillingController.this.onPurchasesUpdated(billingResult, list);
         }
      });
   }

   /**
    * Runs on each successful setup; both queries fill unconsumedPurchases and never notify Unity
    * directly. Failed or null results are ignored.
    */
   private void queryAllPurchases() {
      billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
         @Override
         public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
            if (billingResult == null || billingResult.getResponseCode() != 0) {
               return;
            }
            BillingController.this.storeUnconsumedPurchases(list);
         }
      });
      billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
         @Override
         public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
            if (billingResult == null || billingResult.getResponseCode() != 0) {
               return;
            }
            BillingController.this.storeUnconsumedPurchases(list);
         }
      });
   }

   private void querySkuDetailsOnUi(final String sku, final SkuDetailsResponseListener listener) {
      runWhenConnected(new Runnable() {
         @Override
         public void run() {
            BillingController.this.querySkuDetailsAsync(sku, listener);
         }
      });
   }

   private void markRestoreFinished() {
      restoreFinished = true;
   }

   // Keeps purchases not tied to the current purchase or restore so they can be re-verified later
   private void storeUnconsumedPurchases(List<Purchase> purchaseList) {
      String productId;
      if (isEmptyCollection(purchaseList)) {
         return;
      }
      // Skips purchases without ids for the current path, purchases the tracker is handling, and
      // subscriptions already acknowledged; one-time purchases and unacknowledged subscriptions
      // are kept.
      for (Purchase purchase : purchaseList) {
         if (productDetailsSupported) {
            if (purchase.getProducts() == null || purchase.getProducts().size() <= 0) {
               continue;
            }
            productId = purchase.getProducts().get(0);
         } else {
            if (purchase.getSkus() == null || purchase.getSkus().size() <= 0) {
               continue;
            }
            productId = purchase.getSkus().get(0);
         }
         // An item in the current purchase or restore is already sent to Unity by
         // reportPurchaseState, so it is not queued a second time.
         if (tracker.isPurchasingSku(productId) || tracker.isRestoringSubscription(productId) ) {
            continue;
         }
         if (SkuTypes.isSubscription(productId) && purchase.isAcknowledged()) {

            continue;
         }
         PayLog.log("onPurchasesUpdated ok unConsumedPurchaseMap add to map sku:" + productId + " orderId:" + purchase.getOrderId());
         unconsumedPurchases.put(purchase.getOrderId(), purchase);
      }
   }

   /**
    * Subscriptions that Play already marks acknowledged are skipped; every caller in this class
    * passes false, so acknowledgement is always requested.
    */
   private void acknowledgeOnUi(final String sku, final String purchaseToken, final boolean alreadyAcknowledged, final String orderId) {
      if (alreadyAcknowledged) {
         return;
      }
      runWhenConnected(new Runnable() {
         @Override
         public void run() {
            BillingController.this.acknowledgePurchase(purchaseToken, sku, orderId);
         }
      });
   }

   /**
    * Final step after Unity accepts a purchase. The restore-finished marker is checked before the
    * subscription test, and only ids that are neither get consumed, so a subscription takes the
    * acknowledge branch instead.
    */
   private void dispatchPurchase(String sku, String purchaseToken, boolean alreadyAcknowledged, String orderId) {
      if (SkuTypes.isRestoreFinishedSku(sku)) {
         markRestoreFinished();
         return;
      } else if (SkuTypes.isSubscription(sku)) {
         markSubsRestored();
         acknowledgeOnUi(sku, purchaseToken, alreadyAcknowledged, orderId);
         return;
      }
      consumePurchaseOnUi(sku, purchaseToken, orderId);
   }

   /**
    * Sets the flag once; nothing in this class resets it.
    */
   private void markSubsRestored() {
      if (subsRestored) {
         return;
      }
      subsRestored = true;
   }

   /**
    * A restore check wins over a purchase check when both match; an item matching neither still
    * counts in the caller's analytics, but Unity is not asked to verify it.
    */
   private void reportPurchaseState(String sku, String purchaseToken, String orderId) {
      if (tracker.isRestoringSubscription(sku)) {
         EventTracker.getInstance().track("restoration", "check", sku + "@" + purchaseToken + "@" + orderId);
         PayEventReporter.reportRestoreCheck(sku, purchaseToken, orderId);
         IabCarrier.notifyVerifyRestore(sku, purchaseToken, orderId);
         return;
      }
      if (tracker.isPurchasingSku(sku)) {
         EventTracker.getInstance().track("verification", "check", sku + "@" + purchaseToken + "@" + orderId);
         PayEventReporter.reportVerifyCheck(sku, purchaseToken, orderId);
         IabCarrier.notifyUnityVerifyPurchase(sku, purchaseToken, orderId);
      }
   }

   /**
    * Throws rather than returning false when there is no base config or the key contains the
    * marker text tested here, so a misconfigured build fails on the first verified purchase. An
    * IOException from the verifier counts as an invalid signature.
    */
   private boolean verifySignature(String signedData, String signature) {
      YmPayConfig config = YmPay.getInstance().getBaseConfig();
      if (config == null || config.GetPublicKey().contains("CONSTRUCT_YOUR")) {
         throw new RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY");
      }
      try {
         return SignatureVerifier.verifyPurchase(config.GetPublicKey(), signedData, signature);
      } catch (IOException e) {
         return false;
      }
   }

   private void consumePurchaseOnUi(String sku, String purchaseToken, String orderId) {
      runWhenConnected(new Runnable() {
         @Override
         public void run() {
            BillingController.this.consumePurchaseAsync(purchaseToken, sku, orderId);
         }
      });
   }

   private void launchProductFlow(String accountId, ProductDetails productDetails) {
      if (productDetails == null) {
         PayLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 666");
         IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
         return;
      }
      ArrayList<com.android.billingclient.api.BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
      com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
      if (productDetails.getSubscriptionOfferDetails() != null && productDetails.getSubscriptionOfferDetails().size() > 0) {
         paramsBuilder.setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
      }
      params.add(paramsBuilder.build());
      com.android.billingclient.api.BillingFlowParams build = com.android.billingclient.api.BillingFlowParams.newBuilder().setProductDetailsParamsList(params).setObfuscatedAccountId(accountId).setObfuscatedProfileId(accountId).build();
      billingClient.launchBillingFlow(activity, build);
   }

   /**
    * SkuDetails counterpart of launchProductFlow, with the same account id handling and null
    * failure.
    */
   private void launchSkuFlow(String accountId, SkuDetails skuDetails) {
      if (skuDetails == null) {
         PayLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 666");
         IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
         return;
      }
      com.android.billingclient.api.BillingFlowParams build = com.android.billingclient.api.BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(accountId).setObfuscatedProfileId(accountId).build();
      billingClient.launchBillingFlow(activity, build);
   }

   // Runs on the UI thread when connected; otherwise starts reconnecting and reports the failure
   private void runWhenConnected(Runnable runnable) {
      // When disconnected, the runnable is dropped, not queued: Unity hears of a failure only if a
      // purchase is in progress, a reconnect is scheduled on the UI thread, and -1000 is reported
      // for every dropped call.
      if (!connected) {
         if (tracker.isPurchasing()) {
            PayLog.log("onPurchasesUpdated error DEFAULT_ERROR_CODE 111");
            IabCarrier.notifyUnityPaymentFailure(defaultErrorCode);
         }
         activity.runOnUiThread(this::connectBillingClient);
         PayEventReporter.reportError(-1000, "billing service not connected");
         return;
      }
      activity.runOnUiThread(runnable);
   }


   /**
    * Ids already cached keep their first details; the list must not be null.
    */
   public void cacheProductDetails(List<ProductDetails> productDetailsList) {
      for (ProductDetails productDetails : productDetailsList) {
         if (!productDetailsCache.containsKey(productDetails.getProductId())) {
            productDetailsCache.put(productDetails.getProductId(), productDetails);
         }
      }
   }

   public ProductDetails getProductDetails(String productId) {
      return productDetailsCache.get(productId);
   }

   /**
    * Returns null while details are being fetched, and the price then arrives in Unity through
    * RefreshPriceText.
    */
   public String getPrice(String sku) {
      if (productDetailsSupported) {
         return getProductPrice(sku);
      } else {
         return getSkuPrice(sku);
      }
   }


   public boolean isRestoreFinished() {
      return restoreFinished;
   }

   public boolean isSubsRestored() {
      return subsRestored;
   }

   /**
    * Asks Play whether the feature named by this string is supported, where response code 0 means
    * yes; requires a created client.
    */
   public boolean checkProductDetailsSupport() {
      return billingClient.isFeatureSupported("fff").getResponseCode() == 0;
   }

   /**
    * Unlike cacheProductDetails, this overwrites any cached entry with the same id.
    */
   @Override
   public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
      if (billingResult.getResponseCode() != 0) {
         return;
      }
      if (isEmptyCollection(list)) {
         return;
      }
      for (ProductDetails productDetails : list) {
         productDetailsCache.put(productDetails.getProductId(), productDetails);
      }
   }

   @Override
   public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
      List<Purchase> verifiedPurchases;
      int responseCode = billingResult.getResponseCode();
      if (responseCode != 0) {
         if (responseCode != 1) {
            if (responseCode != 7) {
               PayLog.log("onPurchasesUpdated error code:" + responseCode + " debugMsg:" + billingResult.getDebugMessage());
               PayEventReporter.reportError(billingResult.getResponseCode(), billingResult.getDebugMessage());
               IabCarrier.notifyUnityPaymentFailure(responseCode);
               return;
            } else {
               restoreInAppPurchases();
               return;
            }
         }
         IabCarrier.notifyUnityCancelPayment(1);
         return;
      }
      verifiedPurchases = new ArrayList<>();
      if (purchases != null) {
         for (Purchase purchase : purchases) {
            PayLog.log("onPurchasesUpdated ok purchase:" + purchase.toString());
            // A purchase whose signature fails ends the loop, so it and every purchase after it in
            // the list are left out.
            if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
               break;
            }
            // State 1 is purchased and 2 is pending; pending purchases are only reported, never
            // passed on, and other states are dropped.
            if (purchase.getPurchaseState() == 1) {
               verifiedPurchases.add(purchase);
            } else if (purchase.getPurchaseState() == 2) {
               boolean hasItems = (!productDetailsSupported || !(purchase.getProducts() == null || purchase.getProducts().size() <= 0)) && (productDetailsSupported || !(purchase.getSkus() == null || purchase.getSkus().size() <= 0));
               if (hasItems) {
               String sku = productDetailsSupported ? purchase.getProducts().get(0) : purchase.getSkus().get(0);
               PayEventReporter.reportPending(sku, purchase.getPurchaseToken(), purchase.getOrderId());
                  }
            }
         }
      }
      // Verified purchases reach handlePurchases only when PayLog.enabled is true.
      if (!PayLog.enabled) {
         return;
      }
      handlePurchases(verifiedPurchases);
   }

   @Override
   public void onBillingSetupFinished(BillingResult billingResult) {
      if (billingResult.getResponseCode() == 0) {
         if (connected) {
            return;
         }
         connected = true;
         queryAllPurchases();
         productDetailsSupported = checkProductDetailsSupport();
      }
   }

   /**
    * The product id doubles as the sku; which API handles it depends on productDetailsSupported
    * at call time. The account id goes to Play as the obfuscated account and profile id.
    */
   public void startPurchase(String skuOrProductId, String accountId) {
      // Called before setup finishes, the flag is still false, so the SkuDetails path is taken.
      if (productDetailsSupported) {
         purchaseProductOnUi(skuOrProductId, accountId);
      } else {
         purchaseSkuOnUi(skuOrProductId, accountId);
      }
   }

   @Override
   public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuList) {
      if (billingResult.getResponseCode() != 0) {
         return;
      }
      if (isEmptyCollection(skuList)) {
         return;
      }
      for (SkuDetails skuDetails : skuList) {
         skuDetailsCache.put(skuDetails.getSku(), skuDetails);
      }
   }

   @Override
   public void onBillingServiceDisconnected() {
      // No reconnect starts here; it happens only through runWhenConnected or an explicit
      // connectBillingClient call.
      connected = false;
   }

   public void endConnection() {
      billingClient.endConnection();
   }

   /**
    * The order id is empty, so the acknowledge or consume reports carry an empty order id.
    */
   public void handlePurchase(String skuOrProductId, String purchaseToken) {
      dispatchPurchase(skuOrProductId, purchaseToken, false, "");
   }

   /**
    * Called once Unity has verified the purchase; it dispatches first and then logs a "valid"
    * event.
    */
   public void onPurchaseValid(String sku, String token, String orderId) {
      dispatchPurchase(sku, token, false, orderId);
      EventTracker.getInstance().track("verification", "valid", sku + "@" + token + "@"+orderId);
   }

   public void queryProductDetailsOnUi(String productId, ProductDetailsResponseListener listener) {
      runWhenConnected(new Runnable() {
         @Override
         public void run() {
            BillingController.this.queryProductDetailsAsync(productId, listener);
         }
      });
   }

   /**
    * Unlike most entry points this calls billingClient directly, without runWhenConnected, so the
    * client must exist. Results go through onPurchasesUpdated, where a RestoreSubscription tracker
    * stage routes them to notifyVerifyRestore.
    */
   public void restoreSubscriptions() {
      billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
         @Override
         public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
            BillingController.this.onPurchasesUpdated(billingResult, list);
         }
      });
   }

   /**
    * Sends each stored purchase to Unity but leaves the map intact; entries leave only through
    * consumePurchase. Purchases without ids for the current path are skipped.
    */
   public void reverifyUnconsumedPurchases() {
      PayLog.log("reverifyUnconsumedPurchase count:" + unconsumedPurchases.size());
      if (unconsumedPurchases.isEmpty()) {
         return;
      }
      String productId;
      for (Purchase purchase : unconsumedPurchases.values()) {
         if (productDetailsSupported) {
            if (purchase.getProducts() == null || purchase.getProducts().size() <= 0) {
               continue;
            }
            productId = purchase.getProducts().get(0);
         } else {
            if (purchase.getSkus() == null || purchase.getSkus().size() <= 0) {
               continue;
            }
            productId = purchase.getSkus().get(0);
         }
         PayLog.log("reverifyUnconsumedPurchase sku:" + productId + " orderId:" + purchase.getOrderId() + " token:" + purchase.getPurchaseToken());
         IabCarrier.notifyUnityVerifyUnconsumedPurchase(productId, purchase.getPurchaseToken(), purchase.getOrderId());
      }
   }

   /**
    * The tracker holds one stage and one id, and a new call replaces both; for RestoreSubscription
    * the id must be empty, since isRestoringSubscription requires it.
    */
   public void setPurchaseStage(PurchaseStage purchaseStage, String sku) {
      tracker.setPendingPurchase(purchaseStage, sku);
   }

   /**
    * Can be called repeatedly: the client is built once with this controller as purchase listener,
    * and a connection starts only while it is not ready. The outcome arrives in
    * onBillingSetupFinished.
    */
   public void connectBillingClient() {
      if (billingClient == null) {
         billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
      }
      if (!billingClient.isReady()) {
         billingClient.startConnection(this);
      }
   }

   /**
    * Returns the tracker to None with an empty id, so later purchases trigger neither a purchase
    * check nor a restore check.
    */
   public void resetTracker() {
      tracker.reset();
   }

   /**
    * Only order ids collected in unconsumedPurchases can be consumed here; unknown ids are
    * ignored. The first product id is used, matching the path that productDetailsSupported
    * chooses.
    */
   public void consumePurchase(String orderId) {
      if (unconsumedPurchases.containsKey(orderId)) {
         PayLog.log("consumePurchase orderId:" + orderId);
         // The entry is removed before its ids are checked, so a purchase without ids for the
         // current path leaves the map without being consumed.
         Purchase unconsumedPurchase = unconsumedPurchases.remove(orderId);
         if (productDetailsSupported) {
          if (unconsumedPurchase.getProducts() == null || unconsumedPurchase.getProducts().size() <= 0) {
            return;
          }
          consumePurchaseOnUi(unconsumedPurchase.getProducts().get(0), unconsumedPurchase.getPurchaseToken(), orderId);
         } else {
          if (unconsumedPurchase.getSkus() != null && unconsumedPurchase.getSkus().size() > 0) {
            consumePurchaseOnUi(unconsumedPurchase.getSkus().get(0), unconsumedPurchase.getPurchaseToken(), orderId);
          }
         }
      }
   }

}
