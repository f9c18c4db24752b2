// Stand-in for the AppLovin SDK entry point: nothing to initialise.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
