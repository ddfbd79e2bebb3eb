/*
 * Changes only the height spec during measuring; width handling is left to ListView.
 */
package com.jalrebex.metstr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView，测量出全部高度，用于ScrollView中
 * @ClassName NoScrollListView
 */
public class NoScrollListView extends ListView {

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its size in the low 30 bits, so Integer.MAX_VALUE >> 2 is the
		// largest bound that fits. With AT_MOST, ListView then measures every item instead of a
		// scrolling window.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
