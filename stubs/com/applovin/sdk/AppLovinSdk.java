/* Stand-in for the AppLovin SDK's AppLovinSdk: initialization reports back on the main thread. */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * getInstance builds a new object per call, where the SDK returns one shared instance.
 */
public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }

    public void setMediationProvider(String provider) {
        Log.i(TAG, "mediation provider " + provider);
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(configuration));
    }
}
