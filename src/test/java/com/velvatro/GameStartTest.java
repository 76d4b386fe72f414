/*
 * Checks what happens around entering the game and over the activity life cycle: the one-time
 * callOnEnterGame work, pause and resume, activity results, local pushes and the notification
 * settings prompt. player() takes the UnityPlayer from the view tree, so pause and focus
 * assertions read the live player.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.velvatro.util.RGAndroidUnityHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

public class GameStartTest extends AppTestBase {
    /**
     * Relies on the player being child 0 of the content view.
     */
    private UnityPlayer player() {
        return (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test // only the first call enters: splash off, AIHelp init, push token to Unity
    public void callOnEnterGameEntersOnce() throws Exception {
        // Before entering the game the push token is an empty string.
        assertEquals("", RGAndroidUnityHelper.getAppPushToken());
        RGAndroidUnityHelper.callOnEnterGame();
        RGAndroidUnityHelper.callOnEnterGame();
        idle();
        // One child left in the content view: the splash is gone and only the player remains.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        // Two calls, yet AIHelp logs a single init.
        assertEquals(1, ShadowLog.getLogsForTag("AIHelp").stream().filter(l -> l.msg.startsWith("init ")).count());
        String token = RGAndroidUnityHelper.getAppPushToken();
        assertFalse(token.isEmpty());
        assertEquals(List.of(token), sent("NotificationInitComplete"));
    }

    @Test // pause/resume log app_close/app_open to Firebase and pause/resume the player
    public void pauseAndResume() {
        ShadowLog.clear();
        controller.pause();
        assertTrue(player().isPaused());
        controller.resume();
        assertFalse(player().isPaused());
        assertEquals(List.of("logEvent app_close {type=pause}", "logEvent app_open {type=resume}"),
                ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).toList());
    }

    @Test // results of the crop (6709), pick (9162) and 404 requests give the game focus back
    public void activityResultsGiveFocusBack() {
        // Code 1 is the control case whose result does not restore focus. Dropping focus first
        // makes each round start unfocused.
        for (int code : new int[]{6709, 9162, 404, 1}) {
            activity.onWindowFocusChanged(false);
            activity.startActivityForResult(new Intent("x"), code);
            shadowOf(activity).receiveResult(new Intent("x"), Activity.RESULT_CANCELED, null);
            assertEquals(code != 1, player().hasGameFocus());
        }
    }

    @Test // local pushes show at their time, one per id; cancelAllLocalPush clears scheduled and shown
    public void localPushes() {
        // Lets alarms fire as the looper clock advances.
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowNotificationManager nm = shadowOf(activity.getSystemService(NotificationManager.class));
        // The third argument is the push id: "a" is used twice and "b" once, due at 60, 120 and 30
        // s.
        RGAndroidUnityHelper.addTimeTriggerPushWithTitle("T1", "C1", "a", 60);
        RGAndroidUnityHelper.addTimeTriggerPushWithTitle("T2", "C2", "a", 120);
        RGAndroidUnityHelper.addTimeTriggerPushWithTitle("T3", "C3", "b", 30);
        // At 61 s only T3 has shown. T1 was due at 60 s, but adding T2 under the same id "a"
        // replaced it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, nm.size());
        assertEquals("T3", nm.getNotification("b", 0).extras.getString(Notification.EXTRA_TITLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Notification a = nm.getNotification("a", 0);
        assertEquals("T2", a.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C2", a.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        RGAndroidUnityHelper.addTimeTriggerPushWithTitle("T4", "C4", "c", 30);
        // Clears the scheduled T4 as well as the shown T2 and T3, so nothing remains even after
        // T4's time.
        RGAndroidUnityHelper.cancelAllLocalPush();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(0, nm.size());
    }

    @Test // notifications off: checkNotifyOff true; applyNotifyAuth opens the app's settings, false
    public void notifyAuth() {
        ShadowActivity sa = shadowOf(activity);
        // Notifications are on by default, so nothing is off and no activity is started.
        assertFalse(RGAndroidUnityHelper.checkNotifyOff());
        assertFalse(RGAndroidUnityHelper.applyNotifyAuth());
        assertNull(sa.getNextStartedActivity());
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertTrue(RGAndroidUnityHelper.checkNotifyOff());
        // The result stays false even though the settings screen is opened.
        assertFalse(RGAndroidUnityHelper.applyNotifyAuth());
        Intent intent = sa.getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
