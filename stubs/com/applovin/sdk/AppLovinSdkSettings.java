// Stand-in for the AppLovin MAX SDK (ad service, not usable here: the served 13.1.0 does not fit the adapter and serves nothing offline):
// the SDK's settings, each call written to android.util.Log.
package com.applovin.sdk;

import android.util.Log;

public class AppLovinSdkSettings {
    AppLovinSdkSettings() {
    }

    public void setVerboseLogging(boolean enabled) {
        Log.i(AppLovinSdk.TAG, "setVerboseLogging: " + enabled);
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        Log.i(AppLovinSdk.TAG, "setCreativeDebuggerEnabled: " + enabled);
    }

    public void setUserIdentifier(String userIdentifier) {
        Log.i(AppLovinSdk.TAG, "setUserIdentifier: " + userIdentifier);
    }

    public void setExtraParameter(String key, String value) {
        Log.i(AppLovinSdk.TAG, "setExtraParameter: " + key + "=" + value);
    }
}
