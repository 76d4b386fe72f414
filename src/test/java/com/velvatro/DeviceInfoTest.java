/*
 * Checks the device and app facts that RGAndroidUnityHelper reads for Unity: country, language,
 * time zone, build, screen, memory, installed packages, clipboard and the SMS token URL.
 * Robolectric shadows supply the device values. MemoryShadow replaces getProcessMemoryInfo, so the
 * memory figures are fixed and the queried pids can be inspected.
 */
package com.velvatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;

import com.velvatro.util.RGAndroidUnityHelper;
import com.velvatro.util.RGGameContext;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowProcess;

/**
 * Installs MemoryShadow for every test in this class.
 */
@Config(shadows = DeviceInfoTest.MemoryShadow.class)
public class DeviceInfoTest extends AppTestBase {
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        /**
         * Pids from the latest call, static so the test reads them without an instance.
         */
        static int[] pids;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] asked) {
            // Cloned, so later changes to the caller's array do not alter what the test sees.
            pids = asked.clone();
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // The asserted total_pss and getCurrentMemory of 600 match dalvikPss plus otherPss
            // (300 + 300), and dalvik_private matches dalvikPrivateDirty 50.
            info.dalvikPss = 300;
            info.otherPss = 300;
            info.dalvikPrivateDirty = 50;
            return new Debug.MemoryInfo[]{info};
        }
    }

    private static Object field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void countryIsSimsInReleaseBuildsElseLocalesAndKept() throws Exception {
        TelephonyManager telephony = activity.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("vn");
        // The app is not marked debuggable here, so the release state is true and the SIM country
        // is used.
        assertTrue(RGAndroidUnityHelper.getReleaseState());
        assertEquals("VN", RGAndroidUnityHelper.getDeviceCountry());
        shadowOf(telephony).setSimCountryIso("th");
        // The first answer is kept in _country, so a new SIM country has no effect until that
        // field is cleared.
        assertEquals("VN", RGAndroidUnityHelper.getDeviceCountry());
        setStatic(RGAndroidUnityHelper.class, "_country", null);
        shadowOf(telephony).setSimCountryIso("");
        // An empty SIM country falls back to the locale, which gives "US" under the en-US locale
        // asserted in the next test.
        assertEquals("US", RGAndroidUnityHelper.getDeviceCountry());
        setStatic(RGAndroidUnityHelper.class, "_country", null);
        shadowOf(telephony).setSimCountryIso("vn");
        // Once the app is debuggable the release state is false, and the SIM's "vn" is ignored in
        // favour of the locale's "US".
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(RGAndroidUnityHelper.getReleaseState());
        assertEquals("US", RGAndroidUnityHelper.getDeviceCountry());
    }

    @Test
    public void deviceAndAppInformationComesFromTheDevice() throws Exception {
        assertEquals("en-US", RGAndroidUnityHelper.getDeviceLanguage());
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is restored in finally. Asia/Ho_Chi_Minh is UTC+7
        // with no daylight saving, giving 7 * 3600000 ms.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        try {
            assertEquals(7 * 3600000, RGAndroidUnityHelper.getTimeZoneOffsetMs());
        } finally {
            TimeZone.setDefault(zone);
        }
        ShadowBuild.setModel("X9");
        JSONObject build = new JSONObject(RGAndroidUnityHelper.getBuildInfo());
        assertEquals("X9", build.getString("model"));
        assertEquals(Build.TIME, build.getLong("time"));
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setRealWidth(1080);
        display.setRealHeight(2400);
        assertEquals(1080, RGAndroidUnityHelper.getScreenWidth());
        assertEquals(2400, RGAndroidUnityHelper.getScreenHeight());

        // Zeroing the first slot of the cached _myPid array makes the helper use the pid again, so
        // the 4321 set here is what getProcessMemoryInfo receives.
        ShadowProcess.setPid(4321);
        ((int[]) field(RGAndroidUnityHelper.class, "_myPid"))[0] = 0;
        JSONObject memory = new JSONObject(RGAndroidUnityHelper.getFullMemoryInfo());
        assertArrayEquals(new int[]{4321}, MemoryShadow.pids);
        assertEquals(600, memory.getInt("total_pss"));
        assertEquals(50, memory.getInt("dalvik_private"));
        assertEquals(600, RGAndroidUnityHelper.getCurrentMemory());

        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(RGAndroidUnityHelper.isAppInstalled("com.example.other"));
        // The app's own package counts as installed.
        assertTrue(RGAndroidUnityHelper.isAppInstalled(activity.getPackageName()));
        assertFalse(RGAndroidUnityHelper.isAppInstalled("com.example.missing"));

        RGAndroidUnityHelper.copyToPasteboard("code 42");
        // Idling lets any work the call posted to the main thread finish before the clip is read.
        idle();
        assertEquals("code 42", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        RGAndroidUnityHelper.setSMSTokenUrl("https://127.0.0.1/sms");
        assertEquals("https://127.0.0.1/sms", field(RGGameContext.class, "_smsTokenUrl"));
    }
}
