/* Stand-in for Google Play services' GoogleSignInOptions: what a sign-in asks for (games sign-in,
   id, profile, email, an id token for a server client id). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(false, true, true, false, null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(true, false, false, false, null);

    final boolean games;
    final boolean requestId;
    final boolean requestProfile;
    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean games, boolean requestId, boolean requestProfile,
                                boolean requestEmail, String serverClientId) {
        this.games = games;
        this.requestId = requestId;
        this.requestProfile = requestProfile;
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final boolean games;
        private boolean requestId;
        private boolean requestProfile;
        private boolean requestEmail;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            games = options.games;
            requestId = options.requestId;
            requestProfile = options.requestProfile;
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestId() {
            requestId = true;
            return this;
        }

        public Builder requestProfile() {
            requestProfile = true;
            return this;
        }

        public Builder requestEmail() {
            requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, requestId, requestProfile, requestEmail, serverClientId);
        }
    }
}
