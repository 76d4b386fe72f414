/* Stand-in for Firebase Analytics: events and consent are logged under the tag "FirebaseAnalytics";
   the app instance id is made once per install and kept in the app's SharedPreferences. */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final String PREFS = "firebase_analytics";
    private static final String KEY_INSTANCE_ID = "app_instance_id";

    private final Context context;

    public enum ConsentType {
        ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED, DENIED
    }

    public static final class Event {
        public static final String PURCHASE = "purchase";
        public static final String SIGN_UP = "sign_up";

        private Event() {
        }
    }

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /**
     * A new object is made on each call, unlike Firebase, which hands back one shared instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context.getApplicationContext());
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        // Events only go to logcat in this stub, while Firebase Analytics records and uploads
        // them.
        Log.i(TAG, "logEvent " + name + " " + values);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        // Consent is only logged and changes nothing else in this stub.
        Log.i(TAG, "setConsent " + consentSettings);
    }

    public Task<String> getAppInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_INSTANCE_ID, id).commit();
        }
        return Tasks.forResult(id);
    }
}
