/*
 * Reads the device's ANDROID_ID through the current activity's content resolver.
 */
package com.velvatro.util;

import android.provider.Settings;

import com.velvatro.BaseActivity;

public class RGDeviceHelper {
    public static String getAndroidId() {
        return Settings.Secure.getString(BaseActivity.current.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
