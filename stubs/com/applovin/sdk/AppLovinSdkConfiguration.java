/* Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: what initialization hands back (the
   project reads nothing from it). */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
