package com.welrinia.ui.components.staggered_grid_view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A vertically scrolling grid of columns. Each item goes into the column that ends highest or,
 * when it spans several columns, where those columns end highest, and keeps that place. Items are
 * laid out as the view scrolls down to them; only the items on screen are attached, so the
 * adapter is asked again for an item that scrolls back into view.
 */
public class StaggeredGridView extends ViewGroup {

	public interface OnLoadmoreListener {
		void onLoadmore();
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		// The number of columns the item takes.
		public int span = 1;

		public LayoutParams(int height) {
			super(MATCH_PARENT, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams other) {
			super(other);
		}
	}

	private int mColCount = 2;
	private ListAdapter mAdapter;
	private OnLoadmoreListener mLoadmoreListener;
	private AbsListView.OnScrollListener mOnScrollListener;

	// For each laid out position: first column, span, top and bottom, in content coordinates.
	private final ArrayList<int[]> mItems = new ArrayList<int[]>();
	private int[] mColBottoms = new int[mColCount];
	// The attached children by position.
	private final SparseArray<View> mAttached = new SparseArray<View>();
	private int mLaidOutWidth;
	// How far the content is scrolled up, in pixels.
	private int mScrollY;
	// The item count for which more items were last asked.
	private int mLoadmoreCount = -1;

	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private final ScrollerCompat mScroller;
	private final EdgeEffect mTopEdge;
	private final EdgeEffect mBottomEdge;
	private VelocityTracker mVelocityTracker;
	private float mLastY;
	private boolean mDragging;
	private int mLastFlingY;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetLayout();
		}

		@Override
		public void onInvalidated() {
			resetLayout();
		}
	};

	public StaggeredGridView(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mScroller = ScrollerCompat.from(context);
		mTopEdge = new EdgeEffect(context);
		mBottomEdge = new EdgeEffect(context);
	}

	public void setColumnCount(int colCount) {
		mColCount = Math.max(1, colCount);
		resetLayout();
	}

	/**
	 * The cells draw their own pressed states and the grid draws no selector, so there is nothing
	 * to put on top or below.
	 */
	public void setDrawSelectorOnTop(boolean onTop) {
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		mLoadmoreListener = listener;
	}

	/**
	 * onScroll gets a null view: the grid is not an AbsListView.
	 */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mScrollY = 0;
		resetLayout();
	}

	/**
	 * The height that brings the column ending highest down to the one ending lowest. The adapters
	 * give it to the filler items at the end, so the columns end evenly.
	 */
	public int getEmptyItemHeight() {
		int min = Integer.MAX_VALUE;
		int max = 0;
		for (int bottom : mColBottoms) {
			min = Math.min(min, bottom);
			max = Math.max(max, bottom);
		}
		return max - min;
	}

	/**
	 * @return the offset that, passed to trackMotionScroll of a grid at the top with the same
	 * items, scrolls it to the current position
	 */
	public int getScrollOffset() {
		return -mScrollY;
	}

	/**
	 * Scrolls the content by deltaY pixels; a positive delta moves it down, towards the first items.
	 * @param allowOverScroll whether a scroll past an edge pulls that edge's glow
	 * @return true when the scroll stopped at an edge
	 */
	public boolean trackMotionScroll(int deltaY, boolean allowOverScroll) {
		int wanted = mScrollY - deltaY;
		mScrollY = Math.max(0, wanted);
		// Lays out the items down to the new position, and stops the scroll at the last one.
		populate();
		int overScroll = wanted - mScrollY;
		if (overScroll != 0 && allowOverScroll && getHeight() > 0) {
			(overScroll < 0 ? mTopEdge : mBottomEdge).onPull((float) Math.abs(overScroll) / getHeight());
		}
		invalidate();
		return overScroll != 0;
	}

	private void resetLayout() {
		clearItems();
		requestLayout();
		invalidate();
	}

	private void clearItems() {
		removeAllViewsInLayout();
		mAttached.clear();
		mItems.clear();
		mColBottoms = new int[mColCount];
		mLoadmoreCount = -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Other column widths give other item heights, so the items are laid out again.
		if (r - l != mLaidOutWidth) {
			mLaidOutWidth = r - l;
			clearItems();
		}
		populate();
	}

	private void populate() {
		if (mAdapter == null || getWidth() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		int colWidth = getWidth() / mColCount;
		int height = getHeight();

		// Lays out new items while some column ends above the bottom of the view.
		while (mItems.size() < count && getMinBottom() < mScrollY + height) {
			int position = mItems.size();
			View child = obtainView(position, colWidth);
			int span = ((LayoutParams) child.getLayoutParams()).span;
			int col = 0;
			int top = Integer.MAX_VALUE;
			for (int c = 0; c + span <= mColCount; c++) {
				int columnsTop = 0;
				for (int i = c; i < c + span; i++) {
					columnsTop = Math.max(columnsTop, mColBottoms[i]);
				}
				if (columnsTop < top) {
					top = columnsTop;
					col = c;
				}
			}
			int bottom = top + child.getMeasuredHeight();
			for (int i = col; i < col + span; i++) {
				mColBottoms[i] = bottom;
			}
			mItems.add(new int[] { col, span, top, bottom });
		}

		int contentHeight = 0;
		for (int bottom : mColBottoms) {
			contentHeight = Math.max(contentHeight, bottom);
		}
		mScrollY = Math.min(mScrollY, Math.max(0, contentHeight - height));

		// Attaches the items on screen and drops the others.
		for (int position = 0; position < mItems.size(); position++) {
			int[] item = mItems.get(position);
			View child = mAttached.get(position);
			boolean visible = item[3] > mScrollY && item[2] < mScrollY + height;
			if (!visible) {
				if (child != null) {
					removeViewInLayout(child);
					mAttached.remove(position);
				}
				continue;
			}
			if (child == null) {
				child = obtainView(position, colWidth);
			} else if (child.isLayoutRequested()) {
				measureItem(child, colWidth);
			}
			int left = item[0] * colWidth;
			int top = item[2] - mScrollY;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}

		if (mItems.size() == count && count > 0 && mScrollY + height >= contentHeight
				&& mLoadmoreCount != count && mLoadmoreListener != null) {
			mLoadmoreCount = count;
			mLoadmoreListener.onLoadmore();
		}
		if (mOnScrollListener != null) {
			int first = mAttached.size() > 0 ? mAttached.keyAt(0) : 0;
			mOnScrollListener.onScroll(null, first, mAttached.size(), count);
		}
	}

	private int getMinBottom() {
		int min = Integer.MAX_VALUE;
		for (int bottom : mColBottoms) {
			min = Math.min(min, bottom);
		}
		return min;
	}

	private View obtainView(int position, int colWidth) {
		View child = mAdapter.getView(position, null, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (!(params instanceof LayoutParams)) {
			params = params == null ? generateDefaultLayoutParams() : generateLayoutParams(params);
		}
		LayoutParams lp = (LayoutParams) params;
		lp.span = Math.min(Math.max(1, lp.span), mColCount);
		addViewInLayout(child, -1, lp, true);
		measureItem(child, colWidth);
		mAttached.put(position, child);
		return child;
	}

	private void measureItem(View child, int colWidth) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(colWidth * lp.span, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A touch during a fling stops it and takes over the scroll.
				mDragging = !mScroller.isFinished();
				mScroller.abortAnimation();
				mLastY = ev.getY();
				return mDragging;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getY() - mLastY) > mTouchSlop) {
					mDragging = true;
					mLastY = ev.getY();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return mDragging;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				mVelocityTracker.clear();
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mVelocityTracker.clear();
				mScroller.abortAnimation();
				mLastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getY() - mLastY) > mTouchSlop) {
					mDragging = true;
					mLastY = ev.getY();
				}
				int deltaY = (int) (ev.getY() - mLastY);
				if (mDragging && deltaY != 0) {
					trackMotionScroll(deltaY, true);
					mLastY += deltaY;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mVelocityTracker.addMovement(ev);
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocity = (int) mVelocityTracker.getYVelocity();
				if (mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinimumVelocity) {
					mLastFlingY = 0;
					mScroller.fling(0, velocity);
					postInvalidateOnAnimation();
				}
				mDragging = false;
				mTopEdge.onRelease();
				mBottomEdge.onRelease();
				mVelocityTracker.clear();
				return true;
		}
		mVelocityTracker.addMovement(ev);
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			int deltaY = y - mLastFlingY;
			mLastFlingY = y;
			if (trackMotionScroll(deltaY, false)) {
				// The fling ends at the edge, which takes up its speed as glow.
				(deltaY > 0 ? mTopEdge : mBottomEdge).onAbsorb((int) mScroller.getCurrVelocity());
				mScroller.abortAnimation();
			}
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		boolean glowing = false;
		if (!mTopEdge.isFinished()) {
			mTopEdge.setSize(getWidth(), getHeight());
			glowing = mTopEdge.draw(canvas);
		}
		if (!mBottomEdge.isFinished()) {
			int saveCount = canvas.save();
			// The bottom glow is the top one turned upside down.
			canvas.translate(getWidth(), getHeight());
			canvas.rotate(180);
			mBottomEdge.setSize(getWidth(), getHeight());
			glowing |= mBottomEdge.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
		if (glowing) {
			postInvalidateOnAnimation();
		}
	}
}
