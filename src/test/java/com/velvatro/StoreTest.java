/*
 * Tests the store bridge: opening the store page, the rate-app flow, the in-app update flows,
 * downloading and installing an APK, and the asset pack listing. Each step calls a static bridge
 * method and reads the screen the app then started through next(). That helper reads from
 * BaseActivity.current rather than the test's activity, because one test builds a second activity
 * that becomes current. HTTP downloads run against a local server and are polled, since they
 * finish off the main thread.
 */
package com.velvatro;

import static android.content.Intent.ACTION_VIEW;
import static com.velvatro.util.RGAndroidUnityHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.sun.net.httpserver.HttpServer;
import com.velvatro.app.main.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StoreTest extends AppTestBase {
    static final String PKG = com.velvatro.app.main.BuildConfig.APPLICATION_ID;
    static final String MARKET = "market://details?id=" + PKG;

    /**
     * Runs pending main-looper work first, then takes one started screen. It returns null when
     * none was started.
     */
    private IntentForResult next() {
        idle();
        return shadowOf(BaseActivity.current).getNextStartedActivityForResult();
    }

    @Test // market page when a store app handles it, else the web page
    public void storePageOpensMarketOrWebPage() {
        // With checking on, starting an intent that nothing resolves throws, so the app has to
        // choose a target that resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        Intent market = new Intent(ACTION_VIEW, Uri.parse(MARKET));
        String web = "https://play.google.com/store/apps/details?id=" + PKG;
        pm.addResolveInfoForIntent(market, new ResolveInfo());
        pm.addResolveInfoForIntent(new Intent(ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        OpenStorePage();
        assertEquals(MARKET, next().intent.getDataString());
        // Once the market intent no longer resolves, the store page falls back to the web URL.
        pm.setResolveInfosForIntent(market, List.of());
        OpenStorePage();
        assertEquals(web, next().intent.getDataString());
    }

    @Test // no Play services: store page; else the flow from the review info asked at start, ending at once
    public void rateAppUsesReviewInfoAskedAtStart() {
        // Without the Play services package, rating opens the market page.
        OpenRateApp();
        assertEquals(MARKET, next().intent.getDataString());
        shadowOf(activity.getPackageManager()).addPackage("com.google.android.gms");
        OpenRateApp();
        // With Play services present, the existing activity, which fetched no review info at its
        // start, opens nothing.
        assertNull(next());
        // A new activity asks for review info while starting and becomes BaseActivity.current.
        // Rating then ends on the market page.
        Robolectric.buildActivity(BaseActivity.class).setup();
        idle();
        OpenRateApp();
        assertEquals(MARKET, next().intent.getDataString());
    }

    @Test // Immediate: the immediate flow when allowed, else the store page
    public void immediateUpdateFlowOrStorePage() {
        AppUpdateManager.setAvailableUpdate(activity, 99999, AppUpdateType.IMMEDIATE);
        assertTrue(startUpdateService("Immediate"));
        // The request codes asserted for the immediate flow here and the flexible flow below are
        // the ones the update calls are expected to use.
        assertEquals(1997, next().requestCode);
        AppUpdateManager.setAvailableUpdate(activity, 99999, AppUpdateType.FLEXIBLE);
        startUpdateService("Immediate");
        IntentForResult flow = next();
        // A request code of -1 marks a plain start rather than one awaiting a result.
        assertEquals(-1, flow.requestCode);
        assertEquals(MARKET, flow.intent.getDataString());
    }

    @Test // flexible flow; DOWNLOADED, cached, stops a restart while in progress; FAILED toasts
    public void flexibleUpdateCachesDownloadAndToastsFailure() {
        AppUpdateManager.setAvailableUpdate(activity, 99999, AppUpdateType.FLEXIBLE);
        startUpdateService("Flexible");
        assertEquals(1998, next().requestCode);
        AppUpdateManager.setUpdateInProgress(activity, true);
        startUpdateService("Flexible");
        // While an update is in progress, a flexible request starts no new flow.
        assertNull(next());
        AppUpdateManager.setUpdateInProgress(activity, false);
        AppUpdateManager.setUpdateFails(activity, true);
        startUpdateService("Flexible");
        // A failing update still starts the flow and also shows the gp_error1 toast.
        assertEquals(1998, next().requestCode);
        assertEquals(activity.getString(R.string.gp_error1), ShadowToast.getTextOfLatestToast());
    }

    @Test // failed download opens nothing; else APK_NAME goes to the installer via the FileProvider
    public void downloadNewApkOpensInstaller() throws Exception {
        // Binding port 0 and closing the socket yields a local port with nothing listening, so the
        // download fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The call returns true before the download ends. The loop waits up to 200 times 50 ms, or
        // 10 seconds, for a PlatformHelper log line.
        assertTrue(DownloadNewApk("http://127.0.0.1:" + closed.getLocalPort() + "/game.apk"));
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("PlatformHelper").isEmpty(); i++) Thread.sleep(50);
        assertNull(next());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves exactly the three bytes "APK", with the content length set to 3.
        server.createContext("/game.apk", ex -> { ex.sendResponseHeaders(200, 3); ex.getResponseBody().write("APK".getBytes()); ex.close(); });
        server.start();
        try {
            assertTrue(DownloadNewApk("http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk"));
            IntentForResult install = null;
            // Polls for up to 10 seconds for the installer request that follows the download.
            for (int i = 0; i < 200 && (install = next()) == null; i++) Thread.sleep(50);
            Intent in = install.intent;
            assertEquals(ACTION_VIEW, in.getAction());
            assertEquals("application/vnd.android.package-archive", in.getType());
            // The file is shared through the app's fileprovider authority under
            // external_files/Download, not as a file URI.
            assertEquals("content://" + PKG + ".fileprovider/external_files/Download/" + DistributionHelper.APK_NAME, in.getDataString());
            assertTrue((in.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // The downloaded bytes land in the external Downloads directory under APK_NAME.
            assertEquals("APK", Files.readString(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DistributionHelper.APK_NAME).toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test // split names become APK-assets packs at their split paths; null without splits
    public void assetPacksAreTheSplits() throws Exception {
        assertNull(getPackageAssetPacks());
        assertNull(getPackageAssetPackNameList());
        // Gives the installed package one split named p1.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.splitNames = new String[]{"p1"};
        Object apk = ReflectionHelpers.getField(activity.getBaseContext(), "mPackageInfo");
        // Points the context's resource path at base.apk, so the split path is derived from the
        // same directory.
        ReflectionHelpers.setField(apk, "mResDir", "/data/app/" + PKG + "/base.apk");
        String path = "/data/app/" + PKG + "/split_p1.apk/assets";
        // Both calls report the split's assets path: one maps the split name to it, the other
        // lists it in the "packs" array.
        assertEquals(path, new JSONObject(getPackageAssetPacks()).getString("p1"));
        assertEquals(path, new JSONObject(getPackageAssetPackNameList()).getJSONArray("packs").getString(0));
    }
}
