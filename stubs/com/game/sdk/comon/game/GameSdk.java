/* Stand-in for the FunTap GameSdk: the publisher's account service. Signing in makes an access
   token, keeps it in AuthenConfigs and reports success on the main looper. */
package com.game.sdk.comon.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.listener.ILoginListener;

import java.security.SecureRandom;

public class GameSdk {
    private static final String TAG = "GameSdk";
    private static final GameSdk INSTANCE = new GameSdk();

    private String appKey;

    public static GameSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.appKey = appKey;
        AuthenConfigs.getInstance().init(context.getApplicationContext());
        Log.i(TAG, "init " + appKey);
    }

    public void initSdk(Activity activity) {
        Log.i(TAG, "initSdk " + appKey + " in " + activity.getClass().getName());
    }

    public void loginNative(Activity activity, ILoginListener listener) {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        AuthenConfigs.getInstance().saveAccessToken(token.toString());
        Log.i(TAG, "signed in to " + appKey);
        new Handler(Looper.getMainLooper()).post(listener::onLoginSuccess);
    }

    /** The sign-in here opens no screen of its own, so no result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
