/*
 * Display listener tied to one AppLovinInterstitialActivity: on display it stores the ad in the
 * activity's g field and, unless the activity's i field is true, passes the ad to a static
 * activity method; on hide it passes the ad to another.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdInternal;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class g implements AppLovinAdDisplayListener
{
    final AppLovinInterstitialActivity a;

    g(final AppLovinInterstitialActivity activity)
    {
        this.a = activity;
    }

    @Override
    public void adDisplayed(final AppLovinAd ad)
    {
        // The cast throws ClassCastException if the displayed ad is not an AppLovinAdInternal.
        this.a.g = (AppLovinAdInternal)ad;
        if (!this.a.i) {
            AppLovinInterstitialActivity.access$5700(this.a, ad);
        }
    }

    @Override
    public void adHidden(final AppLovinAd ad)
    {
        AppLovinInterstitialActivity.access$5400(this.a, ad);
    }
}
