package com.welrinia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for the staggered grid cells. The adapters set the size of the image it will show
 * (mWidth x mHeight), and the view keeps that aspect ratio at the width its column gives it, so
 * the cell has its final height before the image arrives.
 */
public class STGVImageView extends ImageView {
	public int mWidth;
	public int mHeight;

	public STGVImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a known image size the view measures like a plain image view.
		if (mWidth <= 0 || mHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width * mHeight / mWidth);
	}
}
