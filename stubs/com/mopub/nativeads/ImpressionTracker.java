// Stand-in for the MoPub ImpressionTracker: a tracked view counts as seen at once (on the main looper).
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ImpressionTracker {

    public ImpressionTracker(Context context) {
    }

    public void addView(View view, NativeResponse nativeResponse) {
        new Handler(Looper.getMainLooper()).post(() -> nativeResponse.recordImpression(view));
    }

    public void removeView(View view) {
    }
}
