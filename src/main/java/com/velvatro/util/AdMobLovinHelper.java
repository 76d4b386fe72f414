/*
 * Initializes the AppLovin SDK with MAX mediation. When initialization finishes, it has
 * AdLovinHelper create and load the rewarded ad for the configured unit id, or for a default id
 * when none was set. Because the id is read inside the init callback, setLovinAdUnitId only takes
 * effect if it is called before that callback fires. adMobDoWatch forwards watch requests and
 * turns runtime errors into a failure result.
 */
package com.velvatro.util;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.velvatro.BaseActivity;
import com.velvatro.RGInerface.RGCallBackFunction;

public class AdMobLovinHelper {
    public final static String Tag = "AdMobHelper";
    private static AdMobLovinHelper _instance;
    /**
     * True from the initializeSdk call until its completion callback runs.
     */
    public boolean isInitializing = false;

    private String currentUnitId = null;

    public static AdMobLovinHelper getInstance() {
        if (null == _instance) {
            _instance = new AdMobLovinHelper();
        }
        return _instance;
    }

    public void adMobSDKInit() {
        AppLovinSdk applovinSdk = AppLovinSdk.getInstance( BaseActivity.current );
        applovinSdk.setMediationProvider( "max");


        this.isInitializing = true;
        AppLovinSdk.initializeSdk( BaseActivity.current, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                isInitializing = false;
                if (currentUnitId != null) {
                    AdLovinHelper.getInstance().createRewardedAd(currentUnitId);
                } else {
                    AdLovinHelper.getInstance().createRewardedAd("YOUR_AD_UNIT_ID");
                }
            }
        } );
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, BaseActivity.current);
    }

    public void setLovinAdUnitId( String unitId) {
        // Null or empty ids are ignored, so the previously set id is kept.
        if(unitId != null && unitId.length() > 0){
            this.currentUnitId = unitId;
        }
    }


    public void adMobDoWatch(RGCallBackFunction callback) {
        // A RuntimeException here is printed and reported to the callback as a failure.
        try {
            AdLovinHelper.getInstance().rg_doAdPlayer(callback);
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onComplete("SeeVdFailed");
            }
        }
    }


}
