/* Stand-in for Google Play services' GoogleSignIn: the sign-in screen is another app started for
   result; its result intent carries the account in its extras, and the account is kept as the last
   signed-in one until signOut. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** Result intent extra: the status code of a sign-in that ended without an account. */
    public static final String EXTRA_STATUS_CODE = "status_code";
    static final String EXTRA_ID = "id";
    static final String EXTRA_ID_TOKEN = "id_token";
    static final String EXTRA_DISPLAY_NAME = "display_name";
    static final String EXTRA_EMAIL = "email";
    // Sign-in's status code for a screen closed by the user.
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            int code = data == null ? SIGN_IN_CANCELLED : data.getIntExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED);
            return Tasks.forException(new ApiException(new Status(code)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_EMAIL));
        synchronized (GoogleSignIn.class) {
            lastAccount = account;
        }
        return Tasks.forResult(account);
    }

    /** Test hook: the result intent the sign-in screen returns for a signed-in account. */
    public static Intent signInResultIntent(String id, String idToken, String displayName, String email) {
        return new Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_ID_TOKEN, idToken)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_EMAIL, email);
    }

    static synchronized void clearLastAccount() {
        lastAccount = null;
    }
}
