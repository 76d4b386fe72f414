/* Stand-in for the Facebook SDK's LoginManager: starts the Facebook login screen for result and
   turns its result (an access token or an error in the intent's extras) into the callback. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Login is an intent, sent to the app's own package and started for result; the registered
 * callback reads the intent's extras, and an error extra wins over the result code.
 */
public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xFB01;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_TOKEN = "access_token";
    private static final String EXTRA_ERROR = "error";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the result intent of the login screen, with a token or with an error. */
    public static Intent createResultIntent(String token, String error) {
        return new Intent().putExtra(EXTRA_TOKEN, token).putExtra(EXTRA_ERROR, error);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            } else {
                callback.onError(new FacebookException("Login ended with result " + resultCode + " and no access token"));
            }
        });
    }

    /**
     * Only logs, while the SDK's logOut also clears the current access token and profile.
     */
    public void logOut() {
        Log.i("FacebookLogin", "logOut");
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .setPackage(activity.getPackageName())
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }
}
