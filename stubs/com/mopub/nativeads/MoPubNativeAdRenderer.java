// Stand-in for the MoPub MoPubNativeAdRenderer: inflates the binder's layout and fills in the title and text.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MoPubNativeAdRenderer {

    private final ViewBinder mViewBinder;

    public MoPubNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    public void renderAdView(View view, NativeResponse nativeResponse) {
        TextView title = (TextView) view.findViewById(mViewBinder.titleId);
        TextView text = (TextView) view.findViewById(mViewBinder.textId);
        if (title != null) {
            title.setText(nativeResponse.getTitle());
        }
        if (text != null) {
            text.setText(nativeResponse.getText());
        }
    }
}
