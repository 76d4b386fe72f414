/*
 * Hosts the Unity player as the app's activity and shows a full-screen splash image over it until
 * the game calls onEnterGame. Each Android lifecycle callback runs the superclass handler and then
 * forwards to RGLifecycleManager, and PlatformHelper is also told about pause, resume and activity
 * results. The static field current points at the latest created instance, and the static splash
 * helpers work through it, so onCreate must set it before showSplash runs. Login readiness passes
 * through onReadyToLogin to AdHelper and then to OnReadyToLogin on current.
 */
package com.velvatro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velvatro.app.main.R;
import com.velvatro.common.RGGameMessageName;
import com.velvatro.fm_mono.FMMonoBaseActivity;
import com.velvatro.helper.RGLifecycleManager;
import com.velvatro.util.AIHelpManager;
import com.velvatro.util.AdHelper;
import com.velvatro.util.PlatformHelper;
import com.velvatro.util.PushHelper;
import com.velvatro.util.RGNativeHelper;
import com.velvatro.util.UnityMessage;
import com.soundcloud.android.crop.Crop;

public class BaseActivity extends FMMonoBaseActivity
{

    static
    {
        // Runs once when the class is initialized, so the library is loaded before any instance
        // exists and before onCreate calls RGNativeHelper.
        System.loadLibrary("native_helper");
    }

    /**
     * Replaced by each onCreate and not cleared in onDestroy.
     */
    public static BaseActivity current;

    private static final String TAG = BaseActivity.class.getName();

    private static final String SHARE_CACHE_NAME = "RG_COMMON_CACHE";
    public SharedPreferences localCache;

    //region 生命周期回调
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Shuts down and drops any player this instance already holds before the superclass setup
        // runs.
        if (mUnityPlayer != null)
        {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }

        // Set before super.onCreate and showSplash, because showSplash builds and attaches its
        // view through current.
        current = this;
        localCache = getSharedPreferences(SHARE_CACHE_NAME, MODE_PRIVATE);
        RGNativeHelper.SetAssetManager(this, this.getAssets());

        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Called after super.onCreate, so the splash is added after the superclass content and
        // drawn over it until hideSplash removes it.
        showSplash();

        PlatformHelper.getInstance().initPlatformApi();

        RGLifecycleManager.rg_onCreate(savedInstanceState);
    }

    /**
     * Shared across instances; it is null before the first showSplash and after a successful
     * removal.
     */
    private static ImageView sSplashBgImageView = null;
    private static void showSplash()
    {
        sSplashBgImageView = new ImageView(current);
        sSplashBgImageView.setBackgroundColor(0xFFFFFFFF);
        sSplashBgImageView.setImageResource(R.drawable.splash);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.CENTER);
        current.addContentView(sSplashBgImageView, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void hideSplash()
    {
        if (sSplashBgImageView != null)
        {
            sSplashBgImageView.setVisibility(View.GONE);
            ViewGroup vg = (ViewGroup) sSplashBgImageView.getParent();
            // The reference is cleared only once the view has been removed from a parent; a view
            // with no parent is just hidden and stays referenced.
            if (vg != null)
            {
                vg.removeView(sSplashBgImageView);
                sSplashBgImageView = null;
            }
        }
    }

    public void onEnterGame()
    {
        hideSplash();
        AIHelpManager.getInstance().init();
        // Once push setup completes, the callback forwards the device id to the Unity side under
        // NOTIFICATION_INIT_COMPLETE.
        PushHelper.getInstance().initPushService(this, new PushHelper.OnInitCompleteListener()
        {
            @Override
            public void onComplete(String deviceId)
            {
                UnityMessage.send(RGGameMessageName.NOTIFICATION_INIT_COMPLETE, deviceId);
            }
        });

        // Any exception from the lifecycle hook is logged so that handleEnterGame below still
        // runs.
        try
        {
            RGLifecycleManager.rg_onEnterGame();
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }

        PlatformHelper.getInstance().handleEnterGame();
    }

    public void onReadyToLogin(boolean firstTime)
    {
        AdHelper.getInstance().onReadyToLogin(firstTime);
        // Calls the instance method on current, which may be a newer activity than this one.
        current.OnReadyToLogin(firstTime);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        PlatformHelper.getInstance().onPauseEvent();
        RGLifecycleManager.rg_onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        PlatformHelper.getInstance().onResumeEvent();
        RGLifecycleManager.rg_onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        RGLifecycleManager.rg_onStart();
    }


    public void OnReadyToLogin(boolean firstTime)
    {
        try
        {
            RGLifecycleManager.rg_onReadyToLogin(firstTime);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        RGLifecycleManager.rg_onDestroy();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        RGLifecycleManager.rg_onRestart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        RGLifecycleManager.rg_onStop();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        RGLifecycleManager.rg_onNewIntent(intent);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        RGLifecycleManager.rg_onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        RGLifecycleManager.rg_onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        RGLifecycleManager.rg_onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.d(TAG, "App killed by system, need save user state");
        super.onSaveInstanceState(outState);

        RGLifecycleManager.rg_onSaveInstanceState(outState);
    }
    //endregion 生命周期回调


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The lifecycle manager sees the result before the superclass and PlatformHelper do.
        RGLifecycleManager.rg_onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        PlatformHelper.getInstance().onActivityResultPlatform(requestCode, resultCode, data);

        // Give the Unity window focus back after these requests return
        if (requestCode == Crop.REQUEST_CROP || requestCode == Crop.REQUEST_PICK || requestCode == 404)
        {
            mUnityPlayer.windowFocusChanged(true);
        }
    }
}
