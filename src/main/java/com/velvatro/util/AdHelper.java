/*
 * Acts as a singleton front for the ad layer, where onReadyToLogin(true) starts AppLovin setup
 * through AdMobLovinHelper and doWatchAdMob forwards a rewarded-ad request there. Three seconds
 * after each request, it reads the top running activity and maps its class name to an ad network
 * label in the static ADProcess. trackNetWork, called from AdLovinHelper, logs an AppsFlyer event
 * built from that label and then clears it.
 */
package com.velvatro.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.velvatro.BaseActivity;
import com.velvatro.RGInerface.RGCallBackFunction;

import java.util.HashMap;

public class AdHelper {
    public final static String Tag = "AdHelper";
    private static AdHelper _instance;

    /**
     * Shared label of the detected network; null means none was recognized or it was already
     * reported.
     */
    public static String ADProcess;
    public static String SDK_TYPE = "applovin";

    public static AdHelper getInstance() {
        if (null == _instance) {
            _instance = new AdHelper();
        }
        return _instance;
    }
    public void onReadyToLogin(boolean bool) {
        if(bool){
            try{
                initAdService(BaseActivity.current);
            }catch(Exception e){
                Log.e(Tag, "onReadyToLogin  errorMsg: " + e);
            }
        }
    }

    public void initAdService(Context applicationContext) {
        AdMobLovinHelper.getInstance().adMobSDKInit();

    }

    public static void rg_onCreateGame(Bundle b){
    }

    // Enter game scene
    public static void rg_onEnterGame(){

    }

    public void doWatchAdMob(RGCallBackFunction callback){

        AdMobLovinHelper.getInstance().adMobDoWatch(callback);

        // After a delay, record which ad network's activity is on top
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    ActivityManager am = (ActivityManager) BaseActivity.current.getSystemService(Context.ACTIVITY_SERVICE);// 获取当前运行的activity
                    // An empty task list makes get(0) throw; the catch below then leaves ADProcess
                    // unchanged.
                    ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
                    ComponentName componentInfo = runningTaskInfo.topActivity;
                    if(componentInfo!=null){
                        String className=componentInfo.getClassName();
                        if(className!=null){

                            // An unrecognized class name returns null and overwrites any earlier
                            // label.
                            ADProcess = getNetWorkByPkgName(className);

                        }

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        },3000);

    }

    public static void rg_authPermissions(){

    }

    public String getNetWorkByPkgName(String activityName){
        Log.d("NetWorkByPkgName",activityName);
        // Only exact class-name matches are mapped; every other activity yields null.
        if (activityName.equals("com.google.android.gms.ads.AdActivity")){
            return "AdMob";
        }else if (activityName.equals("com.facebook.ads.AudienceNetworkActivity")){
            return "Facebook";
        }else if (activityName.equals("com.applovin.adview.AppLovinInterstitialActivity")){
            return "AppLovin";
        }

        return null;
    }

    public void trackNetWork(){
        if(ADProcess!= null){
            // For example, a label of "AppLovin" gives the event name "af_ad_view_AppLovin", sent
            // with an empty value map.
            String eventName = "af_ad_view_"+ADProcess;
            HashMap<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(BaseActivity.current, eventName, eventValue);
            // Clearing the label means each detected view is logged at most once.
            ADProcess = null ;
        }
    }

    public static interface OnWatchVideoCompleteListener {
        public void onComplete(String data);
    }

    public String getADType(){
        return "applovin";
    }
}
