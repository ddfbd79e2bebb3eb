/*
 * Vertical A–Z index bar. An inner column receives its 26 letter TextViews on the first layout
 * pass, with their size taken from the column's height. Touch down and move pick the letter under
 * the finger, colour it as selected and show it in the optional alert TextView. Up or cancel hide
 * that text and pass the last selected letter to the listener. mIndex carries the selection
 * between these steps and starts at 0, which is A.
 */
package com.jalrebex.metstr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstrhd.R;

/**
 * 右侧字母索引栏控
 * @ClassName LetterIndicator
 */
public class LetterIndicator extends LinearLayout {

	private LinearLayout llMain;
	/**
	 * A letter's position in this string equals its child position in llMain, so a child index
	 * maps straight to its letter.
	 */
	private static final String INDICATOR = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	// 点击时的显示字母
	private TextView tvAlert;

	// 当前所在的位置
	private int mIndex;

	public LetterIndicator(Context context) {
		this(context, null);
	}

	public LetterIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 设置布局个方向
		setOrientation(VERTICAL);
		// 设置背景颜色
		setBackgroundColor(getResources().getColor(
				R.color.letter_indicator_background));

		// 初始化布局
		llMain = new LinearLayout(getContext());
		llMain.setOrientation(VERTICAL);
		// 设置布局以及文本居中显示
		llMain.setGravity(Gravity.CENTER);

		// 设置宽
		int width = (int) getResources().getDimension(
				R.dimen.letter_indicator_width);
		// The inner column keeps a fixed width from resources and fills this view's height.
		addView(llMain, width, LayoutParams.MATCH_PARENT);
	}

	public void setTextView(TextView tv) {
		tvAlert = tv;
		// 当TextView 绑定后 重置下mIndex 图标显示
		mIndex = 0;
	}

	public void setListener(LetterStateListener listener) {
		stateListener = listener;
	}

	public interface LetterStateListener {
		void letterIndicatorFinish(String finishLetter);
	}

	LetterStateListener stateListener;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// 如果已填充则不再填充
		int count = llMain.getChildCount();
		// onLayout calls this on every pass, and this check lets only the first pass add the
		// letters.
		if (count == INDICATOR.length()) {
			return;
		}

		int height = llMain.getHeight();
		// Six spare lines are left over the 26 letters: a 640 px column gives floor(640 / 32) = 20
		// px text per letter.
		int adjustHeight = (int) Math.floor(height
				/ (INDICATOR.length() + 6));

		// 需要设置Textview
		LayoutParams llpText = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		// 逐个添加子字母TextView
		for (int i = 0; i < INDICATOR.length(); i++) {
			String str = String.valueOf(INDICATOR.charAt(i));
			TextView tvIndicator = new TextView(getContext());
			tvIndicator.setText(str);
			// 设置字体垂直居中
			tvIndicator.setIncludeFontPadding(false);
			tvIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustHeight);
			tvIndicator.setTextColor(getResources().getColor(
					R.color.letter_indicator_text_normal));

			llMain.addView(tvIndicator, llpText);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		// 按下或移动
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Y坐标值
			float y = ev.getY();
			// This stays at 0 when y falls above the first letter.
			int index = 0;
			for (int i = 0; i < INDICATOR.length(); i++) {
				TextView tv = (TextView) llMain.getChildAt(i);
				// 默认计算TextView的上坐标
				float top = tv.getTop();
				int height = tv.getHeight();
				float bottom = top + height;
				if (top <= y && bottom > y) {
					index = i;
					break;
				}
			}
			// 特殊处理最底部
			TextView lastTv = (TextView) llMain.getChildAt(INDICATOR.length() - 1);
			// Any y past the top of the last letter, even below the bar, selects the last letter.
			if (y > lastTv.getTop()) {
				index = INDICATOR.length() - 1;
			}

			changeIndicatorColor(index);
			break;

		// 放开或取消
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showText("", false);
			// The listener must be set before the first touch ends. It receives the letter at
			// mIndex, which is A if no move ever changed it.
			stateListener.letterIndicatorFinish(String.valueOf(INDICATOR.charAt(mIndex)));
			break;
		}
		// Returns true for every event, so this view consumes the whole gesture and its children
		// get no touches.
		return true;
	}

	private void changeIndicatorColor(int index) {
		// A repeat of the same non-zero index is skipped. Index 0 always falls through, so A is
		// recoloured and shown again on each move.
		if (mIndex != 0 && mIndex == index) {
			return;
		}

		TextView tvOld = (TextView) llMain.getChildAt(mIndex);
		tvOld.setTextColor(getResources().getColor(
				R.color.letter_indicator_text_normal));

		TextView tvNew = (TextView) llMain.getChildAt(index);
		tvNew.setTextColor(getResources().getColor(
				R.color.letter_indicator_text_select));
		mIndex = index;

		showText(String.valueOf(INDICATOR.charAt(mIndex)), true);
	}

	private void showText(String str, boolean bShow) {
		if (tvAlert != null) {
			tvAlert.setText(str);
			// INVISIBLE hides the alert but keeps its layout space.
			tvAlert.setVisibility(bShow ? VISIBLE : INVISIBLE);
		}
	}
}
