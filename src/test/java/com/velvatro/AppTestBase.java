/*
 * Gives each test a freshly started BaseActivity under Robolectric, plus helpers that read what
 * the app sent to Unity. startApp first nulls the singletons' _instance fields and resets
 * RGAndroidUnityHelper's static flags and the BillingClient state. Only then does it build the
 * activity, so nothing carries over from an earlier test in the same JVM. sent parses the messages
 * logged under the "Unity" tag, and waitFor polls it while draining the main looper.
 */
package com.velvatro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.velvatro.util.RGAndroidUnityHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, with the code's static state reset, and reads what Unity got.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<BaseActivity> controller;
    protected BaseActivity activity;

    @Before
    public void startApp() throws Exception {
        // These singletons keep their _instance across tests, and clearing it makes the activity's
        // setup create new ones. Class.forName throws for any name in this list that does not
        // resolve, which fails every test.
        for (String name : new String[]{"PlatformHelper", "PayHelper", "AdHelper", "AdLovinHelper", "AdMobLovinHelper",
                "AIHelpManager", "PushHelper", "PingHelper", "permission.PermissionSupervisor"}) {
            setStatic(Class.forName("com.velvatro.util." + name), "_instance", null);
        }
        setStatic(RGAndroidUnityHelper.class, "hasCalledEnterGame", false);
        setStatic(RGAndroidUnityHelper.class, "isFirstCallReadyLogin", true);
        setStatic(RGAndroidUnityHelper.class, "_country", null);
        RGAndroidUnityHelper._deepLink = "";
        BillingClient.reset();
        // setup() runs create, start and resume; idle then runs whatever those steps posted to the
        // main looper.
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Meant for static fields: the null receiver makes Field.set throw for an instance field.
     */
    protected static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The contents of the messages with this name that Unity got, oldest first. */
    protected static List<String> sent(String name) throws Exception {
        List<String> contents = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The JSON message starts after the first ": " in the log text. If that separator is
            // absent, indexOf gives -1 and parsing starts at index 1.
            JSONObject message = new JSONObject(item.msg.substring(item.msg.indexOf(": ") + 2));
            if (message.optString("name").equals(name)) {
                contents.add(message.optString("content"));
            }
        }
        return contents;
    }

    /** Idles the main looper until Unity got a message with this name (10 s at most); its content. */
    protected static JSONObject waitFor(String name) throws Exception {
        // 200 rounds of 50 ms bound the wait near 10 s. Idling after each sleep runs results that
        // background threads posted to the main looper. With several matches the last one is
        // returned, and null if none arrived.
        for (int i = 0; i < 200 && sent(name).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        List<String> contents = sent(name);
        return contents.isEmpty() ? null : new JSONObject(contents.get(contents.size() - 1));
    }
}
