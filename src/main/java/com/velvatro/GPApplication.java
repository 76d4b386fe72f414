/*
 * Sets up crash reporting and then the game SDK, keyed by DistributionHelper.HH_GAME_APP_KEY, once
 * when the application process is created.
 */
package com.velvatro;

import androidx.multidex.MultiDexApplication;

import com.game.sdk.comon.game.GameSdk;
import com.tencent.bugly.crashreport.CrashReport;

public class GPApplication extends MultiDexApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        GameSdk.getInstance().init(this, DistributionHelper.HH_GAME_APP_KEY);
    }
}
