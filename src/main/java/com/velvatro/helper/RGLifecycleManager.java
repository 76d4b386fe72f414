/*
 * Static entry points for the host activity, one per event. Only three of them reach other code:
 * game creation and entering the game go to the ads helper, and activity results go to the photo
 * handler.
 */
package com.velvatro.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velvatro.util.AdHelper;
import com.velvatro.util.RGCommonUtil;

/**
 * Hands each activity event to the modules that have a handler for it. Events that no module
 * handles have empty bodies.
 */
public class RGLifecycleManager
{
    public static void rg_onCreate(Bundle savedInstanceState)
    {
        // The bundle is passed on unchanged, and it is null on a fresh start, as Android gives it.
        AdHelper.rg_onCreateGame(savedInstanceState);
    }

    public static void rg_onEnterGame()
    {
        AdHelper.rg_onEnterGame();
    }

    public static void rg_onReadyToLogin(boolean firstTime)
    {
    }

    public static void rg_onPause()
    {
    }

    public static void rg_onResume()
    {
    }

    public static void rg_onStart()
    {
    }

    public static void rg_onStop()
    {
    }

    public static void rg_onRestart()
    {
    }

    public static void rg_onDestroy()
    {
    }

    public static void rg_onNewIntent(Intent intent)
    {
    }

    public static void rg_onBackPressed()
    {
    }

    public static void rg_onConfigurationChanged(Configuration newConfig)
    {
    }

    public static void rg_onSaveInstanceState(Bundle outState)
    {
    }

    public static void rg_onRestoreInstanceState(Bundle savedInstanceState)
    {
    }

    public static void rg_onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // No filtering happens here; each result is forwarded whatever its request code.
        RGCommonUtil.onPhotoActivityResult(requestCode, resultCode, data);
    }
}
