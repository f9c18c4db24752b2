// Stand-in for the Facebook Audience Network NativeAd: loads at once with fixed text and no image; a registered
// view logs an impression, and a click on it reports the ad clicked.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    public static class Image {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private ImpressionListener mImpressionListener;
    private View mView;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setImpressionListener(ImpressionListener listener) {
        mImpressionListener = listener;
    }

    public void loadAd() {
        mHandler.post(() -> mAdListener.onAdLoaded(this));
    }

    public String getAdTitle() {
        return "Sponsored";
    }

    public String getAdBody() {
        return "An offer from the ad network.";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdCoverImage() {
        return new Image();
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    public void registerViewForInteraction(View view) {
        mView = view;
        view.setOnClickListener(v -> mAdListener.onAdClicked(this));
        if (mImpressionListener != null) {
            mHandler.post(() -> mImpressionListener.onLoggingImpression(this));
        }
    }

    public void destroy() {
        unregisterView();
    }

    public void unregisterView() {
        if (mView != null) {
            mView.setOnClickListener(null);
            mView = null;
        }
    }
}
