/* Stand-in for Google Play Billing's BillingClient and the Play Store billing service behind it. The store
   answers unpaid (empty catalogue, purchase flows end USER_CANCELED) unless a test adds products or lets
   purchases through. Its state is static like a remote service's; answers come on the main looper. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final Map<String, Integer> payableProducts = new HashMap<>();
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private static int setupResponseCode = BillingResponseCode.OK;
    private static int consumeResponseCode = BillingResponseCode.OK;

    /** Test hook: puts a one-time product into the store's catalogue. */
    public static void addProduct(String productId, long priceMicros, String currencyCode, String formattedPrice) {
        catalogue.put(productId, new ProductDetails(productId, priceMicros, currencyCode, formattedPrice));
    }

    /** Test hook: from now on purchase flows of this product are paid (or left pending) instead of canceled. */
    public static void allowPurchase(String productId, boolean pending) {
        payableProducts.put(productId, pending ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED);
    }

    /** Test hook: the store grants this product outside the app (a Play Points reward): paid, owned, no account id. */
    public static void grantPurchase(String productId) {
        Purchase purchase = new Purchase(productId, "GPA." + UUID.randomUUID().toString().toUpperCase(),
                UUID.randomUUID().toString(), null, Purchase.PurchaseState.PURCHASED, false);
        purchases.put(purchase.getPurchaseToken(), purchase);
    }

    /** Test hook: the code that startConnection answers from now on. */
    public static void setSetupResponseCode(int code) {
        setupResponseCode = code;
    }

    /** Test hook: a code other than OK makes consumeAsync answer it and keep the purchase. */
    public static void setConsumeResponseCode(int code) {
        consumeResponseCode = code;
    }

    /** Test hook: empties the store and restores OK answers. */
    public static void reset() {
        catalogue.clear();
        payableProducts.clear();
        purchases.clear();
        setupResponseCode = BillingResponseCode.OK;
        consumeResponseCode = BillingResponseCode.OK;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here; the library's builder keeps it and rejects a null one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = setupResponseCode == BillingResponseCode.OK;
            listener.onBillingSetupFinished(new BillingResult(setupResponseCode));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        mainHandler.post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            for (QueryProductDetailsParams.Product product : params.products) {
                ProductDetails details = catalogue.get(product.productId);
                if (ready && details != null && ProductType.INAPP.equals(product.productType)) {
                    found.add(details);
                }
            }
            listener.onProductDetailsResponse(new BillingResult(answer(BillingResponseCode.OK)), found);
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        mainHandler.post(() -> finishPurchaseFlow(productId, params.obfuscatedAccountId));
        return new BillingResult(BillingResponseCode.OK);
    }

    private void finishPurchaseFlow(String productId, String obfuscatedAccountId) {
        Integer state = payableProducts.get(productId);
        int code = BillingResponseCode.OK;
        if (!catalogue.containsKey(productId)) {
            code = BillingResponseCode.ITEM_UNAVAILABLE;
        } else if (owns(productId)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (state == null) {
            code = BillingResponseCode.USER_CANCELED;
        }
        if (code != BillingResponseCode.OK) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code), null);
            return;
        }
        String orderId = "GPA." + UUID.randomUUID().toString().toUpperCase();
        Purchase purchase = new Purchase(productId, orderId, UUID.randomUUID().toString(), obfuscatedAccountId, state, false);
        purchases.put(purchase.getPurchaseToken(), purchase);
        purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(code), Collections.singletonList(purchase));
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        mainHandler.post(() -> {
            List<Purchase> owned = new ArrayList<>();
            if (ready && ProductType.INAPP.equals(productType)) {
                owned.addAll(purchases.values());
            }
            listener.onQueryPurchasesResponse(new BillingResult(answer(BillingResponseCode.OK)), owned);
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mainHandler.post(() -> {
            String token = params.getPurchaseToken();
            int code = answer(consumeResponseCode != BillingResponseCode.OK ? consumeResponseCode
                    : paid(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
            if (code == BillingResponseCode.OK) {
                purchases.remove(token);
            }
            listener.onConsumeResponse(new BillingResult(code), token);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> {
            String token = params.purchaseToken;
            int code = answer(paid(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
            if (code == BillingResponseCode.OK) {
                purchases.put(token, purchases.get(token).acknowledged());
            }
            listener.onAcknowledgePurchaseResponse(new BillingResult(code));
        });
    }

    private static boolean owns(String productId) {
        for (Purchase purchase : purchases.values()) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean paid(String token) {
        Purchase purchase = purchases.get(token);
        return purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    private int answer(int code) {
        return ready ? code : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Has no effect in this stub. In the library, it enables pending purchases, and build()
         * throws if it was not called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks. The library's build() throws IllegalArgumentException when no
         * purchases-updated listener was set or pending purchases were not enabled. Here a missing
         * listener only fails later, with a NullPointerException when a purchase flow ends.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
