package com.welrinia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view which is as high as the content, but if the window is too small, it will have a fixed height and scroll everything.
 */
public class ShrinkingScrollView extends ScrollView {
    private float original_weight = -1;

	/**
	 * A constructor.
	 * @param context
	 * @param attrs The attribute set.
	 * @param defStyle The defined style for the layout.
	 */
    public ShrinkingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A constructor.
     * @param context The activity context.
     * @param attrs The attribute set.
     */
    public ShrinkingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A constructor.
     * @param context The activity context.
     */
    public ShrinkingScrollView(Context context) {
        super(context);
    }

    /**
     * Measures the content with unlimited height. If it fits, the parent LinearLayout params are
     * switched to weight 0 with the content's exact height. Otherwise the original weight and
     * height 0 are restored, so the view takes its weighted share and scrolls. The parent must be
     * a LinearLayout, or the cast throws.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get current layout params
    	final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
    	float previous_weight = params.weight;
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if( height == 0) { // We don't know the height of our parent, so we can't measure ourselves
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // With no known height, a placeholder height of 10 px is reported.
            setMeasuredDimension(getMeasuredWidth(), 10); // Set height to a small number
        } else {
        	// Recorded once, on the first measure with a known height. This keeps a later weight
        	// of 0 set below from being taken as the original.
        	if (original_weight == -1)
        		original_weight = params.weight;

            // Measure with unlimited height
            if (getChildCount() > 0 && getVisibility() != GONE)
            	super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
            else {
            	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            	return;
            }

            // A ScrollView holds a single child, so its height is the full content height.
            int overall_height = getChildAt(0).getMeasuredHeight();

            // reset to old
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (getMeasuredHeight() >= overall_height) {
            	if (previous_weight != 0) {
            		params.weight = 0f;
            		params.height = overall_height;
            		setLayoutParams(params);
            		// The new params only take effect on a later layout pass, so that pass is
            		// posted. The change happens only when the weight actually switches, which
            		// avoids a relayout loop.
            		post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    });
            	}
            	setMeasuredDimension(getMeasuredWidth(), overall_height);
            } else {
            	if (previous_weight == 0) {
            		params.weight = original_weight;
            		params.height = 0;
            		setLayoutParams(params);
            		post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    });
            	}
            }
        }
    }
}
