/* Stand-in for Play Core's AppUpdateManager: the Play Store's in-app update service. There is no
   update unless a test sets a newer version code; the update flow is the Play Store screen started
   for result, and a flexible one then reports DOWNLOADED (or FAILED) to the registered listeners. */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Availability compares a version code set by a test with the installed one, and an in-progress
 * flag takes precedence; an unreadable own package gives UNKNOWN. A flexible flow posts one final
 * status to a copy of the listener list.
 */
public class AppUpdateManager {
    private static final String PREFS = "play_app_update";

    private final Context context;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** Test hook: the Play Store offers versionCode, allowing the given AppUpdateType values. */
    public static void setAvailableUpdate(Context context, long versionCode, int... allowedTypes) {
        SharedPreferences.Editor editor = prefs(context).edit()
                .putLong("version_code", versionCode)
                .putBoolean("immediate", false)
                .putBoolean("flexible", false);
        for (int type : allowedTypes) {
            editor.putBoolean(type == AppUpdateType.IMMEDIATE ? "immediate" : "flexible", true);
        }
        editor.commit();
    }

    /** Test hook: a developer-triggered update is (or is no longer) in progress. */
    public static void setUpdateInProgress(Context context, boolean inProgress) {
        prefs(context).edit().putBoolean("in_progress", inProgress).commit();
    }

    /** Test hook: flexible update flows end FAILED instead of DOWNLOADED. */
    public static void setUpdateFails(Context context, boolean fails) {
        prefs(context).edit().putBoolean("fails", fails).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        SharedPreferences prefs = prefs(context);
        long available = prefs.getLong("version_code", 0);
        int availability;
        try {
            long own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            if (prefs.getBoolean("in_progress", false)) {
                availability = UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
            } else if (available > own) {
                availability = UpdateAvailability.UPDATE_AVAILABLE;
            } else {
                availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
            }
        } catch (PackageManager.NameNotFoundException e) {
            availability = UpdateAvailability.UNKNOWN;
        }
        return Tasks.forResult(new AppUpdateInfo(context.getPackageName(), available, availability,
                prefs.getBoolean("immediate", false), prefs.getBoolean("flexible", false)));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!info.isUpdateTypeAllowed(type)) {
            return false;
        }
        // Opens the Play Store details page as an ordinary activity, whereas Play Core launches
        // its update screen through an IntentSender.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.packageName))
                .setPackage("com.android.vending")
                .putExtra("update_type", type)
                .putExtra("version_code", info.availableVersionCode);
        activity.startActivityForResult(intent, requestCode);
        // One DOWNLOADED or FAILED state is posted right after the screen opens, without the
        // download progress states Play Core reports first.
        if (type == AppUpdateType.FLEXIBLE) {
            final int status = prefs(context).getBoolean("fails", false) ? InstallStatus.FAILED : InstallStatus.DOWNLOADED;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
                        listener.onStateUpdate(new InstallState(status));
                    }
                }
            });
        }
        return true;
    }
}
