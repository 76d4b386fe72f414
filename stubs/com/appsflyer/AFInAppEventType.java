/* Stand-in for the AppsFlyer SDK's AFInAppEventType: names of the standard in-app events used. */
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";

    private AFInAppEventType() {
    }
}
