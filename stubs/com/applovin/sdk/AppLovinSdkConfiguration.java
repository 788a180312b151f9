// Stand-in for AppLovin MAX's com.applovin.sdk.AppLovinSdkConfiguration (the SDK is not served):
// the app reads none of its members.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
