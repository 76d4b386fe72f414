/* Stand-in for AppLovin MAX's MaxRewardedAd: a rewarded ad that loads on the main looper and
   becomes ready; showing it plays displayed and started, then, when the video ends
   (VIDEO_MILLIS later), completed, rewarded and hidden. A test can
   make the next load or show fail or have the user close the next ad before its reward. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private static final String PREFS = "applovin_max_test";
    private static final String KEY_LOAD_ERROR = "next_load_error";
    private static final String KEY_SHOW_ERROR = "next_show_error";
    private static final String KEY_CLOSE_EARLY = "close_next_before_reward";
    private static final int ERROR_AD_NOT_READY = -1;
    private static final long VIDEO_MILLIS = 15000;

    private final String adUnitId;
    private final Activity activity;
    private final MaxAd ad;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private boolean loading;
    private boolean ready;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.ad = () -> adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }

    /** Test hook: the next load fails with this MAX error code (204 is no fill). */
    public static void failNextLoad(Context context, int errorCode) {
        prefs(context).edit().putInt(KEY_LOAD_ERROR, errorCode).commit();
    }

    /** Test hook: the next show of a ready ad fails with this MAX error code. */
    public static void failNextShow(Context context, int errorCode) {
        prefs(context).edit().putInt(KEY_SHOW_ERROR, errorCode).commit();
    }

    /** Test hook: the user closes the next shown ad before its reward. */
    public static void closeNextAdBeforeReward(Context context) {
        prefs(context).edit().putBoolean(KEY_CLOSE_EARLY, true).commit();
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        if (loading || ready) {
            return;
        }
        loading = true;
        main.post(() -> {
            loading = false;
            SharedPreferences prefs = prefs(activity);
            if (prefs.contains(KEY_LOAD_ERROR)) {
                int code = prefs.getInt(KEY_LOAD_ERROR, 0);
                prefs.edit().remove(KEY_LOAD_ERROR).commit();
                listener.onAdLoadFailed(adUnitId, () -> code);
            } else {
                ready = true;
                listener.onAdLoaded(ad);
            }
        });
    }

    public void showAd() {
        if (!ready) {
            main.post(() -> listener.onAdDisplayFailed(ad, () -> ERROR_AD_NOT_READY));
            return;
        }
        ready = false;
        SharedPreferences prefs = prefs(activity);
        if (prefs.contains(KEY_SHOW_ERROR)) {
            int code = prefs.getInt(KEY_SHOW_ERROR, 0);
            prefs.edit().remove(KEY_SHOW_ERROR).commit();
            main.post(() -> listener.onAdDisplayFailed(ad, () -> code));
            return;
        }
        boolean closeEarly = prefs.getBoolean(KEY_CLOSE_EARLY, false);
        prefs.edit().remove(KEY_CLOSE_EARLY).commit();
        main.post(() -> {
            listener.onAdDisplayed(ad);
            if (!closeEarly) {
                listener.onRewardedVideoStarted(ad);
            }
        });
        main.postDelayed(() -> {
            if (!closeEarly) {
                listener.onRewardedVideoCompleted(ad);
                listener.onUserRewarded(ad, new MaxReward() { });
            }
            listener.onAdHidden(ad);
        }, VIDEO_MILLIS);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
