package com.welrinia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welrinia.other.Utils;

/**
 * A class extending the android linear layout view which allows to set a maximal width.
 * The layout takes the available width, but never more than this limit.
 */
public class MaxWidthLinearLayout extends LinearLayout {
	private float mMaxWidthDp;
	private Context mContext;

	/**
	 * A contstructor.
	 * @param context The context of the activity.
	 * @param attrs The attribute set.
	 */
    public MaxWidthLinearLayout(Context context,AttributeSet attrs) 
    {
        super(context,attrs);
        mContext = context;
    }

    /**
     * Sets the maximal width.
     * @param maxWidthDp
     */
    public void setMaxWidthDp(float maxWidthDp) {
        this.mMaxWidthDp = maxWidthDp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always passed on as EXACTLY, whatever mode the parent used. The layout
        // therefore takes the offered width, capped at the limit.
        final int widthMode = MeasureSpec.EXACTLY;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Until setMaxWidthDp is called, the limit is 0 dp.
        if (widthSize > Utils.dpToPx(mContext,mMaxWidthDp))
            widthSize = (int) Utils.dpToPx(mContext, mMaxWidthDp);

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthSize, widthMode),
                MeasureSpec.makeMeasureSpec(heightSize, heightMode)
                );
    }
}
