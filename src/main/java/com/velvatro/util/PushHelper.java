/*
 * initPushService creates the notification channel and fetches the FCM token, which it caches and
 * passes to the listener. addLocalPush sets an alarm whose broadcast carries the title and
 * content, and it records the push id in shared preferences. cancelAll rebuilds each recorded
 * alarm intent to cancel it, clears the record and removes every shown notification. cancelAll
 * reads BaseActivity.current, so it needs a current activity.
 */
package com.velvatro.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velvatro.BaseActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Push token from Firebase Cloud Messaging and local notifications scheduled with AlarmManager,
 * one per push id. LocalPushReceiver, declared in the manifest, shows a notification when its
 * alarm goes off.
 */
public class PushHelper {
    private static final String CHANNEL_ID = "rg_local_push";
    private static final String PUSH_CACHE = "RG_PUSH_CACHE";
    private static final String KEY_IDS = "local_push_ids";
    private static PushHelper _instance;
    /**
     * Stays "" until a token fetch succeeds; on failure the listener is never called.
     */
    private String _pushToken = "";

    public static PushHelper getInstance() {
        if (null == _instance) {
            _instance = new PushHelper();
        }
        return _instance;
    }

    public interface OnInitCompleteListener {
        void onComplete(String deviceId);
    }

    public void initPushService(Activity activity, OnInitCompleteListener listener) {
        createChannel(activity);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                _pushToken = task.getResult();
                listener.onComplete(_pushToken);
            }
        });
    }

    public String getPushToken(Context context) {
        return _pushToken;
    }

    /**
     * Shows the notification trigger seconds from now. The alarm intent is keyed by pushId, so the
     * same id replaces the earlier alarm.
     */
    public void addLocalPush(Context context, String title, String content, String pushId, int trigger) {
        // PendingIntent matching compares action and component but not extras. Because the action
        // holds the push id, alarms of different ids stay apart even with request code 0.
        Intent intent = pushIntent(context, pushId);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // FLAG_UPDATE_CURRENT puts the new title and content into an existing intent of the same
        // id, and set then replaces that id's alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed time since boot ignores clock changes and counts sleep, and WAKEUP wakes the
        // device. trigger * 1000L is long math, so 3600 gives now + 3600000 ms without int
        // overflow.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + trigger * 1000L, pendingIntent);

        // Copied because the set that getStringSet returns must not be modified.
        Set<String> ids = new HashSet<>(cache(context).getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(pushId);
        cache(context).edit().putStringSet(KEY_IDS, ids).apply();
    }

    public void cancelAll() {
        Context context = BaseActivity.current.getApplicationContext();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each alarm is cancelled through an equal intent rebuilt from the stored id, since no
        // PendingIntent is kept.
        for (String pushId : cache(context).getStringSet(KEY_IDS, new HashSet<String>())) {
            am.cancel(PendingIntent.getBroadcast(context, 0, pushIntent(context, pushId),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        cache(context).edit().remove(KEY_IDS).apply();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static Intent pushIntent(Context context, String pushId) {
        Intent intent = new Intent(context, LocalPushReceiver.class);
        intent.setAction(CHANNEL_ID + "." + pushId);
        intent.putExtra("pushId", pushId);
        return intent;
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences(PUSH_CACHE, Context.MODE_PRIVATE);
    }

    private static void createChannel(Context context) {
        // Channels exist from API 26 on, and creating one with an existing id does not add a
        // second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static class LocalPushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver can run in a new process where initPushService never ran, so it makes
            // sure the channel exists.
            createChannel(context);
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
            Notification notification = builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("content"))
                    .setAutoCancel(true)
                    .build();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tagged with the push id and id 0, so a repeat of the same id replaces its shown
            // notification while different ids stack.
            nm.notify(intent.getStringExtra("pushId"), 0, notification);
        }
    }
}
