/* Stand-in for Google Play Billing's AccountIdentifiers: the account id the app gave the purchase flow. */
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String obfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }
}
