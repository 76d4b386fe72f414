/* Stand-in for Play Core's AppUpdateInfo: the Play Store's answer about an update for the app. */
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Only availability and allowed types are public; the Play Core class also reports version code,
 * install status, staleness and priority.
 */
public class AppUpdateInfo {
    final String packageName;
    final long availableVersionCode;
    private final int updateAvailability;
    private final boolean immediateAllowed;
    private final boolean flexibleAllowed;

    AppUpdateInfo(String packageName, long availableVersionCode, int updateAvailability,
                  boolean immediateAllowed, boolean flexibleAllowed) {
        this.packageName = packageName;
        this.availableVersionCode = availableVersionCode;
        this.updateAvailability = updateAvailability;
        this.immediateAllowed = immediateAllowed;
        this.flexibleAllowed = flexibleAllowed;
    }

    public int updateAvailability() {
        return updateAvailability;
    }

    public boolean isUpdateTypeAllowed(int type) {
        if (updateAvailability != UpdateAvailability.UPDATE_AVAILABLE
                && updateAvailability != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            return false;
        }
        return type == AppUpdateType.IMMEDIATE ? immediateAllowed : type == AppUpdateType.FLEXIBLE && flexibleAllowed;
    }
}
