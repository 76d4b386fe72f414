package com.velvatro.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests the runtime permissions that the game's features need.
 */
public class PermissionSupervisor {
    public static final int REQUEST_LORD_PORTRAIT = 7001;
    private static PermissionSupervisor _instance;
    private Activity _mainActivity;

    public static PermissionSupervisor getInstance() {
        if (null == _instance) {
            _instance = new PermissionSupervisor();
        }
        return _instance;
    }

    public void setMainActivity(Activity activity) {
        _mainActivity = activity;
    }

    /**
     * True when the camera and image-reading permissions are granted; otherwise the missing ones
     * are requested and the result is false.
     */
    public boolean checkLordPortraitPermissions(Activity activity) {
        String readImages = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, readImages}) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_LORD_PORTRAIT);
        return false;
    }
}
