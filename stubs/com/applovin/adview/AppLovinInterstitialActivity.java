// Stand-in for the AppLovin interstitial host activity: shows an ad as watched to the end, with the first
// commit's g as its display listener and f as the step that closes it, then finishes.
package com.applovin.adview;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.applovin.impl.sdk.AppLovinAdInternal;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

import java.util.UUID;

public class AppLovinInterstitialActivity extends Activity {

    private static final int ACTION_CLOSE = 1;

    /** The ad on display, set by g. */
    AppLovinAdInternal g;
    /** True once the display has been reported, so a repeated adDisplayed is not reported again. */
    boolean i;

    private final UUID mSessionId = UUID.randomUUID();
    private AppLovinAdDisplayListener mDisplayListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDisplayListener = new g(this);
        mDisplayListener.adDisplayed(new AppLovinAdInternal());
        new Handler(getMainLooper()).post(new f(this, ACTION_CLOSE, mSessionId));
    }

    /** Runs an action posted through f; one from another display session is stale and ignored. */
    static void access$5300(AppLovinInterstitialActivity activity, int actionCode, UUID sessionId) {
        if (actionCode == ACTION_CLOSE && activity.mSessionId.equals(sessionId)) {
            activity.mDisplayListener.adHidden(activity.g);
        }
    }

    static void access$5400(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.finish();
    }

    static void access$5700(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.i = true;
    }
}
