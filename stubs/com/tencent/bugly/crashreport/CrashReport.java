/* Stand-in for Bugly's CrashReport: the crash-report service. The user id and user data are kept
   for the report; a caught exception is logged with its stack under the tag "CrashReport". */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class CrashReport {
    private static final String TAG = "CrashReport";

    private static String appId;
    private static String userId;
    private static final Map<String, String> userData = new TreeMap<>();

    /** Starts a new report session: no user id and no user data yet. */
    public static void initCrashReport(Context context, String id, boolean debug) {
        appId = id;
        userId = null;
        userData.clear();
        Log.i(TAG, "init " + id + (debug ? " (debug)" : ""));
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void postCatchedException(Throwable throwable) {
        Log.e(TAG, "caught exception, app " + appId + ", user " + userId + ", data " + userData, throwable);
    }

    /** Test view: the user id kept. */
    public static String getUserId() {
        return userId;
    }
}
