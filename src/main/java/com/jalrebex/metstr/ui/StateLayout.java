/*
 * Switches a frame between its own content children and a single status view that shows a
 * no-network, loading or empty message. setStateType hides the visible content, remembers it, then
 * sets up the status view through showState. State 4 hides the status view and brings back exactly
 * the children it hid.
 */
package com.jalrebex.metstr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/**
 * 加载状态布局：XML中的子View为内容，另有一个状态View（error_layout）
 * 状态：1 无网络，2 加载中，3 无数据，4 显示内容
 * @ClassName StateLayout
 */
public class StateLayout extends FrameLayout {

	private View errorView;
	private ImageView imgError;
	private ProgressBar animProgress;
	private TextView tvError;
	// 状态View显示时被隐藏的内容View，回到状态4时恢复
	private ArrayList<View> hiddenViews = new ArrayList<View>();

	public StateLayout(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.error_layout);
	}

	/**
	 * Subclasses may pass another layout, but it must still contain img_error_layout, animProgress
	 * and tv_error_layout, because the lookups below are used without null checks.
	 */
	protected StateLayout(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		// Inflated with this as parent only to get layout params, then added before any XML
		// children, so it sits at index 0 and content added later is drawn above it.
		errorView = LayoutInflater.from(context).inflate(layoutId, this, false);
		imgError = (ImageView) errorView.findViewById(R.id.img_error_layout);
		animProgress = (ProgressBar) errorView.findViewById(R.id.animProgress);
		tvError = (TextView) errorView.findViewById(R.id.tv_error_layout);
		errorView.setVisibility(View.GONE);
		addView(errorView);
	}

	/**
	 * @param type 1 无网络，2 加载中，3 无数据，4 显示内容
	 */
	public void setStateType(int type) {
		if (type == 4) {
			errorView.setVisibility(View.GONE);
			for (View v : hiddenViews) {
				v.setVisibility(View.VISIBLE);
			}
			hiddenViews.clear();
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// Only children visible now are hidden and recorded. On a second call, such as loading
			// then empty, the content is already gone and is not recorded twice. Children hidden
			// by other code stay hidden after state 4.
			if (v != errorView && v.getVisibility() == View.VISIBLE) {
				v.setVisibility(View.GONE);
				hiddenViews.add(v);
			}
		}
		switch (type) {
		case 1:
			showState(R.drawable.page_icon_network, R.string.error_view_network_error_click_to_refresh, false);
			break;
		case 2:
			showState(0, R.string.error_view_loading, true);
			break;
		// Any type other than 1, 2 or 4, including 3, shows the empty message.
		default:
			showState(R.drawable.page_icon_empty, R.string.error_view_no_data, false);
			break;
		}
		errorView.setVisibility(View.VISIBLE);
	}

	private void showState(int imgId, int textId, boolean loading) {
		// Loading passes 0, so the previous image is kept, but it is hidden because the image view
		// is gone while loading.
		if (imgId != 0) {
			imgError.setImageResource(imgId);
		}
		imgError.setVisibility(loading ? View.GONE : View.VISIBLE);
		animProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		tvError.setText(textId);
	}
}
