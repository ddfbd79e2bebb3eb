/*
 * Lays out a list of words as styled TextView children left to right, wrapping to a new line when
 * the next word would go past the available width. Style values come from XML attributes, with
 * defaults set in the constructor. setTextViews rebuilds the children, and onMeasure and onLayout
 * walk them with the same wrapping rule, so the measured height matches where the children are
 * placed. Click and long-click callbacks report the word's index in the list last passed in.
 */
package com.jalrebex.metstr.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrebex.metstrhd.R;

import java.util.List;

/**
 * 流式布局：把一组词显示为TextView，一行放不下时换行
 * @ClassName MultipleTextView
 */
public class MultipleTextView extends ViewGroup {

	private float textSize;
	private int textColor;
	private int textWordMargin;
	private int textLineMargin;
	private int textPaddingLeft, textPaddingRight, textPaddingTop, textPaddingBottom;
	private Drawable bg;
	private int textStyle;// 0 normal，1 bold，2 italic

	private OnMultipleTVItemClickListener onMultipleTVItemClickListener;
	private OnMultipleTVItemLongClickListener onMultipleTVItemLongClickListener;

	public MultipleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The values read here apply to every word created by later setTextViews calls; there are
		// no setters to change them afterwards.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultipleTextView);
		textSize = a.getDimension(R.styleable.MultipleTextView_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		textColor = a.getColor(R.styleable.MultipleTextView_textColor, getResources().getColor(R.color.content_black));
		// One dp rounded down to whole pixels; the default margins and paddings below are
		// multiples of it.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		textWordMargin = a.getDimensionPixelSize(R.styleable.MultipleTextView_textWordMargin, 8 * dp);
		textLineMargin = a.getDimensionPixelSize(R.styleable.MultipleTextView_textLineMargin, 8 * dp);
		textPaddingLeft = a.getDimensionPixelSize(R.styleable.MultipleTextView_textPaddingLeft, 10 * dp);
		textPaddingRight = a.getDimensionPixelSize(R.styleable.MultipleTextView_textPaddingRight, 10 * dp);
		textPaddingTop = a.getDimensionPixelSize(R.styleable.MultipleTextView_textPaddingTop, 5 * dp);
		textPaddingBottom = a.getDimensionPixelSize(R.styleable.MultipleTextView_textPaddingBottom, 5 * dp);
		bg = a.getDrawable(R.styleable.MultipleTextView_bg);
		if (bg == null) {
			bg = getResources().getDrawable(R.drawable.mul_textview_bg);
		}
		textStyle = a.getInt(R.styleable.MultipleTextView_textStyle, Typeface.NORMAL);
		// Recycled after the last read; the TypedArray must not be used after this.
		a.recycle();
	}

	/**
	 * 显示一组词，先清除原有的词；点击回调的position为该词在列表中的下标
	 */
	public void setTextViews(List<String> texts) {
		// Old words are dropped first, so callers pass the full list each time, not just the new
		// words.
		removeAllViews();
		for (int i = 0; i < texts.size(); i++) {
			// Copied to a final local so each listener reports its own index, not the loop's last
			// value.
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setText(texts.get(i));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setTextColor(textColor);
			tv.setTypeface(null, textStyle);
			tv.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
			// Each word gets its own Drawable made from the shared constant state. A single
			// Drawable instance used by several views would have its bounds and state overwritten
			// by each of them.
			tv.setBackgroundDrawable(bg.getConstantState().newDrawable());
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onMultipleTVItemClickListener != null) {
						onMultipleTVItemClickListener.onMultipleTVItemClick(v, position);
					}
				}
			});
			// Returns true only when a listener is set; without one the long press is not consumed
			// and falls through to normal handling.
			tv.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (onMultipleTVItemLongClickListener != null) {
						onMultipleTVItemLongClickListener.onMultipleTVItemLongClick(v, position);
						return true;
					}
					return false;
				}
			});
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is taken from the spec whatever its mode, and the view always reports that value
		// as its own width.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxLine = width - getPaddingLeft() - getPaddingRight();
		// Children may be at most the inner width, so a word longer than a line is held to that
		// width. max with 0 keeps the spec valid when the paddings exceed the width.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(maxLine, 0), MeasureSpec.AT_MOST);
		// Height is unspecified so each word measures to its natural height.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			// 放不下则换行
			if (x > 0 && x + child.getMeasuredWidth() > maxLine) {
				// x > 0 lets the first word on a line stay there even when it is wider than
				// maxLine. With maxLine 300, words 100 px wide and a 16 px margin: after two words
				// x is 232, and 232 + 100 > 300 moves the third word to a new line at y =
				// lineHeight + textLineMargin.
				x = 0;
				y += lineHeight + textLineMargin;
				lineHeight = 0;
			}
			// The margin is added after every word, including the last one on a line. It is never
			// drawn, but it counts when checking whether the next word fits.
			x += child.getMeasuredWidth() + textWordMargin;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// With no children this is only the vertical padding. resolveSize then caps it at an
		// AT_MOST bound or replaces it with an EXACTLY size.
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Uses the laid-out width instead of the measure spec. It must apply the same rule as
		// onMeasure, or children would be placed below the measured height.
		int maxLine = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxLine) {
				x = 0;
				y += lineHeight + textLineMargin;
				lineHeight = 0;
			}
			// Coordinates are relative to this view and offset by its padding.
			child.layout(getPaddingLeft() + x, getPaddingTop() + y,
					getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + textWordMargin;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	/**
	 * Read at click time, so a listener set after setTextViews still receives clicks.
	 */
	public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
		this.onMultipleTVItemClickListener = listener;
	}

	/**
	 * Also read at press time; clearing it with null makes later long presses go unconsumed.
	 */
	public void setOnMultipleTVItemLongClickListener(OnMultipleTVItemLongClickListener listener) {
		this.onMultipleTVItemLongClickListener = listener;
	}

	public interface OnMultipleTVItemClickListener {
		void onMultipleTVItemClick(View view, int position);
	}

	public interface OnMultipleTVItemLongClickListener {
		void onMultipleTVItemLongClick(View view, int position);
	}
}
