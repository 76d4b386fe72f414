/*
 * Drives one AppLovin MAX rewarded ad and reports each watch request to its callback as "Complete"
 * or "SeeVdFailed". createRewardedAd binds this listener and starts a load. rg_doAdPlayer stores
 * the callback and shows the ad if it is ready; otherwise it reloads and sends Unity a not-filled
 * prompt. The listener methods report to the callback and then drop it, reload after a failure or
 * close, and push the load state to Unity. Load failures retry with exponential backoff, and load
 * or display error codes are collected per ad unit.
 */
package com.velvatro.util;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.velvatro.BaseActivity;
import com.velvatro.RGInerface.RGCallBackFunction;
import com.velvatro.common.RGGameMessageName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

class AdLovinHelper  implements MaxRewardedAdListener{
    public final static String  Tag = "AdLovinHelper";
    private static AdLovinHelper _instance;
    private MaxRewardedAd rewardedAd;
    /**
     * Non-null while a watch request is waiting for a result; handlers set it to null after
     * reporting.
     */
    private RGCallBackFunction callback = null;
    /**
     * Reset on each request and set when the video completes, so onAdHidden can tell a finished
     * view from an early close.
     */
    private boolean rg_seeFinish = false;
    /**
     * Set when a load fails with code 204; cleared on other load errors and on a successful load.
     */
    private boolean notFillFlag = false;

    /**
     * Error codes keyed by ad unit id, where the set removes repeated codes.
     */
    private HashMap<String, HashSet<Integer>> _videoFailedReasonMap = new HashMap<>();

    public  static AdLovinHelper getInstance() {
        if(_instance == null){
            _instance = new AdLovinHelper();
        }
        return _instance;
    }

    void createRewardedAd(String unitId) {
        Log.d(Tag,"unitId: "+unitId);

        rewardedAd = MaxRewardedAd.getInstance(unitId, BaseActivity.current );

        rewardedAd.setListener( this );

        rewardedAd.loadAd();

    }

    void rg_doAdPlayer(RGCallBackFunction callback) {
        // rewardedAd stays null until the SDK init callback calls createRewardedAd, so an earlier
        // request fails at once.
        if(rewardedAd==null){
            if (callback != null) {
                callback.onComplete("SeeVdFailed");
            }
            showDisplayErrorAlert();
            return;
        }
        // The callback is kept even when the ad is not ready, so onAdLoaded can show the reloaded
        // ad for this same request.
        this.callback = callback;
        this.rg_seeFinish = false;

        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
        }else{
            rewardedAd.loadAd();
            showDisplayErrorAlert();
        }

    }


    public void showDisplayErrorAlert(){

        HashMap<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("title", "system_131845");
        parameterMap.put("msg", "ad_not_fill");

        UnityMessage.send(RGGameMessageName.PAY_SHOW_PROMPT,parameterMap);

    }

    @Override
    public void onAdLoaded(MaxAd ad) {
            // A pending request shows the fresh ad immediately; background reloads with no
            // callback only cache it.
            if (this.callback != null) {
                this.rewardedAd.showAd();
            }

        this.notFillFlag = false;
        retryAttempt = 0;

        // 1 tells Unity that an ad is loaded; the failure path sends 0.
        RGAndroidUnityHelper.SyncVideoState(1);
        UnityMessage.SendRemoteLog("AdLoaded");

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // The ad failed to load; retry with exponential backoff.
        int errorCode = error.getCode();
        UnityMessage.SendRemoteLog("AdLoadFailed"+ " - " + errorCode);
        if(_videoFailedReasonMap.containsKey(adUnitId)){
            HashSet<Integer> vSet = _videoFailedReasonMap.get(adUnitId);
            if(!vSet.contains(errorCode)){
                vSet.add(errorCode);
            }
        }else{
            HashSet<Integer> vSet = new HashSet<>();
            vSet.add(errorCode);
            _videoFailedReasonMap.put(adUnitId,vSet);
        }
        RGAndroidUnityHelper.SyncVideoState(0);
        if (this.callback != null) {
            this.callback.onComplete("SeeVdFailed");
            this.callback = null;
        }

        Boolean needRetry= true;
        if(errorCode == 204){
            this.notFillFlag = true;
        }else{
            this.notFillFlag = false;
        }

        if(needRetry){
            retryAttempt++;
            // The delay is 2^min(6, attempt) seconds: 2s for attempt 1, 4s for attempt 2, and 64s
            // from attempt 6 on. A successful load resets the count to 0.
            long delayMillis = TimeUnit.SECONDS.toMillis(  (long)Math.pow( 2, Math.min( 6, retryAttempt ) ) );

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd();
                }
            }, delayMillis);
        }

        Log.e(Tag,"onAdLoadFailed  errorCode: "+ errorCode);

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // The rewarded ad failed to display; load the next ad.
        int errorCode = error.getCode();
        if (this.callback != null) {
            this.callback.onComplete("SeeVdFailed");
            this.callback = null;
        }
        // A display failure reloads immediately, without backoff.
        this.rewardedAd.loadAd();

            UnityMessage.SendRemoteLog("AdDisplayFailed"+ " - " + errorCode);

        // Failures without an ad object are grouped under one fixed key.
        String adUnitId   = (ad!= null) ?ad.getAdUnitId():"default-id-max-ad-null";
        if(_videoFailedReasonMap.containsKey(adUnitId)){
            HashSet<Integer> vSet = _videoFailedReasonMap.get(adUnitId);
            if(!vSet.contains(errorCode)){
                vSet.add(errorCode);
            }
        }else{
            HashSet<Integer> vSet = new HashSet<>();
            vSet.add(errorCode);
            _videoFailedReasonMap.put(adUnitId,vSet);
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {

        // Rewarded ad is hidden or closed by user; load the next ad.
        if(this.rg_seeFinish){
            AdHelper.getInstance().trackNetWork();
        }else{
            if (this.callback != null) {
                this.callback.onComplete("SeeVdFailed");
                this.callback = null;
            }
        }
        // Reloading after every close lets the next request find an ad ready.
        this.rewardedAd.loadAd();

    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        // Rewarded video started
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        // Rewarded video completed
        this.rg_seeFinish = true;
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // Use the reward data to reward the user
        AdHelper.getInstance().trackNetWork();
        if (this.callback != null) {
            this.callback.onComplete("Complete");
        }
        this.callback = null;
    }

    private int retryAttempt = 0;



}
