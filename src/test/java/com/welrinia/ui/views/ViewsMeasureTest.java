package com.welrinia.ui.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsMeasureTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	private static View measure(View v, int width, int widthMode, int height, int heightMode) {
		v.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
		return v;
	}

	private void setImage(ImageView v, int width, int height) {
		v.setImageDrawable(new BitmapDrawable(mContext.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void stgvImageViewKeepsTheImageRatio() {
		STGVImageView v = new STGVImageView(mContext, null);
		v.mWidth = 200;
		v.mHeight = 100;
		assertEquals(150, measure(v, 300, MeasureSpec.EXACTLY, 0, MeasureSpec.UNSPECIFIED).getMeasuredHeight());
	}

	@Test
	public void autoHeightImageViewFollowsWidth() {
		AutoHeightImageView v = new AutoHeightImageView(mContext, null);
		setImage(v, 40, 20);
		assertEquals(150, measure(v, 300, MeasureSpec.EXACTLY, 1000, MeasureSpec.AT_MOST).getMeasuredHeight());
	}

	@Test
	public void autoWidthImageViewFollowsHeight() {
		AutoWidthImageView v = new AutoWidthImageView(mContext, null);
		setImage(v, 40, 20);
		assertEquals(200, measure(v, 1000, MeasureSpec.AT_MOST, 100, MeasureSpec.EXACTLY).getMeasuredWidth());
	}

	@Test
	public void maxHeightLinearLayoutCapsOnlyTallContent() {
		MaxHeightLinearLayout layout = new MaxHeightLinearLayout(mContext, null);
		layout.setMaxHeightDp(50);
		View child = new View(mContext);
		layout.addView(child, new ViewGroup.LayoutParams(100, 200));
		int max = (int) (50 * mContext.getResources().getDisplayMetrics().density);
		assertEquals(max, measure(layout, 300, MeasureSpec.EXACTLY, 1000, MeasureSpec.AT_MOST).getMeasuredHeight());
		child.getLayoutParams().height = 20;
		assertEquals(20, measure(layout, 300, MeasureSpec.EXACTLY, 1000, MeasureSpec.AT_MOST).getMeasuredHeight());
	}
}
