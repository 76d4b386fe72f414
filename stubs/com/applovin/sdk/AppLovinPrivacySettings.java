/* Stand-in for the AppLovin SDK's AppLovinPrivacySettings: the age-restriction setting is logged. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        Log.i("AppLovinSdk", "age restricted user " + isAgeRestrictedUser);
    }
}
