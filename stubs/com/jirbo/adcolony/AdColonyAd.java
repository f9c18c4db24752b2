// Stand-in for the AdColony 2 AdColonyAd: whether the ad was shown.
package com.jirbo.adcolony;

public class AdColonyAd {

    boolean mShown;

    public boolean shown() {
        return mShown;
    }
}
