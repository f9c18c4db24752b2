package com.welrinia.ui.components.sliding_menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds the menu (behind view) and the content (above view). Opening the menu slides the content
 * to the right until only the behind offset of it stays visible; the menu under it darkens by the
 * fade degree while it is covered, and the content casts the shadow drawable on it.
 */
public class SlidingMenu extends ViewGroup {
	// Touch modes: where a swipe may start. Margin is a strip at the left edge (or, with the menu
	// open, the visible part of the content); full screen is anywhere; none is nowhere.
	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int SLIDE_DURATION_MS = 250;

	private View mMenu;
	private View mContent;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mTouchModeBehind = TOUCHMODE_MARGIN;
	private boolean mTouchInterception = true;
	private boolean mMenuShowing;
	// The left edge of the content: 0 closed, getWidth() - mBehindOffset open.
	private int mContentLeft;

	private final Scroller mScroller;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMarginWidth;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;
	private boolean mTapToClose;

	private final Runnable mSlideStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				moveContentTo(mScroller.getCurrX());
				postOnAnimation(this);
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
		mScroller = new Scroller(context);
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content);
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		mMenu.setVisibility(mContentLeft > 0 ? VISIBLE : INVISIBLE);
		addView(menu, 0);
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * @param i how much of the content stays visible beside the open menu, in pixels
	 */
	public void setBehindOffset(int i) {
		mBehindOffset = i;
		requestLayout();
	}

	/**
	 * @param f how dark the menu is while the content covers it, from 0 (not at all) to 1 (black)
	 */
	public void setFadeDegree(float f) {
		mFadeDegree = f;
	}

	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	public void setTouchModeBehind(int i) {
		mTouchModeBehind = i;
	}

	/**
	 * Switches the swipe that opens the menu. Closing the open menu by a swipe or a tap on the
	 * content always works.
	 */
	public void enableTouchInterception(boolean enabled) {
		mTouchInterception = enabled;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mMenuShowing = true;
		slideTo(getOpenLeft());
	}

	public void showContent() {
		mMenuShowing = false;
		slideTo(0);
	}

	private int getOpenLeft() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(int left) {
		mScroller.forceFinished(true);
		mScroller.startScroll(mContentLeft, 0, left - mContentLeft, 0, SLIDE_DURATION_MS);
		removeCallbacks(mSlideStep);
		postOnAnimation(mSlideStep);
	}

	private void moveContentTo(int left) {
		mContentLeft = Math.max(0, Math.min(left, getOpenLeft()));
		if (mContent != null) {
			mContent.offsetLeftAndRight(mContentLeft - mContent.getLeft());
		}
		if (mMenu != null) {
			mMenu.setVisibility(mContentLeft > 0 ? VISIBLE : INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY), heightSpec);
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// At rest the content sits where the menu state says, also after a size change.
		if (mScroller.isFinished() && !mDragging) {
			mContentLeft = mMenuShowing ? getOpenLeft() : 0;
		}
		if (mMenu != null) {
			mMenu.layout(0, 0, Math.max(0, width - mBehindOffset), height);
		}
		if (mContent != null) {
			mContent.layout(mContentLeft, 0, mContentLeft + width, height);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mContent && mContentLeft > 0) {
			// The less open the menu, the darker it is.
			float covered = 1f - (float) mContentLeft / Math.max(1, getOpenLeft());
			mFadePaint.setColor(Color.argb((int) (mFadeDegree * 255 * covered), 0, 0, 0));
			canvas.drawRect(0, 0, mContentLeft, getHeight(), mFadePaint);
			if (mShadowDrawable != null) {
				mShadowDrawable.setBounds(mContentLeft - mShadowWidth, 0, mContentLeft, getHeight());
				mShadowDrawable.draw(canvas);
			}
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	private boolean canDragFrom(float x) {
		if (!mMenuShowing && !mTouchInterception) {
			return false;
		}
		int mode = mMenuShowing ? mTouchModeBehind : mTouchModeAbove;
		if (mode == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mode == TOUCHMODE_MARGIN) {
			return mMenuShowing ? x >= mContentLeft : x <= mMarginWidth;
		}
		return false;
	}

	private void onDown(MotionEvent ev) {
		mScroller.forceFinished(true);
		mDownX = mLastX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		// While the menu shows, a touch on the content closes it.
		mTapToClose = mMenuShowing && mDownX >= mContentLeft;
	}

	/**
	 * Starts a drag on a mostly horizontal move past the touch slop, towards the closed side when
	 * the menu shows and towards the open side when it does not.
	 */
	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && (mMenuShowing ? dx < 0 : dx > 0)
				&& canDragFrom(mDownX)) {
			mDragging = true;
			mLastX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				onDown(ev);
				return mTapToClose;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging) {
					checkDrag(ev);
				}
				return mDragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Reached when nothing below took the touch, or when it closes the menu.
				onDown(ev);
				return mTapToClose || canDragFrom(mDownX);
			case MotionEvent.ACTION_MOVE:
				if (!mDragging) {
					checkDrag(ev);
				}
				if (mDragging) {
					moveContentTo(mContentLeft + (int) (ev.getX() - mLastX));
					mLastX = ev.getX();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					// A fling decides by its direction, a slow release by the half way mark.
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocity = mVelocityTracker.getXVelocity();
					boolean open = Math.abs(velocity) > mMinFlingVelocity ? velocity > 0 : mContentLeft > getOpenLeft() / 2;
					if (open) {
						showMenu();
					} else {
						showContent();
					}
				} else if (mTapToClose && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					showContent();
				}
				mDragging = false;
				mTapToClose = false;
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				return true;
		}
		return true;
	}
}
