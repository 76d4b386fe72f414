/*
 * Checks the attribution, analytics and crash-report calls that RGAndroidUnityHelper exposes to
 * Unity. It reads the log tags written under FirebaseAnalytics, AppsFlyer and CrashReport, and the
 * messages Unity got. A local content provider answers install-referrer queries. Reflection on
 * PlatformHelper's private fields lets the referrer and advertising-id tests reset or force state
 * between steps. Several checks poll with 50 ms sleeps because their results come from other
 * threads.
 */
package com.velvatro;

import static org.junit.Assert.*;
import static com.velvatro.util.RGAndroidUnityHelper.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.ProviderInfo;
import android.database.*;
import android.net.Uri;
import android.provider.Settings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tencent.bugly.crashreport.CrashReport;
import com.velvatro.util.PlatformHelper;

import java.lang.reflect.Field;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AttributionTest extends AppTestBase {
    /**
     * Every query returns one row whose first column is the second dot-separated part of the
     * authority, then "=", then the URI's last path segment. For example, authority "a.b.c" with
     * last segment "x" gives "b=x".
     */
    public static class Referrer extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] c, String s, String[] a, String o) {
            MatrixCursor m = new MatrixCursor(c);
            // The cursor's columns are the caller's projection, so the row fits only a
            // three-column projection.
            m.addRow(new Object[]{u.getAuthority().split("\\.")[1] + "=" + u.getLastPathSegment(), 0, 1});
            return m;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Message texts only, in logging order.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).toList();
    }

    static Field field(String name) throws Exception {
        Field f = PlatformHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    void androidId() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
    }

    /**
     * Registers the provider under "<app>.InstallReferrerProvider" with the package manager, where
     * PlatformHelper can find it.
     */
    void provider(String app) {
        ProviderInfo info = new ProviderInfo();
        info.authority = app + ".InstallReferrerProvider";
        info.packageName = app;
        info.name = Referrer.class.getName();
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(info);
    }

    /**
     * Polls for up to about 10 s until n referrer messages arrived, then returns all of them; the
     * list is shorter if time ran out. Unlike waitFor, it does not idle the main looper between
     * sleeps.
     */
    static List<String> referrers(int n) throws Exception {
        for (int i = 0; i < 200 && sent("SyncGoogleInstallRefererString").size() < n; i++) Thread.sleep(50);
        return sent("SyncGoogleInstallRefererString");
    }

    // acceptDMA grants consent, syncs the Firebase id, starts AppsFlyer once the user is set.
    @Test
    public void acceptDmaConsentsAndStarts() throws Exception {
        acceptDMA();
        idle();
        assertTrue(logs("FirebaseAnalytics").contains("setConsent {ANALYTICS_STORAGE=GRANTED, AD_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=GRANTED}"));
        // nCopies(2, ...) requires the same id to have been sent exactly twice by now, not once.
        assertEquals(Collections.nCopies(2, "{\"id\":\"" + getFirebaseId() + "\"}"), sent("SyncFirebaseId"));
        assertTrue(logs("AppsFlyer").contains("setConsentData {gdpr=true, dataUsage=true, adsPersonalization=true}"));
        // No session event is posted before a user is set; syncGameData below supplies one.
        assertTrue(sent("PostLog").isEmpty());
        syncGameData("p1", "s1", "a");
        idle();
        assertTrue(sent("PostLog").contains("{\"event\":\"af_session_ok\"}"));
    }

    // Conversion data is resent only once it came; af_dp fills only an empty deep link.
    @Test
    public void conversionDataAndDeepLink() throws Exception {
        getAFConversionData();
        idle();
        assertTrue(sent("SyncAFConversionData").isEmpty());
        // The deep link was reset to "" in startApp, so this af_dp value is expected to fill it
        // once the data arrives.
        AppsFlyerLib.setConversionData(activity, "af_dp", "g://a");
        syncGameData("p1", "s1", "a");
        acceptDMA();
        idle();
        JSONObject data = waitFor("SyncAFConversionData");
        assertEquals("g://a", getDeepLinkData());
        // A second request resends the stored data, so the same JSON appears twice.
        getAFConversionData();
        idle();
        assertEquals(List.of(data.toString(), data.toString()), sent("SyncAFConversionData"));
        AppsFlyerLib.setConversionData(activity, "af_dp", "g://b");
        acceptDMA();
        idle();
        assertEquals("g://b", waitFor("SyncAFConversionData").getString("af_dp"));
        assertEquals("g://a", getDeepLinkData());
    }

    // syncGameData keeps the role, tells Bugly and AppsFlyer, posts the launch once; the auth string is not logged.
    @Test
    public void syncGameDataReachesServices() throws Exception {
        androidId();
        syncGameData("p7", "s2", "auth7");
        idle();
        // Searches every tag's logs, not just one service's.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("auth7")));
        assertEquals("p7", activity.localCache.getString("PLAYER_ROLE_ID", null));
        syncGameData("p8", "s2", "a");
        assertEquals("p8", CrashReport.getUserId());
        List<String> af = logs("AppsFlyer");
        assertTrue(af.contains("customer user id p8"));
        // Two syncGameData calls still give a single app_launch, carrying the unique identifier as
        // local_deviceid.
        assertEquals(1, Collections.frequency(af, "logEvent app_launch {local_deviceid=" + requestUserUniqueIdentifier() + "}"));
        // This test never calls acceptDMA, and the one PostLog is af_session_check_err rather than
        // the af_session_ok seen after consent.
        assertEquals(List.of("{\"event\":\"af_session_check_err\"}"), sent("PostLog"));
    }

    // Events reach AppsFlyer and Firebase with their values.
    @Test
    public void eventsReachServices() {
        postPurchaseEvent("4.99", "gem", "USD", "o1", "u1", "inapp");
        postFirebasePurchaseEvent("4.99", "gem", "USD", "o1", "u1", "inapp");
        postNormalEvent("lvl", "{\"lv\":5,\"h\":\"a\"}");
        // Malformed JSON still logs the event, with empty params, as checked below.
        postNormalEvent("bad", "{oops");
        OnUserRegister();
        List<String> af = logs("AppsFlyer"), fb = logs("FirebaseAnalytics");
        assertTrue(af.contains("logEvent af_purchase {af_content_id=gem, af_content_type=inapp, af_currency=USD, af_order_id=o1, af_revenue=4.99, game_userId=u1}"));
        // Firebase's purchase carries an empty coupon and zero shipping and tax next to the given
        // values.
        assertTrue(fb.contains("logEvent purchase {coupon=, currency=USD, shipping=0.0, tax=0.0, transaction_id=o1, value=4.99}"));
        for (List<String> l : List.of(af, fb)) assertTrue(l.containsAll(List.of("logEvent lvl {h=a, lv=5}", "logEvent bad {}")));
        assertTrue(af.contains("logEvent af_complete_registration {}"));
        assertTrue(fb.contains("logEvent sign_up {}"));
    }

    // A Unity exception reaches Bugly with its message and stack.
    @Test
    public void exceptionReachesBugly() {
        reportException("NullRef", "at Game.Update()");
        // The second CrashReport log entry carries the reported throwable, whose message is the
        // name and stack joined by a newline.
        assertEquals("NullRef\nat Game.Update()", ShadowLog.getLogsForTag("CrashReport").get(1).throwable.getMessage());
    }

    // Ids; the unique id is the kept one, else a valid advertising id, else the Android id.
    @Test
    public void idsAndUniqueId() throws Exception {
        androidId();
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), getAppsFlyerId());
        assertEquals("a1d", getAndroidId());
        Field gaid = field("_gaid");
        Object h = PlatformHelper.getInstance();
        // _gaid is filled on another thread; polls for up to about 10 s.
        for (int i = 0; i < 200 && gaid.get(h) == null; i++) Thread.sleep(50);
        String ad = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        assertEquals(ad, requestUserUniqueIdentifier());
        // While the WB_CACHE preferences hold a kept id, forcing _gaid to "x" leaves the answer
        // unchanged.
        gaid.set(h, "x");
        assertEquals(ad, requestUserUniqueIdentifier());
        // With the cache cleared, neither "0000-00" nor "x" is accepted as an advertising id, so
        // the Android id "a1d" is returned both times.
        activity.getSharedPreferences("WB_CACHE", 0).edit().clear().commit();
        gaid.set(h, "0000-00");
        assertEquals("a1d", requestUserUniqueIdentifier());
        gaid.set(h, "x");
        assertEquals("a1d", requestUserUniqueIdentifier());
    }

    // Entering the game sends the Play referrer, Facebook's or Instagram's without utm_content; once.
    @Test
    public void installReferrer() throws Exception {
        InstallReferrerClient.setInstallReferrer(activity, "utm_source=g");
        callOnEnterGame();
        idle();
        assertEquals("utm_source=g", referrers(1).get(0));
        // Text the registered provider returns after its "name=" part.
        String id = "=YOUR_FACEBOOK_APP_ID&client=1";
        PlatformHelper h = PlatformHelper.getInstance();
        // Each row gives a provider to register (null for none), the Play referrer to set, and the
        // message expected. With referrer "" the first provider's answer is sent, and with
        // "utm_source=g" the second provider's answer is sent. With "utm_content=7" the Play
        // referrer itself is sent, though both providers are still registered.
        String[][] steps = {{"com.instagram.contentprovider", "", "instagram" + id},
                {"com.facebook.katana.provider", "utm_source=g", "facebook" + id}, {null, "utm_content=7", "utm_content=7"}};
        for (int i = 0; i < 3; i++) {
            // Resetting this flag lets checkInstallRefererInfo run its check again. Without it no
            // new message appears, as the final call shows.
            field("_hasGotInstallReferer").set(h, false);
            if (steps[i][0] != null) provider(steps[i][0]);
            InstallReferrerClient.setInstallReferrer(activity, steps[i][1]);
            h.checkInstallRefererInfo();
            assertEquals(steps[i][2], referrers(i + 2).get(i + 1));
        }
        // The flag is left set, so after 300 ms the count must still be four.
        h.checkInstallRefererInfo();
        Thread.sleep(300);
        assertEquals(4, referrers(4).size());
    }
}
