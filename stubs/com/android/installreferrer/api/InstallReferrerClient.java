/* Stand-in for the Play Install Referrer library's InstallReferrerClient: the Play Store's referrer
   service. It connects OK and returns the referrer a test set for the install, "" otherwise. */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {
    private static final String PREFS = "play_install_referrer";
    private static final String KEY_REFERRER = "install_referrer";

    private final Context context;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: the referrer the Play Store recorded for this install. */
    public static void setInstallReferrer(Context context, String referrer) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REFERRER, referrer).commit();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return new ReferrerDetails(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REFERRER, ""));
    }

    public void endConnection() {
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context.getApplicationContext());
        }
    }

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }
}
