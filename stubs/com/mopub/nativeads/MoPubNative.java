// Stand-in for the MoPub MoPubNative: each request loads a native ad at once (on the main looper).
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeResponse nativeResponse);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public interface MoPubNativeEventListener {
        void onNativeImpression(View view);

        void onNativeClick(View view);
    }

    private final MoPubNativeNetworkListener mNetworkListener;
    MoPubNativeEventListener mEventListener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener networkListener) {
        mNetworkListener = networkListener;
    }

    public void setNativeEventListener(MoPubNativeEventListener listener) {
        mEventListener = listener;
    }

    public void makeRequest() {
        new Handler(Looper.getMainLooper()).post(() -> mNetworkListener.onNativeLoad(new NativeResponse(this)));
    }
}
