package com.welrinia.ui.components.staggered_grid_view;

import android.content.Context;
import android.os.Build;
import android.widget.Scroller;

/**
 * The fling scroller of the grid, with the current velocity read where the platform has it.
 */
class ScrollerCompat {
    private final Scroller mScroller;

    private ScrollerCompat(Context context) {
        mScroller = new Scroller(context);
    }

    public static ScrollerCompat from(Context context) {
        return new ScrollerCompat(context);
    }

    public void fling(int startY, int velocityY) {
        mScroller.fling(0, startY, 0, velocityY, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public boolean computeScrollOffset() {
        return mScroller.computeScrollOffset();
    }

    public int getCurrY() {
        return mScroller.getCurrY();
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public void abortAnimation() {
        mScroller.abortAnimation();
    }

    /**
     * Before API 14 the velocity is not known and 0 is returned.
     */
    public float getCurrVelocity() {
        return Build.VERSION.SDK_INT >= 14 ? ScrollerCompatIcs.getCurrVelocity(mScroller) : 0;
    }
}
