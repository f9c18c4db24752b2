package com.welrinia.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A special class extending the Android LinearLayout which can be animated.
 */
public class RotatedLinearLayout extends LinearLayout {
    private float mRotation;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mRotationOld;
    private float mTranslationY;
    private float mTranslationX;
    private float mTranslationYPercent;
    private float mTranslationXOld;
    private float mTranslationYOld;
    private static final float RETURN_ANIMATION_DURATION_MILLIS = 350;
    private static final float ESCAPE_ANIMATION_DURATION_MILLIS = 180;
    private boolean mReturnAnimationRunning;
    private boolean mEscapeAnimationRunning;
    private long mAnimationStartTime;
    private boolean mEscapeAnimationDirectionLeft;
    private boolean mEscapeAnimationWithRotation;
    private float mEscapeAnimationDestinationX;
    private OnAnimationRunningListener mOnReturnAnimationRunningListener;
    private OnAnimationRunningListener mOnEscapeAnimationRunningListener;
    private OnAnimationFinishedListener mOnEscapeAnimationFinishedListener;
    /**
     * Set when an escape animation ends. The content is then drawn ten widths to the right until
     * onAttachedToParent clears the flag.
     */
    private boolean mDrawOutside = false;
    private float mEscapeAnimationDestinationRotation;
    /**
     * Once set, onDraw returns at once. Nothing is drawn and running animations stop advancing. No
     * method clears the flag.
     */
    private boolean mViewKilled =false;

    /**
     * Indicates whether any (escape or return) animation is running.
     * @return Boolean.
     */
    public boolean isAnimationRunning() {
        return mEscapeAnimationRunning || mReturnAnimationRunning;
    }

    /**
     * Starts the return animation.
     */
    public void startReturnAnimation() {
        // Ignored while any animation runs, so only one runs at a time. The current values are
        // captured so the animation starts from where the view is now.
        if (mEscapeAnimationRunning || mReturnAnimationRunning)
            return;

        mRotationOld = mRotation;
        mTranslationXOld = mTranslationX;
        mTranslationYOld = mTranslationY;
        mReturnAnimationRunning = true;
        mAnimationStartTime = System.nanoTime();

        invalidate();
    }

    /**
     * Starts the escape animation.
     * @param escapeDirectionLeft Whether the view should fly off on the left-hand side.
     * @param rotate Whether the view should rotate.
     */
    public void startEscapeAnimation(boolean escapeDirectionLeft, boolean rotate) {
        // Same single-animation rule as the return animation. The destination is computed on the
        // first frame in onDraw.
        if (mEscapeAnimationRunning || mReturnAnimationRunning)
            return;

        mRotationOld = mRotation;
        mTranslationXOld = mTranslationX;
        mTranslationYOld = mTranslationY;
        mEscapeAnimationRunning = true;
        mAnimationStartTime = System.nanoTime();
        mEscapeAnimationDirectionLeft = escapeDirectionLeft;
        mEscapeAnimationWithRotation = rotate;

        invalidate();
    }

    /**
     * Sets the finished listener.
     * @param onEscapeAnimationFinishedListener The listener.
     */
    public void setOnEscapeAnimationFinishedListener(OnAnimationFinishedListener onEscapeAnimationFinishedListener) {
        this.mOnEscapeAnimationFinishedListener = onEscapeAnimationFinishedListener;
    }

    /**
     * Sets the running listener.
     * @param onReturnAnimationRunningListener The listener.
     */
    public void setOnReturnAnimationRunningListener(OnAnimationRunningListener onReturnAnimationRunningListener) {
        this.mOnReturnAnimationRunningListener = onReturnAnimationRunningListener;
    }

    /**
     * Sets the running listener.
     * @param onEscapeAnimationRunningListener The listener.
     */
    public void setOnEscapeAnimationRunningListener(OnAnimationRunningListener onEscapeAnimationRunningListener) {
        this.mOnEscapeAnimationRunningListener = onEscapeAnimationRunningListener;
    }

    /**
     * Gets the animation position
     * @param durationMillis The animation duration.
     * @return Animation position.
     */
    private float getAnimationPosition(float durationMillis) {
        // Elapsed milliseconds divided by the duration, clamped to 1. For example, 175 ms into a
        // 350 ms animation gives 0.5.
        float f = (float)((System.nanoTime() - mAnimationStartTime) / 1E06 / durationMillis);
        if (f > 1)
            f = 1;
        return f;
    }

    /**
     * Sets the rotation.
     * @param rotation The new rotation.
     */
    public void setRot(float rotation) {
    	this.mRotation = rotation;
    	invalidate();
    }

    /**
     * Getter/setter.
     * @return The X-tranlation.
     */
    public float getTransX() {
        return mTranslationX;
    }

    /**
     * Getter/setter.
     * @return The Y-translation.
     */
    public float getTransY() {
        return mTranslationY;
    }

    /**
     * Sets the new X-translation.
     * @param translationX
     */
    public void setTransX(float translationX) {
        setTransX(translationX, true);
    }

    /**
     * Sets the new Y-translation.
     * @param translationY
     */
    public void setTransY(float translationY) {
        setTransY(translationY, true);
    }

    /**
     * Sets the new X-translation.
     * @param translationX
     * @param invalidate Unused, the view is always invalidated.
     */
    public void setTransX(float translationX, boolean invalidate) {
        this.mTranslationX = translationX;
        invalidate();
    }

    /**
     * Sets the additional Y-translation relative to the view height.
     * @param position In percent which *3/4 of the height is added to the Y-translation.
     */
    public void setTransPercentY(float position) {
        // Example: position 1 on a view 400 px high adds 300 px to the Y-translation.
        this.mTranslationYPercent = position;
        invalidate();
    }

    /**
     * Sets the new Y-translation.
     * @param translationY
     * @param invalidate Unused, the view is always invalidated.
     */
    public void setTransY(float translationY, boolean invalidate) {
        this.mTranslationY = translationY;
        invalidate();
    }

    /**
     * Setter.
     * @param scaleX
     */
    public void setScX(float scaleX) {
        this.mScaleX = scaleX;
        invalidate();
    }

    /**
     * Setter.
     * @param scaleY
     */
    public void setScY(float scaleY) {
        this.mScaleY = scaleY;
        invalidate();
    }

    /**
     * Sets the new X-translation.
     * @param translationXModify This is added to the translation.
     */
    public void moveTransX(float translationXModify) {
        this.mTranslationX += translationXModify;
        invalidate();
    }
    
    /**
     * Sets the new Y-translation.
     * @param translationYModify This is added to the translation.
     */
    public void moveTransY(float translationYModify) {
        this.mTranslationY += translationYModify;
        invalidate();
    }

    /**
     * Resets the positions.
     */
    public void resetPosition() {
        // Scale and the percent Y-translation are left unchanged.
        mTranslationX = 0;
        mTranslationY = 0;
        mRotation = 0;
        invalidate();
    }

    public interface OnAnimationFinishedListener {
        /**
         * Release the set properties here.
         * @param card The animated view.
         */
        public void OnAnimationFinished(RotatedLinearLayout card);
    }
    
    public interface OnAnimationRunningListener {
        /**
         * Set the properties here.
         * @param card The animated view.
         * @param position The position at which the view currently is (in percent, to go from 0 to 1).
         */
        public void onAnimationRunning(RotatedLinearLayout card, float position);
    }

    /**
     * A constructor.
     * @param context The activity context.
     * @param attrs The attribute set.
     */
    public RotatedLinearLayout(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        // Without this, LinearLayout skips onDraw, and the transforms below would never be
        // applied.
        setWillNotDraw(false);
        generateReturnAnimationPoints();
    }


    /**
     * A constructor.
     * @param context The activity context.
     */
    public RotatedLinearLayout(Context context) 
    {
        super(context);
        setWillNotDraw(false);
        generateReturnAnimationPoints();
    }

    /**
     * A constructor.
     * @param context The activity context.
     * @param attrs The attribute set.
     * @param defStyle The style.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RotatedLinearLayout(Context context, AttributeSet attrs,int defStyle) 
    {
        super(context, attrs,defStyle);
        setWillNotDraw(false);
        generateReturnAnimationPoints();
    }
    
    /**
     * Indexed by f * 100 for f from 0 to 1, so 101 entries (0 to 100).
     */
    float[] mReturnAnimationPoints = new float[101];

    /**
     * Generates the points used to interpolate the return animation.
     */
    public void generateReturnAnimationPoints() {
        // Speed starts at -1.5 and gains gravity each step while the position is below 50, then
        // loses it. The curve dips to about -11, crosses 50 near the middle, rises to roughly 110
        // and ends near 100. Divided by 100, this makes the view first pull slightly away, then
        // overshoot its rest position before settling.
        final float gravity = 0.0967f;
        float position = 0;
        float speed = -1.5f;

        for (int i=0; i < 101; i++) {
            if (position < 50)
                speed += gravity;
            else
                speed -= gravity;
            position += speed;
            mReturnAnimationPoints[i] = position;
        }
    }

    /**
     * Indicates that this view is added to its parent.
     */
    public void onAttachedToParent() {
        mDrawOutside = false;
    }

    /**
     * Kills the view.
     */
    public void killView() {
        mViewKilled = true;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewKilled)
            return;
        // The listener receives f before the positions are updated, including a final call with f
        // = 1.
        if (mReturnAnimationRunning) {
            float f = getAnimationPosition(RETURN_ANIMATION_DURATION_MILLIS);

            if (mOnReturnAnimationRunningListener != null)
                mOnReturnAnimationRunningListener.onAnimationRunning(this, f);

            if (f >= 1) {
                mTranslationX = 0;
                mTranslationY = 0;
                mRotation = 0;
                mReturnAnimationRunning = false;
            } else {
                // Interpolates between neighbouring table entries. For example, f = 0.373 weights
                // entry 38 by 0.3 and entry 37 by 0.7. Since f < 1 here, aboveIndex is at most
                // 100.
                int aboveIndex = (int) Math.ceil(f*100);
                int belowIndex = (int) Math.floor(f*100);
                float aboveDivider = 1 - (aboveIndex - (f*100));
                float belowDivider = 1 - aboveDivider;
                float physicsPos = (mReturnAnimationPoints[aboveIndex] * aboveDivider + mReturnAnimationPoints[belowIndex] * belowDivider);
                physicsPos /= 100;
                mTranslationX = mTranslationXOld - mTranslationXOld * physicsPos;
                mTranslationY = mTranslationYOld - mTranslationYOld * physicsPos;
                mRotation = mRotationOld - mRotationOld * physicsPos;
            }

            // Redraws on each frame until the animation reaches 1.
            invalidate();
        }
        if (mEscapeAnimationRunning) {
            float f = getAnimationPosition(ESCAPE_ANIMATION_DURATION_MILLIS);

            if (mOnEscapeAnimationRunningListener != null)
                mOnEscapeAnimationRunningListener.onAnimationRunning(this, f);

            // Zero means the destination is not yet computed. The canvas width is only known here,
            // so it is set on the first frame and reset to zero when the animation ends.
            if (mEscapeAnimationDestinationX == 0) {
                if (mEscapeAnimationDirectionLeft) {
                    mEscapeAnimationDestinationX = -canvas.getWidth();
                    if (mEscapeAnimationWithRotation)
                        mEscapeAnimationDestinationRotation = -20f;
                } else {
                    mEscapeAnimationDestinationX = canvas.getWidth();
                    if (mEscapeAnimationWithRotation)
                        mEscapeAnimationDestinationRotation = 20f;
                }
            }

            if (f >= 1) {
                mTranslationX = 0;
                mTranslationY = 0;
                mRotation = 0;
                mEscapeAnimationDestinationX = 0;
                // Translation is reset to 0, but the content stays out of sight until
                // onAttachedToParent.
                mDrawOutside = true;
                if (mOnEscapeAnimationFinishedListener != null) {
                    // Posted so that the listener runs after this draw pass rather than inside
                    // onDraw.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mOnEscapeAnimationFinishedListener.OnAnimationFinished(RotatedLinearLayout.this);
                        }
                    });
                }
                mEscapeAnimationRunning = false;
            } else {
                // The escape is linear in time. The Y-translation is not changed.
                mTranslationX = (mTranslationXOld + (mEscapeAnimationDestinationX - mTranslationXOld) * f);
                if (mEscapeAnimationWithRotation) {
                    mRotation = (mRotationOld + (mEscapeAnimationDestinationRotation - mRotationOld) * f);
                }
            }

            invalidate();
        }

        if (mDrawOutside)
            canvas.translate(canvas.getWidth() * 10, 0); // move the content out of sight
        else
            canvas.translate(mTranslationX, mTranslationY + mTranslationYPercent * (canvas.getHeight()*3/4f));
        // Rotation and scale pivot on the horizontal centre at 3/8 of the height, the middle of
        // the top three quarters.
        canvas.rotate(mRotation, canvas.getWidth()/2f, canvas.getHeight() * 0.75f / 2f);
        canvas.scale(mScaleX,mScaleY,canvas.getWidth()/2f,canvas.getHeight() * 0.75f / 2f);
        super.onDraw(canvas);
    }
}
