/* Stand-in for the AppsFlyer SDK's AppsFlyerConsent: a user's GDPR consent choices. */
package com.appsflyer;

/**
 * Only forGDPRUser builds a consent here; the SDK also offers forNonGDPRUser.
 */
public final class AppsFlyerConsent {
    private final boolean subjectToGdpr;
    private final boolean dataUsage;
    private final boolean adsPersonalization;

    private AppsFlyerConsent(boolean subjectToGdpr, boolean dataUsage, boolean adsPersonalization) {
        this.subjectToGdpr = subjectToGdpr;
        this.dataUsage = dataUsage;
        this.adsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(true, hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }

    @Override
    public String toString() {
        return "{gdpr=" + subjectToGdpr + ", dataUsage=" + dataUsage + ", adsPersonalization=" + adsPersonalization + "}";
    }
}
