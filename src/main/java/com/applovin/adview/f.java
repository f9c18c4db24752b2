/*
 * Runnable that keeps an activity, an int code and a UUID from its constructor and, when run,
 * passes all three to a static method of AppLovinInterstitialActivity.
 */
package com.applovin.adview;

import java.util.UUID;

class f implements Runnable
{
    final int a;
    final AppLovinInterstitialActivity c;
    final UUID b;

    f(final AppLovinInterstitialActivity activity, final int actionCode, final UUID sessionId)
    {
        this.c = activity;
        this.a = actionCode;
        this.b = sessionId;
    }

    @Override
    public void run()
    {
        AppLovinInterstitialActivity.access$5300(this.c, this.a, this.b);
    }
}
