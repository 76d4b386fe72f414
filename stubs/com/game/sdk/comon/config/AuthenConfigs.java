/* Stand-in for the FunTap GameSdk's AuthenConfigs: the signed-in account's access token, kept in
   the app's SharedPreferences ("" before a sign-in). */
package com.game.sdk.comon.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthenConfigs {
    private static final String PREFS = "funtap_authen";
    private static final String KEY_TOKEN = "access_token";
    private static final AuthenConfigs INSTANCE = new AuthenConfigs();

    private Context context;

    public static AuthenConfigs getInstance() {
        return INSTANCE;
    }

    public void init(Context applicationContext) {
        context = applicationContext;
    }

    public String getAccessToken() {
        return prefs().getString(KEY_TOKEN, "");
    }

    public void saveAccessToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
