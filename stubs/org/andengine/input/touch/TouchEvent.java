// Stand-in for AndEngine's TouchEvent: the action (MotionEvent's codes) and its x in camera
// coordinates.
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
    public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
    public static final int ACTION_UP = MotionEvent.ACTION_UP;
    public static final int ACTION_CANCEL = MotionEvent.ACTION_CANCEL;

    private final int mAction;
    private final float mX;

    public TouchEvent(int pAction, float pX) {
        mAction = pAction;
        mX = pX;
    }

    public int getAction() {
        return mAction;
    }

    public float getX() {
        return mX;
    }
}
