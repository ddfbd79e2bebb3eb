/*
 * Only the scroll callback is extended; all scrolling behaviour stays ScrollView's.
 */
package com.jalrebex.metstr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知监听者的ScrollView
 * @ClassName ListenBottomScrollView
 */
public class ListenBottomScrollView extends ScrollView {

	private ScrollBottomListener scrollBottomListener;

	public ListenBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(ScrollBottomListener listener) {
		this.scrollBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the first child is checked, because a ScrollView holds one child.
		View child = getChildAt(0);
		// 向下滚动且已到底部
		if (scrollBottomListener != null && child != null && t > oldt
				&& t + getHeight() - getPaddingTop() - getPaddingBottom() >= child.getHeight()) {
			// The visible height excludes padding. With a 2000 px child, an 800 px view and no
			// padding, it fires once t reaches 1200, the largest offset. Scrolling up never fires,
			// because t > oldt fails.
			scrollBottomListener.scrollBottom();
		}
	}

	public interface ScrollBottomListener {
		void scrollBottom();
	}
}
