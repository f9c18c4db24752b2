/*
 * Animates fireworks on a canvas whose origin is the bottom centre: rockets rise from the origin
 * under gravity, and each bursts into up to 70 to 129 coloured sparks once its vertical speed
 * turns negative. Rockets and sparks live in two fixed slot pools, and a slot is free when its x
 * and y both hold Float.MIN_VALUE. Each onDraw advances every live slot by the elapsed seconds,
 * draws it, frees expired sparks, may launch one rocket, and calls invalidate so the next frame
 * follows.
 */
package com.welrinia.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.welrinia.other.Utils;

import java.util.Random;

/**
 * A class that draws an fireworks animation in its canvas.
 */
public class FireworksAnimationView extends View {
    /**
     * Nanosecond timestamp of the previous frame, used to turn real elapsed time into simulation
     * seconds.
     */
    private long mLastTimeStamp;
    /**
     * Rocket slots laid out as x, y, speed x, speed y, in pixels and pixels per second.
     */
    private float[][] mMainLines;
    /**
     * Spark slots laid out as x, y, speed x, speed y, age in seconds, and packed RGB stored as a
     * float.
     */
    private float[][] mOtherLines;
    private final int MAX_MAIN_LINES_COUNT = 10;
    /**
     * Sparks share this pool, so a burst that finds too few free slots gets fewer sparks than it
     * drew.
     */
    private final int MAX_OTHER_LINES_COUNT = 590;
    private int mStrokeWidth;
    private Random mRandom = new Random();
    Paint paint = new Paint();
    int frame = 0;
    long fpsTime = 0;
    /**
     * -1 means nothing has launched yet, so the first rocket skips the 0.4 s spacing check.
     */
    long lastFireworkTime = -1;
    private Context mContext;

    /**
     * A constructor.
     * @param context The activity context.
     * @param attrs The attribute set.
     */
    public FireworksAnimationView(Context context,AttributeSet attrs) 
    {
        super(context,attrs);
        mContext = context;
        init();
    }

    public FireworksAnimationView(Context context) 
    {
        super(context);
        mContext = context;
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FireworksAnimationView(Context context,AttributeSet attrs,int defStyle) 
    {
        super(context,attrs,defStyle);
        mContext = context;
        init();
    }

    private void init() {
        mLastTimeStamp = System.nanoTime();
        // A 1.5 dp stroke that truncates to 0 px on a low density screen is raised to 1 px below.
        mStrokeWidth = (int)Utils.dpToPx(mContext, 1.5f);
        if (mStrokeWidth < 1)
            mStrokeWidth = 1;

        mMainLines = new float[MAX_MAIN_LINES_COUNT][4];
        for (int i=0; i < mMainLines.length; i++) {
            mMainLines[i][0] = Float.MIN_VALUE;
            mMainLines[i][1] = Float.MIN_VALUE;
        }
        mOtherLines = new float[MAX_OTHER_LINES_COUNT][6];
        for (int i=0; i < mOtherLines.length; i++) {
            mOtherLines[i][0] = Float.MIN_VALUE;
            mOtherLines[i][1] = Float.MIN_VALUE;
        }
    }

    /**
     * Draws one segment whose colour fades with age and whose length follows the velocity.
     */
    private void drawLine(Canvas canvas, float x, float y, float speedX, float speedY, float time, float color) {
        paint.setStrokeWidth(mStrokeWidth);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Alpha drops 128 per second of age, so age 0.5 gives 191 and it reaches 0 at about 1.99
        // s.
        int alpha = (int)(255 - time * 128);
        if (alpha < 0)
            alpha = 0;
        alpha = alpha << 24;
        // The float colour holds a 24-bit value, and float represents every integer up to 2^24
        // exactly, so the cast restores the RGB bits unchanged.
        int col = alpha + (int) color;
        int r = (col & 0x00FF0000) >> 16;
        int g = (col & 0x0000FF00) >> 8;
        int b = (col & 0x000000FF);
        if (r > 255)
            r = 255;
        if (r < 0)
            r = 0;
        if (g > 255)
            g = 255;
        if (g < 0)
            g = 0;
        if (b > 255)
            b = 255;
        if (b < 0)
            b = 0;
        col = alpha + (r << 16) + (g << 8) + b;
        paint.setColor(col);
        // The segment covers the distance travelled in 1/20 s, so faster sparks leave longer
        // streaks.
        canvas.drawLine(x, y, x + speedX/20, y + speedY/20, paint);
    }

    /**
     * Returns early when all rocket slots are busy or the last launch was 0.4 s ago or less;
     * otherwise it fills the first free slot.
     */
    private void produceFirework(int canvasHeight) {
        int pendingFireworksCount = 0;
        for (int i=0; i < mMainLines.length; i++) {
            if (mMainLines[i][0] != Float.MIN_VALUE && mMainLines[i][1] != Float.MIN_VALUE)
                pendingFireworksCount++;
        }
        if (!(pendingFireworksCount < MAX_MAIN_LINES_COUNT))
            return;

        if (lastFireworkTime != -1 && System.nanoTime() - lastFireworkTime <= 400000000)
            return;

        for (int i=0; i < mMainLines.length; i++) {
            if (mMainLines[i][0] == Float.MIN_VALUE && mMainLines[i][1] == Float.MIN_VALUE) {
                mMainLines[i][0] = 0; // x
                mMainLines[i][1] = 0; // y
                // Horizontal speed is uniform between -50 and +50 dp per second.
                mMainLines[i][2] = Utils.dpToPx(mContext, 1) * (mRandom.nextFloat() - 0.5f) * 100; // speed x
                // With gravity of 80 dp/s², the apex is v²/160 = 0.75 of the height in dp. For
                // example, 800 dp gives v ≈ 310 dp/s and an apex near 600 dp.
                float speedY = (float) Math.sqrt(canvasHeight / Utils.dpToPx(mContext, 1) * 120);
                // The factor of 0.7 to 1.0 puts the apex between about 37% and 75% of the height.
                speedY *= mRandom.nextFloat() * 0.3f + 0.7f;
                mMainLines[i][3] = Utils.dpToPx(mContext, speedY); // speed y

                lastFireworkTime = System.nanoTime();
                break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Flips y so it grows upward from the bottom edge, which the y < 0 and ±width/2 checks
        // below rely on.
        canvas.translate(canvas.getWidth() / 2f, canvas.getHeight());
        canvas.scale(1, -1);
        long timeStamp = System.nanoTime();
        long timeDifference = timeStamp - mLastTimeStamp;
        mLastTimeStamp = System.nanoTime();
        fpsTime += timeDifference;
        frame++;
        // Converts nanoseconds to seconds.
        float timeDifferenceS = (float) timeDifference / (float) 1000/ (float) 1000/ (float) 1000;
        if (frame >= 100) {
            double fps = frame / ((double)fpsTime /(double) 1000/(double) 1000/(double) 1000);
            frame = 0;
            fpsTime = 0;
        }
        canvas.saveLayerAlpha(-canvas.getWidth() / 2f, 0, canvas.getWidth() / 2f, canvas.getHeight(), 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

        int availableWidth = canvas.getWidth();
        int availableHeight = canvas.getHeight();

        // Returning here skips invalidate, so no next frame is requested from this path.
        if (!(availableWidth > 0) || !(availableHeight > 0))
            return;

        for (int i=0; i < mMainLines.length; i++) {
        	if (mMainLines[i][0] != Float.MIN_VALUE && mMainLines[i][1] != Float.MIN_VALUE) {
        		// Speed is updated before position, both scaled by the frame's elapsed seconds.
        		mMainLines[i][3] -= Utils.dpToPx(mContext, 80) * timeDifferenceS;
        		mMainLines[i][0] += mMainLines[i][2] * timeDifferenceS;
        		mMainLines[i][1] += mMainLines[i][3] * timeDifferenceS;

        		// Age 0 keeps the rocket fully opaque, and colour 255 packs to pure blue.
        		drawLine(canvas, mMainLines[i][0], mMainLines[i][1], mMainLines[i][2], mMainLines[i][3], 0, (float)255);

        		if (mMainLines[i][3] < 0) {
        			// One random colour is shared by every spark of this burst.
        			int col = (mRandom.nextInt(256) << 16) + (mRandom.nextInt(256) << 8) + mRandom.nextInt(256);
        			int thisFireworkLinesCount = 0;
        			int linesCount = mRandom.nextInt(60) + 70;
        			for (int j=0; j < mOtherLines.length; j++) {
        				if (mOtherLines[j][0] == Float.MIN_VALUE && mOtherLines[j][1] == Float.MIN_VALUE) {
        					mOtherLines[j][0] = mMainLines[i][0]; // x
        					mOtherLines[j][1] = mMainLines[i][1]; // y
        					float angle = (float) mRandom.nextFloat() * 360f;
        					// Degrees to radians (π/180).
        					angle = angle * 0.017453292f;
        					float speed = mRandom.nextFloat() * Utils.dpToPx(mContext, 70 + 80 * mRandom.nextFloat());
        					// Sine feeds x and cosine feeds y, so angle 0 points straight up.
        					mOtherLines[j][2] = (float) Math.sin(angle) * speed;
        					mOtherLines[j][3] = (float) Math.cos(angle) * speed;
        					mOtherLines[j][4] = 0; // time
        					mOtherLines[j][5] = (float) (col); // rgb color
        					thisFireworkLinesCount++;
        				}
        				if (thisFireworkLinesCount == linesCount)
        					break;
        			}

        			// Frees the rocket slot after its burst.
        			mMainLines[i][0] = Float.MIN_VALUE;
        			mMainLines[i][1] = Float.MIN_VALUE;
        		}
        	}
        }

        for (int i=0; i < mOtherLines.length; i++) {
        	if (mOtherLines[i][0] != Float.MIN_VALUE && mOtherLines[i][1] != Float.MIN_VALUE) {
        		mOtherLines[i][3] -= Utils.dpToPx(mContext, 80) * timeDifferenceS;
        		mOtherLines[i][0] += mOtherLines[i][2] * timeDifferenceS;
        		mOtherLines[i][1] += mOtherLines[i][3] * timeDifferenceS;
        		mOtherLines[i][4] += timeDifferenceS;
        		drawLine(canvas, mOtherLines[i][0], mOtherLines[i][1], mOtherLines[i][2], mOtherLines[i][3], mOtherLines[i][4], mOtherLines[i][5]);

        		// A spark is freed when it leaves the sides, drops below the bottom, or is older
        		// than 2 s, by which time its alpha is already 0.
        		if (mOtherLines[i][0] < -canvas.getWidth()/2f || mOtherLines[i][0] > canvas.getWidth()/2f) {
        			mOtherLines[i][0] = Float.MIN_VALUE;
        			mOtherLines[i][1] = Float.MIN_VALUE;
        		} else if (mOtherLines[i][1] < 0) {
        			mOtherLines[i][0] = Float.MIN_VALUE;
        			mOtherLines[i][1] = Float.MIN_VALUE;
        		} else if (mOtherLines[i][4] > 2) {
        			mOtherLines[i][0] = Float.MIN_VALUE;
        			mOtherLines[i][1] = Float.MIN_VALUE;
        		}
        	}
        }

        produceFirework(canvas.getHeight());

        // Each frame schedules the next, which keeps the animation running.
        invalidate();
    }
}
