/*
 * A StateLayout that passes R.layout.error_layout1 to the parent constructor as its state view and
 * otherwise behaves exactly like StateLayout.
 */
package com.jalrebex.metstr.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.jalrebex.metstrhd.R;

/**
 * 与StateLayout相同的状态布局，状态View为error_layout1（检索结果页用）
 * @ClassName StateLayout1
 */
public class StateLayout1 extends StateLayout {

	public StateLayout1(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.error_layout1);
	}
}
