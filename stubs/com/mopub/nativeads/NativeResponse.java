// Stand-in for the MoPub NativeResponse: a loaded native ad with fixed text and no images; a prepared view
// reports its clicks, and its first impression is reported once.
package com.mopub.nativeads;

import android.view.View;

public class NativeResponse {

    private final MoPubNative mMoPubNative;
    private boolean mImpressionRecorded;

    NativeResponse(MoPubNative moPubNative) {
        mMoPubNative = moPubNative;
    }

    String getTitle() {
        return "Sponsored";
    }

    String getText() {
        return "An offer from the ad network.";
    }

    public String getMainImageUrl() {
        return null;
    }

    public boolean isOverridingImpressionTracker() {
        return false;
    }

    public void prepare(View view) {
        view.setOnClickListener(v -> {
            if (mMoPubNative.mEventListener != null) {
                mMoPubNative.mEventListener.onNativeClick(v);
            }
        });
    }

    public void clear(View view) {
        view.setOnClickListener(null);
    }

    void recordImpression(View view) {
        if (!mImpressionRecorded && mMoPubNative.mEventListener != null) {
            mImpressionRecorded = true;
            mMoPubNative.mEventListener.onNativeImpression(view);
        }
    }
}
