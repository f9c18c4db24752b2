// Stand-in for the AdColony 2 AdColonyVideoAd: ready once its zone is configured; show() plays it to the end
// on the main looper: started, the V4VC reward, attempt finished.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AdColonyVideoAd extends AdColonyAd {

    private final String mZoneId;
    private AdColonyAdListener mListener;

    public AdColonyVideoAd(String zoneId) {
        mZoneId = zoneId;
    }

    public boolean isReady() {
        return AdColony.sZoneIds.contains(mZoneId);
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        final boolean ready = isReady();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) {
                if (mListener != null) {
                    mListener.onAdColonyAdStarted(this);
                }
                mShown = true;
                for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(AdColony.sV4VCListeners)) {
                    listener.onAdColonyV4VCReward(new AdColonyV4VCReward());
                }
            }
            if (mListener != null) {
                mListener.onAdColonyAdAttemptFinished(this);
            }
        });
    }
}
