/*
 * Draws ten gift boxes in a grid that the user opens by tapping. After three boxes are picked, the
 * rest open by themselves and a listener receives the three picked values. init loads the bitmaps,
 * builds the boxes and lays them out for the current orientation, and setValues then fills in
 * their contents. onDraw measures the time since the previous frame, lets drawBox advance and
 * paint each box, moves the stars, and invalidates to request the next frame. onTouchEvent
 * reverses the scaling and centering that onDraw applies, so a touch can be tested against the box
 * positions in scene space.
 */
package com.welrinia.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.welrinia.R;
import com.welrinia.networking.model.BonusBoxesModel;
import com.welrinia.ui.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class BonusAnimationView extends View implements MainActivity.OnOrientationChangeListener {

    /**
     * Added to every falling part's vertical speed once per elapsed millisecond, in unscaled scene
     * pixels per ms squared; a part launched at speed -1 stops rising after 500 ms and is back at
     * its start height after 1000 ms.
     */
    private static final float GRAVITY_CONSTANT = 0.002f;

    /**
     * Receives the values of the three opened boxes in box-list order, not in the order they were
     * tapped.
     */
    public interface OnRoundFinishedListener {
        void onRoundFinished(float value1, float value2, float value3);
    }


    /**
     * One box. The Box constructor reads mBoxBottomBitmap, so boxes can only be created after init
     * has decoded the bitmaps.
     */
    private class Box {
        public float value = 0.0f;
        public String valueString = "0";
        /**
         * Scene-space position of the top-left corner of the bottom bitmap; the middle, top and
         * ribbons are drawn above this point.
         */
        public int x;
        public int y;

        /**
         * The X/Y pairs are offsets from each part's resting place and start at zero; the speeds
         * are in scene pixels per millisecond and are set only by explode.
         */
        public float boxTopX;
        public float boxTopY;
        public float boxTopSpeedX;
        public float boxTopSpeedY;
        public float ribbonRightX;
        public float ribbonRightY;
        public float ribbonRightSpeedX;
        public float ribbonRightSpeedY;
        public float ribbonTopX;
        public float ribbonTopY;
        public float ribbonTopSpeedX;
        public float ribbonTopSpeedY;
        public float ribbonLeftX;
        public float ribbonLeftY;
        public float ribbonLeftSpeedX;
        public float ribbonLeftSpeedY;

        public Paint explosionPaint;
        public Paint textPaint;

        /**
         * exploded marks a box as already opened so that it cannot be picked twice;
         * explosionRunning switches drawBox and progressAnimation from swaying to flying apart.
         */
        public boolean exploded;
        public boolean explosionRunning;
        /**
         * explosionAnimationPosition counts milliseconds since explode, while
         * ribbonSwayAnimationPosition counts milliseconds of swaying before it.
         */
        public float explosionAnimationPosition;
        public float ribbonSwayAnimationPosition;

        /**
         * Text is 0.8 times the bottom bitmap's height, and the shadow radius is one sixteenth of
         * its width, so the label scales with the artwork.
         */
        public Box() {
            this.explosionPaint = new Paint();
            this.textPaint = new Paint();
            this.textPaint.setTextSize(mBoxBottomBitmap.getHeight()*0.8f);
            this.textPaint.setColor(0xFFFFFFFF);

            this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            this.textPaint.setShadowLayer(mBoxBottomBitmap.getWidth()/16, 0, 0, Color.BLACK);
        }

        /**
         * Whole numbers are shown without a fraction, so 5.0 becomes "5" while 2.5 stays "2.5".
         */
        public void setValue(float value) {
            this.value = value;
            if((int)value == value) {
                this.valueString = ""+(int)value;
            } else {
                this.valueString = ""+value;
            }
        }

        /**
         * Sway time advances only until the box explodes, which freezes the ribbons at their last
         * angle; after that, explosion time and the parts' movement advance.
         */
        public void progressAnimation(float millis) {
            // Once an explosion has run for more than 5000 ms, the box stops changing, so the
            // parts stay wherever they have fallen.
            if(!explosionRunning || !(explosionAnimationPosition > 5000.0f)) {
                if (!explosionRunning) {
                    ribbonSwayAnimationPosition += millis;
                } else {
                    explosionAnimationPosition += millis;
                }

                if (explosionRunning) {
                    // movement of all box elements
                    boxTopSpeedY += GRAVITY_CONSTANT * millis;
                    boxTopX += boxTopSpeedX * millis;
                    boxTopY += boxTopSpeedY * millis;

                    ribbonLeftSpeedY += GRAVITY_CONSTANT * millis;
                    ribbonLeftX += ribbonLeftSpeedX * millis;
                    ribbonLeftY += ribbonLeftSpeedY * millis;

                    ribbonTopSpeedY += GRAVITY_CONSTANT * millis;
                    ribbonTopX += ribbonTopSpeedX * millis;
                    ribbonTopY += ribbonTopSpeedY * millis;

                    ribbonRightSpeedY += GRAVITY_CONSTANT * millis;
                    ribbonRightX += ribbonRightSpeedX * millis;
                    ribbonRightY += ribbonRightSpeedY * millis;
                }
            }
        }

        /**
         * Launches the lid and three ribbons with random velocities and spawns ten stars tied to
         * this box; winner only chooses white or dark gray text.
         */
        public void explode(boolean winner) {
            exploded = true;
            explosionRunning = true;

            if(winner) {
                this.textPaint.setColor(0xFFFFFFFF);
            } else {
                this.textPaint.setColor(0xFF222222);
            }


            // Each vertical speed lies in (-1, 0], where negative is upward, and each horizontal
            // speed lies in [-2/3, 2/3) scene pixels per ms.
            boxTopSpeedY = -mRandom.nextFloat();
            boxTopSpeedX = (mRandom.nextFloat()*2.0f-1.0f)*2.0f/3.0f;

            ribbonLeftSpeedY = -mRandom.nextFloat();
            ribbonLeftSpeedX = (mRandom.nextFloat()*2.0f-1.0f)*2.0f/3.0f;

            ribbonTopSpeedY = -mRandom.nextFloat();
            ribbonTopSpeedX = (mRandom.nextFloat()*2.0f-1.0f)*2.0f/3.0f;

            ribbonRightSpeedY = -mRandom.nextFloat();
            ribbonRightSpeedX = (mRandom.nextFloat()*2.0f-1.0f)*2.0f/3.0f;

            // Stars start horizontally centred on the bottom bitmap and one star height above the
            // box point, with upward speed in (-1.5, -0.5], sideways speed in [-1, 1) and scale in
            // [1, 2).
            for(int i = 0; i < 10; i++) {
                Star star = new Star();
                star.x = (mBoxBottomBitmap.getWidth() - mStarBitmap.getWidth()) / 2;
                star.y = -mStarBitmap.getHeight();
                star.vy = -0.5f - mRandom.nextFloat();
                star.vx = mRandom.nextFloat() * 2.0f - 1.0f;
                star.scale = 1.0f + mRandom.nextFloat();
                star.box = this;
                mStarList.add(star);
            }
        }
    }

    /**
     * A spark owned by a box; x and y are relative to that box's position, and vx and vy are in
     * scene pixels per ms.
     */
    private class Star {
        public Box box;
        public float x;
        public float y;
        public float vx;
        public float vy;
        public float scale;
    }

    public ArrayList<Star> mStarList;
    public ArrayList<Box> mBoxList;

    private Random mRandom;

    private Bitmap mStarBitmap;
    private Bitmap mBoxTopBitmap;
    private Bitmap mBoxMiddleBitmap;
    private Bitmap mBoxBottomBitmap;
    private Bitmap mBoxRibbonTopBitmap;
    private Bitmap mBoxRibbonLeftBitmap;
    private Bitmap mBoxRibbonRightBitmap;
    private Bitmap mBoxExplosionBitmap;


    /**
     * Size of the whole laid-out grid plus its margins, in unscaled bitmap pixels; onDraw and
     * onTouchEvent fit this rectangle into the view.
     */
    private int realBoxesSceneWidthPx;
    private int realBoxesSceneHeightPx;

    private OnRoundFinishedListener mOnRoundFinishedListener;
    /**
     * Number of boxes the user has opened; it reaches three at most, and further taps are ignored
     * once it does.
     */
    private int explodedCount;
    /**
     * Pixels kept free at the top of the view; the scene is centred in the height below them.
     */
    private int mTopOffset;
    private int x;

    public BonusAnimationView(Context context) {
        super(context);
        init(context);
    }

    public BonusAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BonusAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setOnRoundFinishedListener(OnRoundFinishedListener listener) {
        this.mOnRoundFinishedListener = listener;
    }

    public void setTopOffset(int offsetInPixels) {
        mTopOffset = offsetInPixels;
    }

    /**
     * Bitmaps are decoded with inScaled off, so they keep their pixel size and all layout numbers
     * are in the bitmaps' own pixels. The boxes must be created after the decoding, and the layout
     * must run after the boxes exist.
     */
    private void init(Context context) {
        mRandom = new Random();

        // loading the display density so that the bitmaps are decoded
        // without any density scaling.
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // we must remember to not scale bitmap when we load it.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        // we should set the density of bitmap to screen density, so we can use it.
        options.inDensity = dm.densityDpi;

        mStarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonus_star, options);
        mBoxBottomBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonus_box_bottom, options);
        mBoxMiddleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonus_box_middle, options);
        mBoxTopBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonus_box_top, options);
        mBoxExplosionBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonus_box_explosion, options);
        mBoxRibbonTopBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonus_box_ribbon_top, options);
        mBoxRibbonLeftBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonus_box_ribbon_left, options);
        mBoxRibbonRightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bonus_box_ribbon_right, options);

        x = 0;
        mStarList = new ArrayList<Star>();
        mBoxList = new ArrayList<Box>();
        // Exactly ten boxes, which both layout methods address by index 0 to 9.
        for(int i = 0; i < 10; i++) {
            Box box = new Box();
            mBoxList.add(box);
        }

        // Only landscape gets the wide layout; every other orientation uses the tall one.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutBoxesHorizontal();
        } else {
            layoutBoxesVertical();
        }
    }

    /**
     * Copies min(10, array length) values by index; extra values are ignored, and boxes without a
     * value keep their previous one, which is 0 at first.
     */
    public void setValues(BonusBoxesModel bonusBoxesModel) {
        for(int i = 0; i < mBoxList.size() && i < bonusBoxesModel.boxValues.length; i++) {
            mBoxList.get(i).setValue(bonusBoxesModel.boxValues[i]);
        }
    }

    /**
     * Tall layout in rows of 2, 3, 2 and 3 boxes, with rows 2.5 bottom heights apart. With bottom
     * width W, the first row sits at W and 2.5W, and the second at 0.25W, 1.75W and 3.25W. All
     * positions are assigned from scratch, so running it again after a rotation gives the same
     * result and no margins pile up.
     */
    private void layoutBoxesVertical() {
        // first row of boxes
        mBoxList.get(0).x = mBoxBottomBitmap.getWidth();
        // Starting one ribbon height down leaves room above the first row for the lid and top
        // ribbon.
        mBoxList.get(0).y = mBoxRibbonTopBitmap.getHeight() + 0;

        mBoxList.get(1).x = mBoxList.get(0).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(1).y = mBoxRibbonTopBitmap.getHeight() + 0;

        // second row of boxes
        mBoxList.get(2).x = 0 + mBoxBottomBitmap.getWidth() * 1 / 4;
        mBoxList.get(2).y = mBoxList.get(0).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        mBoxList.get(3).x = mBoxList.get(2).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(3).y = mBoxList.get(0).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        mBoxList.get(4).x = mBoxList.get(3).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(4).y = mBoxList.get(0).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        // third row of boxes
        mBoxList.get(5).x = mBoxBottomBitmap.getWidth();
        mBoxList.get(5).y = mBoxList.get(2).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        mBoxList.get(6).x = mBoxList.get(5).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(6).y = mBoxList.get(2).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        // bottom row of boxes
        mBoxList.get(7).x = 0 + mBoxBottomBitmap.getWidth() * 1 / 4;
        mBoxList.get(7).y = mBoxList.get(5).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        mBoxList.get(8).x = mBoxList.get(7).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(8).y = mBoxList.get(5).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        mBoxList.get(9).x = mBoxList.get(8).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(9).y = mBoxList.get(5).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        // scene size measured in box sizes
        realBoxesSceneWidthPx = mBoxBottomBitmap.getWidth() * 9 / 2;
        realBoxesSceneHeightPx = mBoxBottomBitmap.getHeight() * 19 / 2;

        // adding margin at left and right side of combined box
        for(int i = 0; i < 10; i++) {
            // Shifting every box by W/4 and widening the scene by W/2 keeps the grid centred with
            // a quarter-box margin on each side, giving a scene 5W wide.
            mBoxList.get(i).x += mBoxBottomBitmap.getWidth()/4;
        }
        realBoxesSceneWidthPx += mBoxBottomBitmap.getWidth() * 1 / 2;

        // adding margin at the top and bottom of combined box
        for(int i = 0; i < 10; i++) {
            // In the same way, each box moves down by half a bottom height and the scene grows by
            // a full height, which adds equal space above and below.
            mBoxList.get(i).y += mBoxBottomBitmap.getHeight()/2;
        }
        realBoxesSceneHeightPx += mBoxBottomBitmap.getHeight();
    }

    /**
     * Wide layout in rows of 3, 4 and 3 boxes. The scene becomes 6.5 bottom widths by 8 bottom
     * heights once the margins are added.
     */
    private void layoutBoxesHorizontal() {
        // top row of boxes
        mBoxList.get(0).x = mBoxBottomBitmap.getWidth();
        // Half the lid height plus the top ribbon height keeps the first row's lids and ribbons
        // inside the scene.
        mBoxList.get(0).y = mBoxTopBitmap.getHeight()/2 + 0 + mBoxRibbonTopBitmap.getHeight();

        mBoxList.get(1).x = mBoxList.get(0).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(1).y = mBoxTopBitmap.getHeight()/2 + 0 + mBoxRibbonTopBitmap.getHeight();

        mBoxList.get(2).x = mBoxList.get(1).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(2).y = mBoxTopBitmap.getHeight()/2 + 0 + mBoxRibbonTopBitmap.getHeight();

        // middle row of boxes
        mBoxList.get(3).x = 0 + mBoxBottomBitmap.getWidth() * 1 / 4;
        mBoxList.get(3).y = mBoxList.get(0).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        mBoxList.get(4).x = mBoxList.get(3).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(4).y = mBoxList.get(0).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        mBoxList.get(5).x = mBoxList.get(4).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(5).y = mBoxList.get(0).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        mBoxList.get(6).x = mBoxList.get(5).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(6).y = mBoxList.get(0).y + mBoxBottomBitmap.getHeight() * 5 / 2;


        // bottom row of boxes
        mBoxList.get(7).x = mBoxBottomBitmap.getWidth();
        mBoxList.get(7).y = mBoxList.get(3).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        mBoxList.get(8).x = mBoxList.get(7).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(8).y = mBoxList.get(3).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        mBoxList.get(9).x = mBoxList.get(8).x + mBoxBottomBitmap.getWidth() * 3 / 2;
        mBoxList.get(9).y = mBoxList.get(3).y + mBoxBottomBitmap.getHeight() * 5 / 2;

        // scene size measured in box sizes
        realBoxesSceneWidthPx = mBoxBottomBitmap.getWidth() * 6;
        realBoxesSceneHeightPx = mBoxBottomBitmap.getHeight() * 7;

        // adding margin at left and right side of combined box
        for(int i = 0; i < 10; i++) {
            mBoxList.get(i).x += mBoxBottomBitmap.getWidth()/4;
        }
        realBoxesSceneWidthPx += mBoxBottomBitmap.getWidth() * 1 / 2;

        // adding margin at the top and bottom of combined box
        for(int i = 0; i < 10; i++) {
            mBoxList.get(i).y += mBoxBottomBitmap.getHeight()/2;
        }
        realBoxesSceneHeightPx += mBoxBottomBitmap.getHeight();
    }

    /**
     * Advances the box's animation by millis, then paints its layers from back to front: left
     * ribbon, middle, rising value text, bottom, fading explosion, lid, then top and right
     * ribbons. Each translate or rotate is paired with a restore, so the canvas returns to the
     * scene transform that onDraw set.
     */
    private void drawBox(Canvas canvas, Box box, float millis) {
        box.progressAnimation(millis);


        canvas.save();

        canvas.translate(box.x, box.y);

        canvas.save();
        // Pivot for the ribbons, at the middle's horizontal centre and 0.8 lid heights above the
        // box point; the left ribbon swings up to plus or minus 3 degrees around it.
        canvas.translate(mBoxMiddleBitmap.getWidth() / 2, 0.0f - mBoxTopBitmap.getHeight()*0.8f);
        canvas.rotate((float) (Math.sin(box.ribbonSwayAnimationPosition / 500.0f) * 3.0));
        canvas.save();
        canvas.translate(box.ribbonLeftX, box.ribbonLeftY);
        canvas.drawBitmap(mBoxRibbonLeftBitmap, -mBoxRibbonLeftBitmap.getWidth(), (int)(0.0 - 32.0/180.0*mBoxRibbonLeftBitmap.getHeight()), null);
        canvas.restore();
        canvas.restore();

        // draw box middle part
        canvas.drawBitmap(mBoxMiddleBitmap, 0, 0 - mBoxMiddleBitmap.getHeight(), null);

        // drawing value text rising out of the opened box
        canvas.save();
        if (box.explosionRunning) {
            // Text rises 1 pixel per 20 ms and stops at 1.2 times the text size; with a 40 px text
            // size it stops at -48 after 960 ms.
            float textDistance = -box.explosionAnimationPosition / 20.0f;
            if (textDistance < -box.textPaint.getTextSize() * 1.2) {
                textDistance = (float) (-box.textPaint.getTextSize() * 1.2f);
            }
            canvas.translate(0, textDistance);
            // Centres the label over the bottom bitmap, with its baseline one text size below the
            // point after the upward shift.
            canvas.drawText(box.valueString, (mBoxBottomBitmap.getWidth() - box.textPaint.measureText(box.valueString + "")) / 2.0f, box.textPaint.getTextSize(), box.textPaint);
        }
        canvas.restore();

        // drawing box bottom part
        canvas.drawBitmap(mBoxBottomBitmap, 0, 0, null);

        // drawing fading explosion above bottom part of box
        if (box.explosionRunning && box.explosionAnimationPosition < 1000.0f) {

            // Fades from opaque to transparent over the first second: position 0 gives 255, 500
            // gives 127, and 999 gives 0. The clamps keep the value inside the 0 to 255 alpha
            // range.
            int alpha = (int) (((999.0f - box.explosionAnimationPosition) * 256 / 1000.0f));
            if (alpha < 0) {
                alpha = 0;
            }
            if (alpha > 255) {
                alpha = 255;
            }
            box.explosionPaint.setAlpha(alpha);

            canvas.drawBitmap(mBoxExplosionBitmap, (mBoxBottomBitmap.getWidth() - mBoxExplosionBitmap.getWidth()) / 2, 0 - mBoxExplosionBitmap.getHeight(), box.explosionPaint);
        }

        // drawing top part of box
        canvas.save();
        {
            canvas.translate(box.boxTopX, box.boxTopY);
            // The lid is centred over the middle even when it is wider, and it sits on top of the
            // box point before its own offset is added.
            canvas.drawBitmap(mBoxTopBitmap, -(mBoxTopBitmap.getWidth() - mBoxMiddleBitmap.getWidth()) / 2, 0 - mBoxTopBitmap.getHeight(), null);
            canvas.restore();
        }

        canvas.save();
        {
            // Same pivot as the left ribbon. The top ribbon sways up to 15 degrees on a faster
            // cycle, and only inside its own save block.
            canvas.translate(mBoxMiddleBitmap.getWidth() / 2, 0.0f-mBoxTopBitmap.getHeight()*0.8f);
            canvas.save();
            {
                canvas.rotate((float) (Math.sin(box.ribbonSwayAnimationPosition / 300.0f) * 15.0));
                canvas.save();
                {
                    canvas.translate(box.ribbonTopX, box.ribbonTopY);
                    canvas.drawBitmap(mBoxRibbonTopBitmap, -mBoxRibbonTopBitmap.getWidth() / 2, -mBoxRibbonTopBitmap.getHeight(), null);
                    canvas.restore();
                }
            }
            canvas.restore();
            // After the top ribbon's rotation is restored, the right ribbon turns by the negative
            // of the left ribbon's angle, so the two side ribbons mirror each other.
            canvas.rotate(-(float) (Math.sin(box.ribbonSwayAnimationPosition / 500.0f) * 3.0));
            canvas.save();
            {
                canvas.translate(box.ribbonRightX, box.ribbonRightY);
                canvas.drawBitmap(mBoxRibbonRightBitmap, 0, (int) (0.0 - 1.0 / 12.0 * mBoxRibbonRightBitmap.getHeight()), null);
                canvas.restore();
            }
            canvas.restore();
        }

        canvas.restore();
    }

    /**
     * Handles only ACTION_DOWN, and always passes the event on to View. At most one box opens per
     * tap, and the third pick also schedules the end of the round.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            if(explodedCount >= 3) {
                return super.onTouchEvent(event);
            }

            float touchX = event.getX();
            float touchY = event.getY();

            int w = getWidth();
            // Fits the scene exactly as onDraw does, and then inverts that mapping. Example: for a
            // 1080 px wide area and a 540 px wide scene, with scale 1.6 from the height, leftX is
            // 540 - 270*1.6 = 108. A touch at x 508 then maps to (508-108)/1.6 = 250 in scene
            // space.
            int h = getHeight() - mTopOffset;
            if(w > 0 && h > 0) {
                float scaleW = (float)w / (float)realBoxesSceneWidthPx;
                float scaleH = (float)h / (float)realBoxesSceneHeightPx;
                float scale = Math.min(scaleW, scaleH);

                float centerX = w / 2.0f;
                float centerY = h / 2.0f + mTopOffset;

                float leftX = centerX - (float)(realBoxesSceneWidthPx/2)*scale;
                float topY = centerY - (float)(realBoxesSceneHeightPx/2)*scale;

                float touchXInBitmapSpace = (float) (touchX - leftX) / scale;
                float touchYInBitmapSpace = (float) (touchY - topY) / scale;

                for (int i = 0; i < mBoxList.size(); i++) {
                    final Box box = mBoxList.get(i);

                    // The hit area runs from one lid height above the box point down to the bottom
                    // of the bottom bitmap, and it is as wide as the middle bitmap.
                    Rect r = new Rect(box.x, box.y - mBoxTopBitmap.getHeight(), box.x + mBoxMiddleBitmap.getWidth(), box.y + mBoxBottomBitmap.getHeight());
                    // Already opened boxes are skipped, and the loop keeps searching; break makes
                    // the first matching unopened box the only one to open.
                    if(r.contains((int)touchXInBitmapSpace, (int)touchYInBitmapSpace) && box.exploded == false) {
                        box.explode(true);
                        playSoundEffect(SoundEffectConstants.CLICK);
                        explodedCount++;
                        break;
                    }
                }

                // Reached only on the tap that raises the count from two to three, because earlier
                // taps returned once the count was three.
                if(explodedCount == 3) {
                    int delay = 0;
                    int selectedCount = 0;
                    float value1 = 0, value2 = 0, value3 = 0;
                    for (int i = 0; i < mBoxList.size(); i++) {
                        final Box box = mBoxList.get(i);

                        if(box.exploded == false) {
                            delay++;
                            // Unpicked boxes open one by one at 1100 ms, 1200 ms and so on; with
                            // seven left, the last opens at 1700 ms.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    box.explode(false);
                                    playSoundEffect(SoundEffectConstants.CLICK);
                                }
                            },1000+delay*100);
                        } else {
                            // Picked values are gathered in box-list order, so value1 belongs to
                            // the lowest-indexed opened box.
                            if(selectedCount == 0) {
                                value1 = box.value;
                            }
                            if(selectedCount == 1) {
                                value2 = box.value;
                            }
                            if(selectedCount == 2) {
                                value3 = box.value;
                            }
                            selectedCount++;
                        }
                    }

                    final float finalValue1 = value1;
                    final float finalValue2 = value2;
                    final float finalValue3 = value3;
                    // The listener runs 4000 ms after the third pick, after all staggered
                    // openings, and only if one is set at that moment.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(mOnRoundFinishedListener != null) {
                                mOnRoundFinishedListener.onRoundFinished(finalValue1, finalValue2, finalValue3);
                            }
                        }
                    }, 4000);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Timestamp of the previous frame; Long.MIN_VALUE means no frame has been drawn yet.
     */
    private long mCurrentNanoTime = Long.MIN_VALUE;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first frame advances by 0 ms; later frames advance by the real time since the
        // previous frame, so speed does not depend on frame rate.
        float diffMillis = 0;
        if (mCurrentNanoTime != Long.MIN_VALUE) {
            long nanoDiff = System.nanoTime() - mCurrentNanoTime;
            diffMillis = (float) (nanoDiff / 1000.0 / 1000.0);
        }
        mCurrentNanoTime = System.nanoTime();

        int w = getWidth();
        int h = getHeight() - mTopOffset;
        if(w > 0 && h > 0) {
            float scaleW = (float) w / (float) realBoxesSceneWidthPx;
            float scaleH = (float) h / (float) realBoxesSceneHeightPx;
            float scale = Math.min(scaleW, scaleH);

            canvas.save();
            {
                // Moves the origin to the centre of the area below the top offset, scales by the
                // smaller fit factor so the whole scene fits, and then moves back by half the
                // scene size.
                canvas.translate(w / 2 + 0, mTopOffset + h / 2);
                canvas.scale(scale, scale);

                canvas.translate(-(realBoxesSceneWidthPx / 2), -(realBoxesSceneHeightPx / 2));

                for (int i = 0; i < mBoxList.size(); i++) {
                    Box box = mBoxList.get(i);
                    drawBox(canvas, box, diffMillis);
                }

                for (int i = 0; i < mStarList.size(); i++) {
                    Star star = mStarList.get(i);

                    // Stars keep falling under the same gravity as the box parts, and they are
                    // drawn relative to their box.
                    star.vy += GRAVITY_CONSTANT * diffMillis;
                    star.x += star.vx * diffMillis;
                    star.y += star.vy * diffMillis;

                    canvas.save();
                    canvas.translate(star.box.x + star.x, star.box.y + star.y);
                    canvas.scale(star.scale, star.scale);
                    canvas.drawBitmap(mStarBitmap, mStarBitmap.getWidth() / 2, mStarBitmap.getHeight() / 2, null);
                    canvas.restore();
                }


                Iterator<Star> iterator = mStarList.iterator();
                while (iterator.hasNext()) {
                    Star star = iterator.next();
                    // A star is removed once its y, which is relative to its box, passes the scene
                    // height plus two star heights. Removal uses the iterator so the list is not
                    // changed while a loop indexes it.
                    if (star.y > realBoxesSceneHeightPx + mStarBitmap.getHeight() * 2) {
                        iterator.remove();
                    }
                }

            }
            canvas.restore();

            // Requests the next frame straight away, which keeps the animation running for as long
            // as the view has a drawable size.
            invalidate();
        }
    }

    /**
     * Lays the boxes out again when the activity reports a rotation; orientations other than
     * landscape and portrait leave the current layout alone.
     */
    @Override
    public void OnOrientationChange(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutBoxesHorizontal();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutBoxesVertical();
        }
    }
}
