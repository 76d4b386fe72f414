/*
 * Wraps a single Play Billing client that is shared through getInstance. The product ids are set
 * with setSkus, and then build opens the connection. Once the connection succeeds, the details of
 * those ids are queried and stored, and only then does the setup listener hear success. A purchase
 * needs a ready client and stored details for its id, and its result arrives through
 * onPurchasesUpdated, which may consume paid purchases at once. The listeners are called without
 * null checks, so each must be set before the events it receives.
 */
package com.velvatro.gp.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The game's wrapper over Play Billing's BillingClient: one client, the in-app product details
 * loaded at setup, purchases, consumption and acknowledgement, reported to the listeners below.
 */
public class GoogleBillingUtil {
    private static final String TAG = "GoogleBillingUtil";
    private static final int OK = BillingClient.BillingResponseCode.OK;

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static GoogleBillingUtil instance;
    /**
     * Read each time a connection succeeds, so a change takes effect at the next build or
     * reStartConnection.
     */
    private static String[] inAppSkus = new String[0];

    private BillingClient billingClient;
    /**
     * Maps each product id to its details. The insertion order follows the query result, and
     * getCurrencyCode depends on that order when it reads the first entry.
     */
    private final Map<String, ProductDetails> productDetails = new LinkedHashMap<>();
    /**
     * When true, each purchase that arrives PURCHASED through onPurchasesUpdated is consumed right
     * after the success callback.
     */
    private boolean isAutoConsumeAsync = false;
    private OnPurchaseFinishedListener onPurchaseFinishedListener;
    private OnStartSetupFinishedListener onStartSetupFinishedListener;
    private OnConsumeResponseListener onConsumeResponseListener;

    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchaseFail(int responseCode, List<Purchase> purchases);

        void onPurchaseError(String productId);
    }

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnConsumeResponseListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode, String purchaseToken);
    }

    public interface OnPurchasesResponseListener {
        void PurchasesResponse(List<Purchase> purchases);
    }

    /** Only the in-app ids are queried; the game sells no subscriptions. */
    public static void setSkus(String[] inApp, String[] subs) {
        inAppSkus = inApp;
    }

    public static GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        onPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        onStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeResponseListener(OnConsumeResponseListener listener) {
        onConsumeResponseListener = listener;
        return this;
    }

    /** Drops any earlier client and its product details, then connects a new one. */
    public GoogleBillingUtil build(Activity activity) {
        // Closing the old client keeps a second purchases listener from staying connected after a
        // rebuild.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // Emptied at once, so no price from the old client is served until the new query refills
        // the map.
        productDetails.clear();
        // Every purchase update of this client goes to onPurchasesUpdated. Pending purchases are
        // allowed, and they stay out of consumption until they become PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        reStartConnection();
        return this;
    }

    public void reStartConnection() {
        // Needs build to have run first, since billingClient is set there. Setup success is
        // reported only after the product query also succeeds.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == OK) {
                    queryInAppDetails();
                } else {
                    onStartSetupFinishedListener.onSetupFail(billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is reported as a setup error. Nothing here reconnects, so the
                // caller has to call reStartConnection.
                onStartSetupFinishedListener.onSetupError();
            }
        });
    }

    private void queryInAppDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : inAppSkus) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, (billingResult, detailsList) -> {
            // A failed details query is reported through onSetupFail, the same as a failed
            // connection.
            if (billingResult.getResponseCode() != OK) {
                onStartSetupFinishedListener.onSetupFail(billingResult.getResponseCode());
                return;
            }
            // Cleared before refilling, so ids the store did not return have no entry: their
            // prices read as "" or 0, and a purchase of them ends in onPurchaseError.
            productDetails.clear();
            for (ProductDetails details : detailsList) {
                productDetails.put(details.getProductId(), details);
            }
            onStartSetupFinishedListener.onSetupSuccess();
        });
    }

    public void setIsAutoConsumeAsync(boolean isAutoConsumeAsync) {
        this.isAutoConsumeAsync = isAutoConsumeAsync;
    }

    /** The store's formatted price, "" for an id whose details are not loaded. */
    public String getSkuPriceById(String productId) {
        ProductDetails details = productDetails.get(productId);
        return details == null ? "" : details.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    public double getPriceVal(String productId) {
        // Converts micros to units: 1990000 micros gives 1.99, and an id without details gives
        // 0.0.
        return priceMicros(productId) / 1_000_000.0;
    }

    public float getSkuOriginPriceById(String productId) {
        return priceMicros(productId) / 1_000_000f;
    }

    private long priceMicros(String productId) {
        ProductDetails details = productDetails.get(productId);
        return details == null ? 0 : details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
    }

    /** The currency of the first loaded product, "" before any is loaded. */
    public String getCurrencyCode() {
        // Returns on the first pass of the loop, so only the first stored product's currency is
        // read; an empty map falls through to "".
        for (ProductDetails details : productDetails.values()) {
            return details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        return "";
    }

    /** gameOrder goes into the purchase as its obfuscated account id. */
    public void purchaseInAppWithGameOrder(Activity activity, String productId, String gameOrder) {
        ProductDetails details = productDetails.get(productId);
        // Not ready covers both a dropped connection and a client that is still connecting. In
        // either case, as with an id whose details were not loaded, no flow starts and only the id
        // is reported.
        if (!billingClient.isReady() || details == null) {
            onPurchaseFinishedListener.onPurchaseError(productId);
            return;
        }
        BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details)
                .build();
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams))
                .setObfuscatedAccountId(gameOrder)
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // This code only tells whether the flow opened; the purchase outcome arrives later in
        // onPurchasesUpdated.
        if (result.getResponseCode() != OK) {
            onPurchaseFinishedListener.onPurchaseFail(result.getResponseCode(), null);
        }
    }

    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Covers a user cancel, every error code, and an OK result with no list. The list is
        // passed through as received, so it may be null.
        if (billingResult.getResponseCode() != OK || purchases == null) {
            onPurchaseFinishedListener.onPurchaseFail(billingResult.getResponseCode(), purchases);
            return;
        }
        // Success is reported for the whole list before any consumption. The state is not checked
        // here, so pending purchases reach onPurchaseSuccess too.
        onPurchaseFinishedListener.onPurchaseSuccess(purchases);
        if (isAutoConsumeAsync) {
            for (Purchase purchase : purchases) {
                // Only paid purchases are consumed, and each result goes to the consume listener.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    consume(purchase.getPurchaseToken());
                }
            }
        }
    }

    /** Hands the owned in-app purchases to the listener, or null when the query failed. */
    public void queryPurchasesInApp(OnPurchasesResponseListener listener) {
        // Runs asynchronously. The listener receives null for any non-OK code, which consumeOwned
        // treats as a failed query.
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, (billingResult, purchases) ->
                listener.PurchasesResponse(billingResult.getResponseCode() == OK ? purchases : null));
    }

    public void doConsumesPurchases() {
        // Matches every owned purchase, though consumeOwned still skips the pending ones.
        consumeOwned(purchase -> true);
    }

    public void doConsumeSinglePurchase(String orderId) {
        consumeOwned(purchase -> orderId.equals(purchase.getOrderId()));
    }

    public void consumePurchaseBySku(String sku) {
        consumeOwned(purchase -> purchase.getProducts().contains(sku));
    }

    /** Consumes the paid purchases that match; pending ones are not paid yet and stay. */
    private void consumeOwned(Predicate<Purchase> match) {
        // The match and the consumption run inside the query callback, after this method has
        // returned.
        queryPurchasesInApp(purchases -> {
            if (purchases == null) {
                Log.w(TAG, "consume: purchases query failed");
                return;
            }
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && match.test(purchase)) {
                    consume(purchase.getPurchaseToken());
                }
            }
        });
    }

    private void consume(String purchaseToken) {
        consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build());
    }

    public void consumeAsync(ConsumeParams consumeParams) {
        // Both outcomes pass the token back, so the listener can tell which purchase the result
        // concerns.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == OK) {
                onConsumeResponseListener.onConsumeSuccess(purchaseToken);
            } else {
                onConsumeResponseListener.onConsumeFail(billingResult.getResponseCode(), purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        // The result is only logged with the order id and the code; no listener hears it.
        billingClient.acknowledgePurchase(params, billingResult ->
                Log.d(TAG, "acknowledge " + purchase.getOrderId() + ": " + billingResult.getResponseCode()));
    }
}
