/*
 * Robolectric tests of the rewarded video flow, driven through the Unity bridge calls. They move
 * the main looper's clock by hand, read the messages sent to Unity by name, and read the ad
 * helper's private state by reflection. They cover the first load at login, a watch through to its
 * reward, the failure paths and the retry backoff.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Looper;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.velvatro.util.AdMobLovinHelper;
import com.velvatro.util.RGAndroidUnityHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdTest extends AppTestBase {
    /**
     * Runs every main looper task that falls due within ms, moving its simulated clock forward.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String last(String name) throws Exception {
        // Takes the latest message of that name, parsed and written back through JSONObject, so a
        // malformed message fails the test.
        return new JSONObject(sent(name).get(sent(name).size() - 1)).toString();
    }

    private static long afViews() {
        // Counts the AppsFlyer log lines for the AdMob ad view event.
        return ShadowLog.getLogsForTag("AppsFlyer").stream().filter(l -> l.msg.startsWith("logEvent af_ad_view_AdMob ")).count();
    }

    private static Object lovin(String field) throws Exception {
        // _instance is static, so get(null) reads it; the named field is then read from that
        // object.
        Field instance = Class.forName("com.velvatro.util.AdLovinHelper").getDeclaredField("_instance");
        instance.setAccessible(true);
        Field f = instance.getType().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(instance.get(null));
    }

    private void adActivityOnTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Makes the Google ads activity the top task; the reward and close-before-reward cases set
        // this up before watching.
        task.topActivity = new ComponentName("com.google.android.gms", "com.google.android.gms.ads.AdActivity");
        shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    @Test // first login call loads the ad, later calls start nothing; a ready ad is watched to its reward
    public void readyToLoginLoadsAdAndWatchRewards() throws Exception {
        RGAndroidUnityHelper.callOnReadyToLogin();
        idle();
        RGAndroidUnityHelper.callOnReadyToLogin();
        idle();
        assertEquals(Collections.singletonList("{\"s\":\"1\"}"), sent("SyncVideoState"));
        assertEquals(Collections.singletonList("{\"event\":\"AdLoaded\"}"), sent("PostLog"));
        adActivityOnTop();
        RGAndroidUnityHelper.watchAdVideo();
        // No completion has been sent at 3 s; it has been sent by the 15 s mark.
        advance(3000);
        assertEquals(0, sent("WatchAdVideoComplete").size());
        advance(12000);
        assertEquals("{\"result\":\"Complete\"}", last("WatchAdVideoComplete"));
        assertEquals(1, afViews());
        assertEquals(2, sent("SyncVideoState").size());
    }

    @Test // watch before the SDK is ready, the default unit, a failed reload, an ad closed before its reward, a failed show
    public void watchFailures() throws Exception {
        // Before any load, the watch fails at once and a no-fill prompt is shown.
        RGAndroidUnityHelper.watchAdVideo();
        idle();
        assertEquals("{\"result\":\"SeeVdFailed\"}", last("WatchAdVideoComplete"));
        assertEquals("ad_not_fill", new JSONObject(last("PayShowPrompt")).getString("msg"));
        MaxRewardedAd.failNextLoad(activity, 500);
        RGAndroidUnityHelper.callOnReadyToLogin();
        idle();
        MaxRewardedAd.failNextLoad(activity, 500);
        RGAndroidUnityHelper.watchAdVideo();
        idle();
        assertEquals(2, sent("WatchAdVideoComplete").size());
        advance(4000);
        // After 4 s the failure code is stored under the default unit name, since no unit was set.
        assertEquals("{YOUR_AD_UNIT_ID=[500]}", lovin("_videoFailedReasonMap").toString());
        adActivityOnTop();
        // An ad closed before its reward still sends a completion, the third one.
        MaxRewardedAd.closeNextAdBeforeReward(activity);
        RGAndroidUnityHelper.watchAdVideo();
        advance(15000);
        assertEquals(3, sent("WatchAdVideoComplete").size());
        MaxRewardedAd.failNextShow(activity, -23);
        RGAndroidUnityHelper.watchAdVideo();
        advance(20000);
        assertEquals(4, sent("WatchAdVideoComplete").size());
        // A show failure with code -23 ends as SeeVdFailed.
        assertEquals("{\"result\":\"SeeVdFailed\"}", last("WatchAdVideoComplete"));
        assertEquals(0, afViews());
    }

    @Test // failed loads: state 0, codes kept per unit, 204 is no fill, retry after 2^min(6,n) s, a load resets n
    public void failedLoadsRetryWithBackoff() throws Exception {
        AdMobLovinHelper.getInstance().setLovinAdUnitId("unit-a");
        MaxRewardedAd.failNextLoad(activity, 204);
        RGAndroidUnityHelper.callOnReadyToLogin();
        idle();
        assertEquals("{\"s\":\"0\"}", last("SyncVideoState"));
        assertEquals("{\"event\":\"AdLoadFailed - 204\"}", last("PostLog"));
        // Code 204 counts as no fill.
        assertEquals(true, lovin("notFillFlag"));
        // Retry i waits 2^min(6, i) s, giving 2, 4, 8, 16, 32, 64 and 64. One ms before each retry
        // the count is still i, and at the retry it rises. Retries 1 to 6 fail with 500, and the
        // seventh loads.
        for (int i = 1; i <= 7; i++) {
            if (i < 7) {
                MaxRewardedAd.failNextLoad(activity, 500);
            }
            advance((1000L << Math.min(6, i)) - 1);
            assertEquals(i, sent("SyncVideoState").size());
            advance(1);
        }
        assertEquals("{\"s\":\"1\"}", last("SyncVideoState"));
        // Each code is listed once, even though 500 failed six times.
        assertEquals("{unit-a=[500, 204]}", lovin("_videoFailedReasonMap").toString());
        MaxRewardedAd.failNextLoad(activity, 500);
        RGAndroidUnityHelper.watchAdVideo();
        advance(15000);
        assertEquals(false, lovin("notFillFlag"));
        // The successful load reset the counter, so the retry after this failed reload comes at
        // 2^1 = 2 s.
        advance(1999);
        assertEquals(9, sent("SyncVideoState").size());
        advance(1);
        assertEquals("{\"s\":\"1\"}", last("SyncVideoState"));
    }
}
