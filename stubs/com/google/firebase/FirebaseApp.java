/* Stand-in for Firebase's FirebaseApp: initializeApp keeps the application context that the other
   Firebase stand-ins (FirebaseMessaging) work with. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static FirebaseApp initializeApp(Context context) {
        // Each call replaces the stored default app, while Firebase's initializeApp(Context)
        // returns the default app already made.
        defaultApp = new FirebaseApp(context.getApplicationContext());
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized; call FirebaseApp.initializeApp(Context) first");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
