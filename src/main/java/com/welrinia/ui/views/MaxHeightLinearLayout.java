package com.welrinia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A class extending the android linear layout view which allows to set a maximal height.
 * Content smaller than the limit keeps its own height; taller content is cut to the limit.
 */
public class MaxHeightLinearLayout extends LinearLayout {
	private float mMaxHeightDp;

	/**
	 * A contstructor.
	 * @param context The context of the activity.
	 * @param attrs The attribute set.
	 */
    public MaxHeightLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Sets the maximal height.
     * @param maxHeightDp
     */
    public void setMaxHeightDp(float maxHeightDp) {
        this.mMaxHeightDp = maxHeightDp;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int maxHeight = (int) (mMaxHeightDp * getResources().getDisplayMetrics().density);

        // Until setMaxHeightDp is called there is no limit.
        if (maxHeight > 0 && (heightMode == MeasureSpec.UNSPECIFIED || heightSize > maxHeight)) {
            heightSize = maxHeight;
            heightMode = MeasureSpec.AT_MOST;
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }
}
