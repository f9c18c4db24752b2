// Stand-in for the AppLovin AppLovinAd: an ad handed to display listeners.
package com.applovin.sdk;

public interface AppLovinAd {
}
