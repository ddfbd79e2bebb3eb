/*
 * Gallery that evens out horizontal flings: a fling faster than a density-scaled threshold is
 * replayed at a fixed speed in the same direction, and a slower one passes through unchanged.
 * Every constructor switches on static child transformations.
 */
package com.jalrebex.metstr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class BannerGallery extends Gallery {

	public BannerGallery(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public BannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public BannerGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	int SPEED = 600; // 固定的滑动速度

	float scale = getResources().getDisplayMetrics().density;
	/**
	 * Field initializers run after the Gallery constructor returns, so resources are available
	 * here; at density 2.0 the threshold is (int)(40 + 0.5) = 40 pixels per second.
	 */
	int FLINGTHRESHOLD = (int) (20 * scale + 0.5f);

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (velocityX > FLINGTHRESHOLD) {
			return super.onFling(e1, e2, SPEED, velocityY);
		} else if (velocityX < -FLINGTHRESHOLD) {
			return super.onFling(e1, e2, -SPEED, velocityY);
		} else {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
