/* Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: result of acknowledgePurchase. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
