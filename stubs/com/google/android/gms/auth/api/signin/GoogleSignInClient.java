/* Stand-in for Google Play services' GoogleSignInClient: makes the intent that opens the sign-in
   screen (with the requested options in its extras) and signs the kept account out. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .setPackage("com.google.android.gms")
                .putExtra("calling_package", activity.getPackageName())
                .putExtra("games", options.games)
                .putExtra("request_id", options.requestId)
                .putExtra("request_profile", options.requestProfile)
                .putExtra("request_email", options.requestEmail)
                .putExtra("server_client_id", options.serverClientId);
    }

    public Task<Void> signOut() {
        GoogleSignIn.clearLastAccount();
        return Tasks.forResult(null);
    }
}
