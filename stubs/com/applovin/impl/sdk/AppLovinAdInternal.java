// Stand-in for the AppLovin AppLovinAdInternal: the SDK's own ad object behind AppLovinAd.
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdInternal implements AppLovinAd {
}
