/* Stand-in for Google Play Billing's Purchase: one purchase as the store recorded it, with its JSON and signature. */
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final String obfuscatedAccountId;
    private final int purchaseState;
    private final boolean acknowledged;
    private final String originalJson;
    private final String signature;

    Purchase(String productId, String orderId, String purchaseToken, String obfuscatedAccountId,
             int purchaseState, boolean acknowledged) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        try {
            originalJson = new JSONObject().put("orderId", orderId).put("productId", productId)
                    .put("purchaseToken", purchaseToken).put("obfuscatedAccountId", obfuscatedAccountId)
                    .put("purchaseState", purchaseState).put("acknowledged", acknowledged).toString();
            // The signature is a Base64 SHA-256 digest of the JSON. The library carries Google
            // Play's RSA signature, which is checked against the app's public license key, so a
            // verifier that uses that key will reject this value.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            signature = Base64.getEncoder().encodeToString(digest);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    Purchase acknowledged() {
        return new Purchase(productId, orderId, purchaseToken, obfuscatedAccountId, purchaseState, true);
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public List<String> getSkus() {
        return getProducts();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
