// Stand-in for the Tapjoy TapjoyConnect: connects at once; the offer wall opens and closes with nothing
// completed, so the point total it reports stays the same.
package com.tapjoy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class TapjoyConnect {

    private static final int OFFER_WALL_VIEW = 0;
    private static TapjoyConnect sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTapPoints = 0;
    private TapjoyViewNotifier mViewNotifier;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, Object> flags, final TapjoyConnectNotifier notifier) {
        sInstance = new TapjoyConnect();
        sInstance.mHandler.post(notifier::connectSuccess);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        mHandler.post(() -> notifier.getUpdatePoints("points", mTapPoints));
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        mViewNotifier = notifier;
    }

    public void showOffers() {
        final TapjoyViewNotifier notifier = mViewNotifier;
        if (notifier != null) {
            mHandler.post(() -> {
                notifier.viewWillOpen(OFFER_WALL_VIEW);
                notifier.viewDidOpen(OFFER_WALL_VIEW);
                notifier.viewWillClose(OFFER_WALL_VIEW);
                notifier.viewDidClose(OFFER_WALL_VIEW);
            });
        }
    }

    public void actionComplete(String actionId) {
    }

    public void appPause() {
    }

    public void appResume() {
    }
}
