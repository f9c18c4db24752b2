/*
 * Animates one spinning reel of images. Each draw advances a vertical offset by the current speed
 * and the elapsed time. It wraps that offset to step the front image index around the ring of
 * images, then draws the previous, front and next images, cross-faded between two blur levels
 * chosen by speed. movementPhase works as a state machine: roll starts phase 1 (speed up for three
 * seconds), phase 2 waits for the requested result, and phase 3 springs onto it with damping. init
 * must supply images before anything is drawn.
 */
package com.welrinia.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.SoundPool;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class SlotMachineReelLayout extends View {
	private Bitmap[][] mImages;
	private long mLastTimeStamp;
	private long mTotalTime;
	private SoundPool mSoundPool;
	private int mClickSoundID;
	private int mStopSoundID;
	private boolean mCanPlayClick;
	private Random mRandom = new Random();
	private OnStoppedListener mOnStoppedListener;

	private Context mContext;

	public SlotMachineReelLayout(Context context) {
		super(context);
		mContext = context;
	}

	public SlotMachineReelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public	SlotMachineReelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * images is indexed [symbol][blur level] and needs at least five levels per symbol, since
	 * drawImage reads up to level 4; soundPool must be non-null once drawing and clicking start.
	 */
	public void init(Bitmap[][] images, SoundPool soundPool, int soundID, int stopID, boolean canPlayClick)
	{
		mImages = images;
		mSoundPool = soundPool;
		mClickSoundID = soundID;
		mStopSoundID = stopID;
		mCanPlayClick = canPlayClick;
		invalidate();

	}

	public void setCanPlayClick(boolean canPlayClick)
	{
		mCanPlayClick = canPlayClick;
	}

	boolean plays = false;
	boolean loaded = false;

	
	/**
	 * The index is wrapped by only one lap, so number must lie in [-length, 2*length); onDraw
	 * passes frontImageId plus or minus one, which stays inside that range.
	 */
	void drawImage(Canvas c, int number, float onScreenPosition, float speed)
	{
		if(number >= mImages.length)
			number-= mImages.length;
		if(number < 0)
			number += mImages.length;
		
		float speedPortion = Math.abs(speed);
		
		int screenWidth = c.getWidth();
		int screenHeight = c.getHeight();
		float scaleXY = screenWidth * 0.8f / mImages[number][0].getWidth();
		
		
		c.save();
		c.translate(screenWidth/2.0f, screenHeight * onScreenPosition);
		c.scale(scaleXY, scaleXY);
		
		// pick two adjacent blur levels by speed and cross-fade between them
		int A, B;
		int states;
		{
			if(speedPortion <= 0.4)
			{
				A = 0; B = 1;
				// At speed 0.25, states = 0.15 * 255 / 0.3 = 127, giving an even mix of levels 0
				// and 1; below 0.1 the value goes negative and is clamped to 0.
				states = (int) ((speedPortion-0.1) * 255.0 / 0.3);
			}
			else if(speedPortion <= 0.65)
			{
				A = 1; B = 2;
				states = (int) ((speedPortion-0.4) * 255.0 / 0.25);
			}
			else if(speedPortion <= 0.85)
			{
				A = 2; B = 3;
				states = (int) ((speedPortion-0.65) * 255.0 / 0.2);
			}
			else
			{
				A = 3; B = 4;
				states = (int) ((speedPortion-0.85) * 255.0 / 0.15);
			}
		}
		
		if(states < 0)
			states = 0;
		if(states > 255)
			states = 255;

		// The two alphas always add up to 255 and are blended with ADD, so the overall brightness
		// stays the same while the mix of blur levels shifts.
		paintFront.setAlpha(255-(int)states);
		paintFront.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
		paintBack.setAlpha((int)states);
		paintBack.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));

		// Since scaleXY equals 0.8*screenWidth divided by the bitmap width, this x works out to
		// minus half the bitmap width, which centres the image on the translated origin.
		c.drawBitmap(mImages[number][A], -screenWidth*0.8f/2.0f/scaleXY, -mImages[number][A].getHeight()/2.0f, paintFront);
		c.drawBitmap(mImages[number][B], -screenWidth*0.8f/2.0f/scaleXY, -mImages[number][B].getHeight()/2.0f, paintBack);
		
		c.restore();
		
		
	}
	
	public interface OnStoppedListener{
		void onStopped(View reel);
	}
	
	public void setOnStoppedListener(OnStoppedListener onStoppedListener)
	{
		mOnStoppedListener = onStoppedListener;
	}

	double sumTime = 0;
	int countTime = 0;

	Paint paintFront = new Paint();
	Paint paintBack = new Paint();
	float offset = 0;
	float previousOffset = 0;
	int frontImageId = 0;
	float speed = 0;

	Paint paint = new Paint();
	int frame = 0;
	long fpsTime = 0;
	int movementPhase = 0;
	long movementTime = 0;
	int movementResult;

	public void roll(final int result, int delay)
	{
		// Cleared here so the reel cannot stop until a later allowStop call has taken effect.
		stopAllowed = false;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				movementPhase = 1;
				movementTime = System.nanoTime();
				movementResult = result;
			}
		}, delay);
	}
	boolean stopAllowed;
	public void allowStop()
	{
		postDelayed(new Runnable() {
			@Override
			public void run() {
				stopAllowed = true;
			}
		},500);
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if(mImages == null)
			return;
		long timeStamp = System.nanoTime();
		// On the first frame mLastTimeStamp is 0, so deltaTime is huge; the 100 ms clamp below
		// limits the step, but only after mTotalTime and fpsTime have already taken the raw value.
		long deltaTime = timeStamp - mLastTimeStamp;
		mLastTimeStamp = System.nanoTime();
		mTotalTime += deltaTime;
		
		fpsTime += deltaTime;
		frame ++;
		
		
		if(deltaTime > 100000000) // 100ms overlimit
			deltaTime = 100000000; // 100 ms
		
		if(frame >= 100)
		{
			double fps = frame/(fpsTime/1000.0/1000.0/1000.0);

			
			frame = 0;
			fpsTime = 0;
			
		}
		
		c.saveLayerAlpha(0, 0, c.getWidth(), c.getHeight(), 255, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG );
		
		int screenWidth = c.getWidth();
		int screenHeight = c.getHeight();
		if (screenWidth <= 0 || screenHeight <= 0)
			return;
		
		// The gap between neighbouring images is 0.9 of the view width, measured as a fraction of
		// the view height, the same unit onScreenPosition uses.
		float ratio = screenWidth * 0.9f / screenHeight;
		previousOffset = offset;
		// At speed 1, one second (1e9 ns) moves the offset by 1e9 / 1e6 / 20 / 8 = 6.25 view
		// heights.
		offset += speed / 8.0f * deltaTime / 1000.0f / 1000f / 20f;
		
		// click when the offset crosses zero
		boolean playClick = false;
		// A change of sign means an image has just passed the centre, so one click plays for each
		// image.
		if(offset >= 0 && previousOffset < 0)
			playClick = true;
		if(offset <= 0 && previousOffset > 0)
			playClick = true;
		if (playClick && mCanPlayClick)
		{
			float vol = Math.abs(speed - 0.001f);
			// Gives a random pitch between 0.975 and 1.025.
			float rate = 1f + (mRandom.nextFloat() - 0.5f) / 20.0f;
			mSoundPool.play(mClickSoundID, vol, vol, 1, 0, rate);
		}
		
		// A loop rather than a single if, so that one long frame can wrap past more than one
		// image; a positive offset moves the reel down, so the previous image becomes the front
		// one.
		while(offset > ratio / 2.0f || offset < -ratio/2.0f)
		{
			if(offset > ratio / 2.0f)
			{
				offset -= ratio;
				frontImageId --;
				if(frontImageId < 0)
					frontImageId += mImages.length;
			}
			else if(offset < -ratio/2.0f)
			{
				offset += ratio;
				frontImageId++;
				if(frontImageId >=mImages.length)
					frontImageId -= mImages.length;
			}
		}
		
		
		if(movementPhase == 1)
		{
			// This adds a fixed amount per frame, so at 60 fps full speed arrives after 20 frames.
			speed += 0.05f;
			if(speed > 1)
				speed = 1;
			if((System.nanoTime()-movementTime) / 1000.0 / 1000.0 / 1000.0 > 3)
				movementPhase = 2;
		}
		if(movementPhase == 2)
		{
			// Stopping needs both the requested symbol at the front and the allowStop delay to
			// have elapsed.
			if(movementResult == frontImageId && stopAllowed)
			{
				movementPhase = 3;
				if(mOnStoppedListener != null)
					mOnStoppedListener.onStopped(this);
				mSoundPool.play(mStopSoundID, 1,1, 1, 0, 1);
			}
		}
		if(movementPhase == 3)
		{
			// spring towards the result along the shorter way around the reel, with damping
			float currentOffset = (frontImageId * ratio - offset);
			float targetOffset = (movementResult) * ratio;
			float delta = ratio * mImages.length;
			
			float acceleration;
			
			// This picks the shorter way around the reel. With 10 images and a ratio of 1, current
			// 9 and target 1 differ by 8, which is at least half of delta (10). Acceleration is
			// then 0.6, so speed turns negative and the index steps 9, 0, 1.
			if(currentOffset > targetOffset)
			{
				if(currentOffset - targetOffset < delta / 2.0f)
					acceleration = - 0.3f* (currentOffset - targetOffset);
				else
					acceleration = 0.3f * (delta - (currentOffset - targetOffset));
			}
			else
			{
				if(targetOffset - currentOffset < delta / 2.0f)
					acceleration = + 0.3f* (targetOffset - currentOffset);
				else
					acceleration = - 0.3f * (delta - (targetOffset - currentOffset));
				
						
				
			}
			speed -= acceleration * deltaTime / 1000f / 1000f / 20.0f;
			
			// Damping is 0.93 per 1/60 s whatever the frame rate; a 1/30 s frame gives 0.93^2 =
			// 0.8649.
			float t = deltaTime / 1000.0f / 1000.0f / 1000.0f;
			float timeStep = 1/60.0f;
			float v = 1.0f;
			while(t > 0)
			{
				if(t >= timeStep)
				{
					v *= 0.93f;
					t-= timeStep;
				}
				else
				{
					v *= (float) Math.pow(0.93, t / timeStep);
					t = 0;
				}
			}
			
			speed = speed * v;
			
			if(speed > 1)
				speed = 1;
			if(speed < -1)
				speed = -1;
			
		}
		
		// Three images spaced ratio apart around the vertical centre cover the visible window.
		drawImage(c, frontImageId -1, 0.5f - ratio+offset, speed);
		drawImage(c, frontImageId, 0.5f+offset, speed);
		drawImage(c, frontImageId + 1, 0.5f + ratio + offset, speed);
		
		// Requests the next frame straight away, so the reel redraws continuously.
		invalidate();
	}
}
