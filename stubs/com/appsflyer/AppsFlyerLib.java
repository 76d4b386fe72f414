/* Stand-in for the AppsFlyer SDK's AppsFlyerLib: the attribution service. A session started while
   waiting for the customer user id begins once the id is given; it then reports success and hands
   the conversion data of an organic install (plus any a test set for the install) to the
   conversion listener. The AppsFlyer id and the first-launch record are kept in the app's
   SharedPreferences; events and consent are logged under the tag "AppsFlyer". */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer";
    private static final String KEY_UID = "af_uid";
    private static final String KEY_LAUNCHED = "launched";
    private static final String CONVERSION_PREFIX = "conversion.";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private boolean waitForCustomerUserId;
    private String customerUserId;
    private Runnable pendingStart;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Test hook: a value the attribution service holds for this install's conversion data. */
    public static void setConversionData(Context context, String key, String value) {
        prefs(context).edit().putString(CONVERSION_PREFIX + key, value).commit();
    }

    /** Begins a new SDK session in this process: no customer user id and no start waiting yet. */
    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        customerUserId = null;
        pendingStart = null;
        Log.i(TAG, "init " + devKey);
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        Context appContext = context.getApplicationContext();
        pendingStart = () -> launchSession(appContext, listener);
        if (waitForCustomerUserId && customerUserId == null) {
            Log.i(TAG, "start " + devKey + ": waiting for the customer user id");
        } else {
            runPendingStart();
        }
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        customerUserId = id;
        Log.i(TAG, "customer user id " + id);
        if (id != null) {
            runPendingStart();
        }
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        Log.i(TAG, "logEvent " + name + " " + new TreeMap<>(values));
    }

    public void setConsentData(AppsFlyerConsent consent) {
        Log.i(TAG, "setConsentData " + consent);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString(KEY_UID, uid).commit();
        }
        return uid;
    }

    private void runPendingStart() {
        if (pendingStart != null) {
            Runnable start = pendingStart;
            pendingStart = null;
            start.run();
        }
    }

    private void launchSession(Context context, AppsFlyerRequestListener listener) {
        SharedPreferences prefs = prefs(context);
        Map<String, Object> data = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(CONVERSION_PREFIX)) {
                data.put(entry.getKey().substring(CONVERSION_PREFIX.length()), entry.getValue());
            }
        }
        data.put("af_status", "Organic");
        data.put("is_first_launch", !prefs.getBoolean(KEY_LAUNCHED, false));
        prefs.edit().putBoolean(KEY_LAUNCHED, true).commit();
        Log.i(TAG, "session started for customer user id " + customerUserId);
        AppsFlyerConversionListener conversion = conversionListener;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onSuccess);
        main.post(() -> conversion.onConversionDataSuccess(data));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
