/* Stand-in for the AppsFlyer SDK's AppsFlyerRequestListener: the result of starting a session. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
