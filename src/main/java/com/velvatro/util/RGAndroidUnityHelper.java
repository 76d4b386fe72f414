/*
 * Static bridge that Unity game code calls into. It forwards each request to native helpers
 * (PlatformHelper, PayHelper, PushHelper, AIHelpManager, PingHelper) or answers it directly from
 * Android system services, and sends asynchronous results back to the game as JSON strings through
 * UnityMessage.send. Almost every method reaches the running activity through BaseActivity.current
 * or UnityPlayer.currentActivity, so an activity must be set before they are called. Static fields
 * carry state across calls: the cached country code, the deep link and OAID strings this class
 * only reads, one-shot flags for the enter-game and ready-to-login callbacks, and the process id
 * that both memory queries reuse. Methods that post work with runOnUiThread return before that
 * work runs.
 */
package com.velvatro.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.velvatro.BaseActivity;
import com.velvatro.DistributionHelper;
import com.velvatro.RGInerface.RGCallBackFunction;
import com.velvatro.common.RGGameMessageName;
import com.velvatro.util.net.NetEnvChecker;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RGAndroidUnityHelper {

    private static final String TAG = RGAndroidUnityHelper.class.getName();
    /**
     * Filled by getDeviceCountry on its first call; null means not yet resolved. After that call
     * it holds a non-null value, even an empty string, and is reused without another lookup.
     */
    private static String _country;
    /**
     * Public strings that start empty; this class only returns them from getDeepLinkData and
     * getOAID.
     */
    public static String _deepLink = "";
    public static String _oaid = "";

    /**
     * Makes BaseActivity.onEnterGame run at most once per process, since nothing here resets it;
     * it is read and written only inside the UI-thread runnable, so posts that queue up are
     * handled one after another.
     */
    private static boolean hasCalledEnterGame;
    /**
     * Stays true until the first ready-to-login runnable runs, so only that call reports isFirst
     * as true.
     */
    private static boolean isFirstCallReadyLogin = true;

    /**
     * When true, savedLocalHeadPathCallBack also stores the saved head image path in
     * SharedPreferences.
     */
    static boolean useHeadImgCache = true;
    /**
     * A one-element array because ActivityManager.getProcessMemoryInfo takes an int[]; 0 means the
     * pid has not been filled in yet, and each memory query fills it lazily on first use.
     */
    private static int[] _myPid = new int[]{0};


    public static void getAFConversionData() {
        PlatformHelper.getInstance().getAppsflyerUserConversionDataStr();
    }

    /**
     * Requests a rewarded ad on the UI thread. Only onComplete reports back: its first parameter
     * must be a non-empty String, which is sent as {"result": value} under WATCH_AD_COMPLETE.
     * Cancel, error, no parameters or an empty result send nothing to the game.
     */
    public static void watchAdVideo() {
        BaseActivity.current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdHelper.getInstance().doWatchAdMob(new RGCallBackFunction() {
                    @Override
                    public void onComplete(Object... params) {
                        if(params.length<=0)return;
                        // A first parameter that is not a String throws ClassCastException inside
                        // the callback.
                        String result = (String)params[0];
                        if(result==null||result.isEmpty())return;
                        JSONObject jsonObj = new JSONObject();
                        try{
                            // putOpt declares JSONException, so it needs the try; with a non-null
                            // String value here the catch only logs.
                            jsonObj.putOpt("result", result);
                        }catch (Exception e) {
                            Log.d("WatchAdVideo", "Exception");
                        }
                        UnityMessage.send(RGGameMessageName.WATCH_AD_COMPLETE, jsonObj.toString());
                    }

                    @Override
                    public void onCancel(Object... params) {

                    }

                    @Override
                    public void onError(Object... params) {

                    }
                });
            }
        });
    }

    /**
     * Sends the state as a string under key "s"; for example state 3 becomes {"s":"3"}.
     */
    public static void SyncVideoState(int state)
    {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("s", ""+state);
        }catch (Exception e) {
            e.printStackTrace();
        }
        UnityMessage.send("SyncVideoState", jsonObj.toString());
    }

    public static void OnUserRegister()
    {
        PlatformHelper.getInstance().OnUserRegister();
    }

    /**
     * The arguments are reordered for PayHelper: orderID goes second and channel goes last, so
     * keep this mapping when either signature changes.
     */
    public static void payWithProductId(int inType, String channel, int num, String productId, String orderID){
        PayHelper.getInstance().PayWithProductId(inType,orderID,num,productId,channel);
    }

    public static String getPriceTextByGoodsId(String goodsId){
        return PayHelper.getInstance().getPriceTextByGoodsId(goodsId);
    }
    public static String getFirebaseId(){
        return PlatformHelper.getInstance().CurrentFirebaseId;
    }
    public static String getPriceNumberByGoodsId(String goodsId){
        return PayHelper.getInstance().getPriceNumberByGoodsId(goodsId);
    }

    public static String getStorePriceRate(){
        // Turns the rate into its string form by concatenating it with an empty string.
        return PayHelper.getInstance().getPriceValRate()+"";
    }
    public static String getStoreCurrencySign(){
        return PayHelper.getInstance().getStoreCurrencySign();
    }

    public static void consumeGoods(String goodsId)
    {
        PayHelper.getInstance().consumeGoods(goodsId);
    }

    public static void consumeOneGoods(String goodsId)
    {
        PayHelper.getInstance().consumeOneGoods(goodsId);
    }

    public static void consumeOneGoodsBySku(String productId)
    {
        PayHelper.getInstance().consumeOneGoodsBySku(productId);
    }

    public static void checkCanConsumedOrders()
    {
        PayHelper.getInstance().checkCanConsumedOrders();
    }

    public static void acceptDMA()
    {
        PlatformHelper.getInstance().acceptDMA();
    }


    public static void CheckLostOrders()
    {
       PayHelper.getInstance().checkLostOrders();
    }
    public static int GetOrderListSize()
    {
        return PayHelper.getInstance().getOrderListSize();
    }

    public static void GetOrderListSizeAsync()
    {
        PayHelper.getInstance().getOrderListSizeAsync();
    }

    public static void setSMSTokenUrl(String verifyUrl)
    {
        RGGameContext.setSMSTokenUrl(verifyUrl);
    }

    public static boolean CanPFLogin(String pfName) {
        return PlatformHelper.getInstance().CanLogin(pfName);
    }

    public static void requestLoginCodeAsync(String snsType) {
        PlatformHelper.getInstance().getLoginCode(snsType);
    }

    public static void LoginSNSPF(String snsType) {
        PlatformHelper.getInstance().LoginSNS(snsType);
    }

    public static String requestUserUniqueIdentifier(){
        return PlatformHelper.getInstance().requestDeviceId();
    }


    public static String getAndroidId(){
        // The instance returned here is discarded; the id comes from the static
        // PlatformHelper.getAndroidId.
        PlatformHelper.getInstance();
        return PlatformHelper.getAndroidId();
    }

    public static String getOAID(){
        return _oaid;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the running application's info. If the activity is null or the
     * lookup throws, isDebug stays false and the method returns true, so a failed check counts as
     * a release build.
     */
    public static boolean getReleaseState(){
        //如果为正式包返回True,如果为测试包返回false;
        boolean isDebug = false;

        try {
            Context context = UnityPlayer.currentActivity;
            isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ex) {}

        Log.d("DebugState", isDebug ? "True" : "False");
        return !isDebug;
    }

    public static void showElva(String uid,String role_name,String uName, String userId,String server_info,String vipLevel){
        AIHelpManager.getInstance().showElva(uid,role_name,uName,userId,server_info,vipLevel);
    }

    /**
     * The language update is posted to the UI thread, so it applies after this method returns.
     */
    public static void setElvaLanguage(String language){
        BaseActivity.current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AIHelpManager.getInstance().updateLanguage(language);
            }
        });
    }
    /**
     * The clipboard write runs later on the UI thread. This try covers only the posting, so
     * anything thrown while the runnable runs is outside it.
     */
    public static void copyToPasteboard(final String copyStr) {
        try{
            Runnable copyTask = new Runnable() {
                @Override
                public void run() {

                    ClipboardManager cm = (ClipboardManager) BaseActivity.current.getSystemService(Context.CLIPBOARD_SERVICE);
                    //创建一个剪贴对象
                    ClipData mClipData = ClipData.newPlainText("Copied Text", copyStr);
                    //将剪贴对象放置到剪贴板中
                    cm.setPrimaryClip(mClipData);
                }
            };
            BaseActivity.current.runOnUiThread(copyTask);
        }catch (Exception err){
            err.printStackTrace();
        }
    }

    public static void OpenStorePage(){
        PlatformHelper.getInstance().openStore();
    }

    public static void OpenRateApp(){
        PlatformHelper.getInstance().openInAppReview();
    }

    public static String getAppPushToken(){
        return PushHelper.getInstance().getPushToken(BaseActivity.current);
    }
    public static void addTimeTriggerPushWithTitle(String title,String content,String pushId,int trigger){
        PushHelper.getInstance().addLocalPush(BaseActivity.current,title,content,pushId,trigger);
    }
    /**
     * Checks for a launch intent first. Packages without a launcher activity fall through to
     * getPackageInfo, which throws for unknown packages; the catch turns that into false. The
     * getPackageManager call sits before the try.
     */
    public static boolean isAppInstalled(String packageName)
    {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        boolean bExist = false;
        try {
            bExist = pm.getLaunchIntentForPackage(packageName) != null;
            if (bExist) {
                return true;
            }
            PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            bExist = pInfo != null;
            return bExist;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public static String getDeepLinkData(){
        return _deepLink;
    }
    /**
     * Resolves the country in order: SIM country (release builds only), then the first default
     * locale's country, then the resource configuration's locale, and finally upper-cases the
     * result. For example, a SIM reporting "us" gives "US". Debuggable builds skip the SIM, so
     * they report the locale country.
     */
    public static String getDeviceCountry() {
        if (_country == null) {
            boolean isRelease = getReleaseState();
            if (isRelease) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    // getSystemService may return null, so the telephony lookup is skipped without
                    // one and the locale fallbacks below take over.
                    if (telephonyManager != null) {
                        _country = telephonyManager.getSimCountryIso();
                    }
                } catch (Exception ex){

                }

            }
            if (TextUtils.isEmpty(_country)) {
                // From API 24 the first entry of the user's locale list is used; older versions
                // use Locale.getDefault.
                Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                        LocaleList.getDefault().get(0) :
                        Locale.getDefault();
                _country = locale.getCountry();
            }
            if (TextUtils.isEmpty(_country)) {
                try {
                    _country = UnityPlayer.currentActivity.getResources().getConfiguration().locale.getCountry();
                } catch (Exception ex){

                }
            }
            // Upper-cases whichever source produced the value, because SIM and locale countries
            // may differ in case.
            if (_country != null) {
                _country = _country.toUpperCase();
            }
        }
        return _country;
    }



    /**
     * Joins language and country with a hyphen, for example "en-US"; a locale with no country
     * gives "en-".
     */
    public static String getDeviceLanguage() {
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                LocaleList.getDefault().get(0) :
                Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getStoreCurrencyCode() {
        return PayHelper.getInstance().getCurrencyCode();
    }

    /**
     * True only means doUpgrade returned without throwing, not that the download finished.
     */
    public static boolean DownloadNewApk(String downloadUrl)
    {
        try{
            PlatformHelper.getInstance().doUpgrade(downloadUrl);
        }catch(Exception err){
            Log.d(TAG,"DownloadNewApk error");
            return false;
        }
        Log.d(TAG,"DownloadNewApk.....");
        return true;
    }

    //0:没网络 1:wifi 2:流量
    public static int GetNetworkState()
    {
        // Returns -1 when any call below throws, in addition to the three documented states.
        int ret = 0;
        ConnectivityManager connManager = (ConnectivityManager) BaseActivity.current.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // From API 23 the active network must have both INTERNET and VALIDATED capabilities. A
            // cellular transport gives 2, and any other validated transport gives 1. This branch
            // returns directly, so the log below runs only on older versions.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetwork = connManager.getActiveNetwork();
                NetworkCapabilities networkCap = connManager.getNetworkCapabilities(activeNetwork);
                if (networkCap == null) {
                    return 0;
                }
                if (networkCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        networkCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    if (networkCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
                return 0;
            } else {
                // Before API 23 only the WIFI and MOBILE network types count; any other type, or
                // an unavailable network, gives 0.
                NetworkInfo info = connManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI) {
                    ret = 1;
                } else if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    ret = 2;
                } else {
                    ret = 0;
                }
            }
        }catch(Exception err){
            return -1;
        }
        Log.d(TAG,"GetNetworkState:"+ret);
        return ret;

    }

    /**
     * The check and the flag update run together on the UI thread, so repeated calls trigger
     * onEnterGame only once.
     */
    public static void callOnEnterGame() {
        BaseActivity.current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasCalledEnterGame) {
                    hasCalledEnterGame = true;
                    BaseActivity.current.onEnterGame();
                }
            }
        });
    }
    public static void reportException(String message,String data)
    {
        PlatformHelper.getInstance().reportException(message,data);
    }
    /**
     * Unlike callOnEnterGame, this forwards every call and only marks whether it was the first.
     */
    public static void callOnReadyToLogin() {
        BaseActivity.current.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isFirst =  isFirstCallReadyLogin;
                if (isFirstCallReadyLogin) {
                    isFirstCallReadyLogin = false;
                }
                BaseActivity.current.onReadyToLogin(isFirst);
            }
        });
    }

    /**
     * Stores ids in RGGameContext, saves the role id to the activity's local cache when one
     * exists, then passes it to the platform SDK and starts AIHelp unread-count polling for it.
     * The log line includes the player and server ids.
     */
    public static void syncGameData(final String playerID, final String serverId, final String authString){
        Log.d(TAG, "SyncGameUid:"+playerID+","+serverId);
        RGGameContext.setUserId(playerID);
        RGGameContext.setServerId(serverId);

        if(BaseActivity.current.localCache!=null) {
            SharedPreferences.Editor editor = BaseActivity.current.localCache.edit();
            editor.putString("PLAYER_ROLE_ID", playerID);
            // commit writes synchronously on the calling thread before the SDK calls below run.
            editor.commit();
        }
        PlatformHelper.getInstance().setUserID(playerID);
        AIHelpManager.getInstance().startGetUnreadCnt(playerID);
    }

    public static String getAppsFlyerId() {
        return PlatformHelper.getInstance().getAppsFlyerId();
    }

    /**
     * True only when notifications are reported disabled; an exception leaves it false.
     */
    public static boolean checkNotifyOff()
    {
        Log.d("PushHelper","CheckNotifyOff");
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !NotificationManagerCompat.from(BaseActivity.current.getApplicationContext()).areNotificationsEnabled()) {
                ret = true;
            }
        }catch(Exception err)
        {

        }
        return ret;
    }

    public static void cancelAllLocalPush()
    {
        Log.d("PushHelper","CancelAllLocalPush");
        PushHelper.getInstance().cancelAll();
    }

    /**
     * Below API 26 it returns true when notifications are disabled and leaves the follow-up to the
     * caller. From API 26 it opens the app's notification settings screen and returns false. It
     * also returns false when notifications are enabled or when a call throws.
     */
    public static boolean applyNotifyAuth()
    {
        Log.d("PushHelper","ApplyNotifyAuth");
        boolean ret = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                NotificationManagerCompat manager = NotificationManagerCompat.from(BaseActivity.current.getApplicationContext());
                if (!manager.areNotificationsEnabled()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, BaseActivity.current.getPackageName());
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, BaseActivity.current.getApplicationInfo().uid);
                        BaseActivity.current.startActivity(intent);
                    } else {
                        ret = true;
                    }
                } else {
                    ret = false;
                }
            }
        }catch(Exception err){

        }
        return ret;
    }

    /**
     * Collects android.os.Build fields into one JSON object; "time" is the build time as a
     * millisecond long.
     */
    public static String getBuildInfo()
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("board",android.os.Build.BOARD);
            obj.put("bootLoader",android.os.Build.BOOTLOADER);
            obj.put("brand",android.os.Build.BRAND);
            obj.put("device",android.os.Build.DEVICE);
            obj.put("display",android.os.Build.DISPLAY);
            obj.put("fingerPrint",android.os.Build.FINGERPRINT);
            obj.put("hardware",android.os.Build.HARDWARE);
            obj.put("host",android.os.Build.HOST);
            obj.put("id",android.os.Build.ID);
            obj.put("manufacturer",android.os.Build.MANUFACTURER);
            obj.put("model",android.os.Build.MODEL);
            obj.put("product",android.os.Build.PRODUCT);
            obj.put("tags",android.os.Build.TAGS);
            obj.put("time",android.os.Build.TIME);
            obj.put("type",android.os.Build.TYPE);
            obj.put("user",android.os.Build.USER);
        }catch(Exception err){
            err.printStackTrace();
        }
        return obj.toString();
    }


    /**
     * getRealSize reports the full display size in pixels for the current rotation, with no system
     * decor subtracted, so width and height swap when the device rotates.
     */
    public static int getScreenWidth()
    {
        WindowManager wm = (WindowManager) BaseActivity.current.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getRealSize(outSize);

        return outSize.x;
    }

    public static int getScreenHeight()
    {
        WindowManager wm = (WindowManager) BaseActivity.current.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getRealSize(outSize);

        return outSize.y;
    }

    /**
     * Returns this process's total PSS from Debug.MemoryInfo, in kilobytes, or -1 when no info
     * comes back or a call throws.
     */
    public static long getCurrentMemory()
    {
        long total = -1;
        try {
            ActivityManager am = (ActivityManager)BaseActivity.current.getSystemService(Context.ACTIVITY_SERVICE);

            if (_myPid[0]==0)
                _myPid[0] = android.os.Process.myPid();

            // Queries only this process, using the pid cached in _myPid.
            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(_myPid);
            if (memoryInfo==null||memoryInfo.length<=0)
                return -1;

            Debug.MemoryInfo memInfo = memoryInfo[0];
            total = memInfo.getTotalPss();
        }catch(Exception err){
            err.printStackTrace();
        }
        return total;
    }

    /**
     * Copies the asset pack map into a JSON object with the same keys and values. It returns null
     * when the map is null or empty, or when anything throws.
     */
    public static String getPackageAssetPacks()
    {
        try {
            Map<String, String> packMap = PlatformHelper.getInstance().getPackageAssetPacks();
            if (packMap == null || packMap.size() <= 0) {
                return null;
            }

            JSONObject jsonObj = new JSONObject();
            for (Map.Entry<String, String> en : packMap.entrySet()) {
                jsonObj.put(en.getKey(), en.getValue());
            }

            return jsonObj.toString();

        }catch(Exception err){
            err.printStackTrace();

        }

        return null;

    }

    /**
     * Keeps only the map's values, in the map's iteration order; for example {"a":"x","b":"y"}
     * becomes {"packs":["x","y"]}. Null, empty or failing input gives null.
     */
    public static String getPackageAssetPackNameList()
    {
        try {
            Map<String, String> packMap = PlatformHelper.getInstance().getPackageAssetPacks();
            if (packMap == null || packMap.size() <= 0) {
                return null;
            }

            JSONObject jsonObj = new JSONObject();
            JSONArray arr = new JSONArray();
            for (Map.Entry<String, String> en : packMap.entrySet()) {
                arr.put(en.getValue());
            }

            jsonObj.put("packs", arr);
            return jsonObj.toString();

        }catch(Exception err){
            err.printStackTrace();

        }

        return null;

    }

    /**
     * Returns "{}" when no memory info comes back. If a put throws partway, the fields written so
     * far are still returned. All values are in kilobytes; the shared and private figures are
     * dirty pages.
     */
    public static String getFullMemoryInfo()
    {
        JSONObject jsonObj = new JSONObject();

        try {
            ActivityManager am = (ActivityManager)BaseActivity.current.getSystemService(Context.ACTIVITY_SERVICE);

            if (_myPid[0]==0)
                _myPid[0] = android.os.Process.myPid();

            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(_myPid);
            if (memoryInfo==null||memoryInfo.length<=0)
                return jsonObj.toString();

            Debug.MemoryInfo memInfo = memoryInfo[0];
            jsonObj.put("total_pss", memInfo.getTotalPss());
            jsonObj.put("dalvik_pss", memInfo.dalvikPss);
            jsonObj.put("native_pss", memInfo.nativePss);
            jsonObj.put("other_pss", memInfo.otherPss);

            jsonObj.put("dalvik_shared", memInfo.dalvikSharedDirty);
            jsonObj.put("native_shared", memInfo.nativeSharedDirty);

            jsonObj.put("dalvik_private", memInfo.dalvikPrivateDirty);
            jsonObj.put("native_private", memInfo.nativePrivateDirty);

        }catch(Exception err){
            err.printStackTrace();
        }
        return jsonObj.toString();
    }

    public static void postPurchaseEvent(String orderId, String itemId, String itemType, String currency, String price,
                                         String orderReceipt) {
        PlatformHelper.getInstance().postPurchaseEvent(orderId, itemId, itemType, currency, price, orderReceipt);

    }
    public static void postFirebasePurchaseEvent(String orderId, String itemId, String itemType, String currency, String price,
                                                 String orderReceipt) {
        PlatformHelper.getInstance().postFirebasePurchaseEvent(orderId, itemId, itemType, currency, price, orderReceipt);

    }

    public static void sendDataToNative(String key,String jsonStr)
    {
    }

    /**
     * Dispatches on key, so a null key throws NullPointerException. "GetMarketChannel" and
     * "SupportCheckNet" return early. The two host keys only start asynchronous PingHelper work
     * and fall through to return "", so their results reach the game by another path. A missing
     * JSON field throws JSONException, which is logged.
     */
    public static String getDataFromNative(String key,String param)
    {
        if(key.equals("GetMarketChannel")){
            //渠道名称
            return DistributionHelper.MARKET_AD_CHANNEL;
        }
        else if(key.equals("SupportCheckNet"))
        {
            return "ok";
        }
        if(key.equals("GetBestServerHost")){
            if(param!=null) {
                try{
                    // Expects param such as {"hostList": "..."}; the value is passed on to
                    // PingHelper unchanged as a string.
                    JSONObject jsonObj = new JSONObject(param);
                    GetFastLineHost(jsonObj.getString("hostList"));
                }catch(JSONException err){
                    err.printStackTrace();
                }
            }
        }
        if(key.equals("GetBestCDNHost")){
            if(param!=null){
                try{
                    // Needs all three of protocol, urlList and suffix as string fields.
                    JSONObject jsonObj = new JSONObject(param);
                    GetFastCDNAsync(jsonObj.getString("protocol"),jsonObj.getString("urlList"),jsonObj.getString("suffix"));
                }catch(JSONException err){
                    err.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Uses the default zone's offset at this instant, daylight saving included; UTC+8 gives
     * 28800000.
     */
    public static int getTimeZoneOffsetMs(){
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());

    }

    /**
     * A null dataJson passes a null map. Malformed JSON passes an empty map, because the
     * JSONObject constructor fails before any key is copied. Nested objects and arrays go in as
     * JSONObject or JSONArray values, and JSON null as JSONObject.NULL.
     */
    public static void postNormalEvent(String eventName,String dataJson)
    {
        Map<String, Object> map = null;
        if(dataJson != null) {
            map = new HashMap<>();
            try
            {
                JSONObject jsonObj = new JSONObject(dataJson);
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObj.get(key);
                    map.put(key, value);
                }
            }catch (JSONException err){
                err.printStackTrace();
            }
        }
        PlatformHelper.getInstance().postNormalEvent(eventName, map);
    }
    public static void startNetCheck(String hostList)
    {
        // Builds a new checker for each call, so successive checks share no checker state.
        new NetEnvChecker(BaseActivity.current).startCheckNet(hostList);
    }

    public static boolean startUpdateService(String updateType) {
        return PlatformHelper.getInstance().startUpdateService(updateType);
    }

    public static void showPhotoPicker(int maxWidth,int maxHeight,float quality)
    {
        RGCommonUtil.showSelectImage(maxWidth,maxHeight,quality);
    }

    /**
     * Saves the path into the "WB_CACHE" preferences before notifying the game with the path as
     * "p" and the md5 as "b". Concatenating with "" turns a null path into the string "null".
     */
    public static void savedLocalHeadPathCallBack(String path,String md5,String serverPath) {

        if (useHeadImgCache){
            SharedPreferences cacheSharedPreferences = BaseActivity.current.getApplicationContext().getSharedPreferences("WB_CACHE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = cacheSharedPreferences.edit();
            editor.putString("LOCAL_HEADIMG_CACHE", path);
            editor.commit();
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.putOpt("p", "" + path);
            jsonObj.putOpt("b", "" + md5);
        }catch (Exception e) {
            e.printStackTrace();
        }
        UnityMessage.send(RGGameMessageName.SAVE_IMG_TO_LOCAL_SUCCESS, jsonObj.toString());
    }
    /**
     * Starts a line test in PingHelper; nothing is returned here.
     */
    public static void GetFastLineHost(String hostList)
    {
        PingHelper.getInstance().startLineTest(hostList);
    }

    /**
     * Starts a CDN download benchmark in PingHelper; nothing is returned here.
     */
    public static void GetFastCDNAsync(String protocol,String urlList,String suffix)
    {
        PingHelper.getInstance().cdnDownloadBenchmark(protocol,urlList,suffix);
    }
}
