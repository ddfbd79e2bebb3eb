/*
 * Shows a grouped adapter as a grid in which each group starts on a new row with a header cell,
 * followed by filler cells to the end of that row, then the group's items, then more fillers to
 * close its last row. setAdapter wraps a qualifying adapter in HeaderAdapterWrapper, whose cells
 * list maps every grid position to an item index or a HEADER/FILLER marker. onMeasure rebuilds
 * that list whenever the column count changes, and the click listener maps positions back through
 * it. A header draws across the whole row because clipping is off on both the grid and the header
 * cell.
 */
package com.jalrebex.metstr.ui.stickygridheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 带分组标题的GridView：每组前插入一行整行宽的标题，组尾用空格子补齐一行。
 * 接受StickyGridHeadersSimpleAdapter（按getHeaderId分组）或StickyGridHeadersBaseAdapter，
 * 点击回调的position为原适配器中的位置。
 */
public class StickyGridHeadersGridView extends GridView {

	/**
	 * Null when a plain ListAdapter was set; the click wrapper reads it at click time, so it
	 * follows whichever adapter was set last.
	 */
	private HeaderAdapterWrapper wrapper;

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 标题格子画到同一行的空格子上
		setClipChildren(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof StickyGridHeadersSimpleAdapter || adapter instanceof StickyGridHeadersBaseAdapter) {
			wrapper = new HeaderAdapterWrapper(adapter);
			super.setAdapter(wrapper);
		} else {
			wrapper = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (wrapper == null) {
					listener.onItemClick(parent, view, position, id);
					return;
				}
				// Grid positions include header and filler cells; cells turns them back into the
				// wrapped adapter's index, and a negative marker (header or filler) produces no
				// callback.
				int index = wrapper.cells.get(position);
				if (index >= 0) {
					listener.onItemClick(parent, view, index, id);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// GridView settles the real column count only while measuring (auto_fit, for example), so
		// a change makes the row padding in cells stale: the list is rebuilt for the new count and
		// the grid is measured again with the new cell count.
		if (wrapper != null && getNumColumns() > 0 && getNumColumns() != wrapper.numColumns) {
			wrapper.numColumns = getNumColumns();
			wrapper.build();
			wrapper.notifyDataSetChanged();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 标题格子：宽为一列，其中的标题按整个GridView的宽度测量和绘制 */
	private class HeaderCell extends FrameLayout {
		HeaderCell(Context context) {
			super(context);
			setClipChildren(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int gridWidth = StickyGridHeadersGridView.this.getWidth();
			int width = (gridWidth > 0 ? gridWidth : MeasureSpec.getSize(widthMeasureSpec))
					- getListPaddingLeft() - getListPaddingRight();
			int height = 0;
			if (getChildCount() > 0) {
				View header = getChildAt(0);
				// The header is measured at the full grid width minus list padding, while the cell
				// keeps its one-column width; with clipping off, the header spills over the
				// fillers to its right.
				header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = header.getMeasuredHeight();
			}
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (getChildCount() > 0) {
				View header = getChildAt(0);
				header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			}
		}
	}

	/** 空格子：与所在行第一个格子同高 */
	private static class FillerCell extends View {
		View rowFirst;

		FillerCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// rowFirst is the cell getView last returned at column 0, so a filler copies its row's
			// height only if that row's first cell was fetched first; with none it is 0 pixels
			// high.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					rowFirst != null ? rowFirst.getMeasuredHeight() : 0);
		}
	}

	private class HeaderAdapterWrapper extends BaseAdapter {
		/**
		 * Markers stored in cells instead of an adapter index, so any value of 0 or more is a real
		 * item.
		 */
		private static final int HEADER = -1;
		private static final int FILLER = -2;
		private final ListAdapter adapter;
		/**
		 * Starts at 1 and is replaced by the grid's column count in onMeasure; build pads every
		 * row in cells to exactly this many entries.
		 */
		private int numColumns = 1;
		// 每个格子：>=0 为原适配器位置，HEADER/FILLER 为标题或空格子
		private ArrayList<Integer> cells = new ArrayList<Integer>();
		// 标题格子对应的组号
		private ArrayList<Integer> cellSections = new ArrayList<Integer>();
		private View rowFirst;

		HeaderAdapterWrapper(ListAdapter adapter) {
			this.adapter = adapter;
			// Each change in the wrapped adapter rebuilds cells before passing the notice on, so
			// the grid never reads a stale mapping.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					build();
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					build();
					notifyDataSetInvalidated();
				}
			});
			build();
		}

		/**
		 * Works in two passes: item counts per group first, then the layout. With numColumns 3 and
		 * counts [2, 4] it gives header, filler, filler, items 0 and 1, filler, then header,
		 * filler, filler, items 2 to 5, filler, filler: 15 cells in five full rows.
		 */
		void build() {
			cells.clear();
			cellSections.clear();
			ArrayList<Integer> counts = new ArrayList<Integer>();
			if (adapter instanceof StickyGridHeadersBaseAdapter) {
				StickyGridHeadersBaseAdapter base = (StickyGridHeadersBaseAdapter) adapter;
				for (int h = 0; h < base.getNumHeaders(); h++) {
					counts.add(base.getCountForHeader(h));
				}
			} else {
				StickyGridHeadersSimpleAdapter simple = (StickyGridHeadersSimpleAdapter) adapter;
				for (int i = 0; i < simple.getCount(); i++) {
					// A group starts whenever the header id differs from the previous item's, so
					// only neighbouring equal ids merge: ids a, a, b, a give counts [2, 1, 1].
					if (i == 0 || simple.getHeaderId(i) != simple.getHeaderId(i - 1)) {
						counts.add(0);
					}
					counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
				}
			}
			int position = 0;
			for (int s = 0; s < counts.size(); s++) {
				add(HEADER, s);
				// The previous group was padded to a full row, so the header always lands in
				// column 0 and these fillers finish its row.
				while (cells.size() % numColumns != 0) {
					add(FILLER, s);
				}
				for (int i = 0; i < counts.get(s); i++) {
					add(position++, s);
				}
				while (cells.size() % numColumns != 0) {
					add(FILLER, s);
				}
			}
		}

		private void add(int cell, int section) {
			cells.add(cell);
			cellSections.add(section);
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public Object getItem(int position) {
			int index = cells.get(position);
			return index >= 0 ? adapter.getItem(index) : null;
		}

		@Override
		public long getItemId(int position) {
			int index = cells.get(position);
			return index >= 0 ? adapter.getItemId(index) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int index = cells.get(position);
			return index >= 0 && adapter.isEnabled(index);
		}

		@Override
		public int getViewTypeCount() {
			// Header and filler types are appended after the wrapped adapter's own types, so they
			// never share recycled views with items.
			return adapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int index = cells.get(position);
			if (index == HEADER) {
				return adapter.getViewTypeCount();
			}
			if (index == FILLER) {
				return adapter.getViewTypeCount() + 1;
			}
			int type = adapter.getItemViewType(index);
			return type < 0 ? IGNORE_ITEM_VIEW_TYPE : type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int index = cells.get(position);
			View view;
			if (index == HEADER) {
				HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
						: new HeaderCell(parent.getContext());
				View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
				View header = headerView(cellSections.get(position), position, old, parent);
				// The cell's current child is passed in as convertView; the child is replaced only
				// when the adapter returns a different view.
				if (header != old) {
					cell.removeAllViews();
					cell.addView(header);
				}
				view = cell;
			} else if (index == FILLER) {
				FillerCell cell = convertView instanceof FillerCell ? (FillerCell) convertView
						: new FillerCell(parent.getContext());
				cell.rowFirst = rowFirst;
				view = cell;
			} else {
				view = adapter.getView(index, convertView, parent);
			}
			if (position % numColumns == 0) {
				rowFirst = view;
			}
			return view;
		}

		private View headerView(int section, int position, View convertView, ViewGroup parent) {
			if (adapter instanceof StickyGridHeadersBaseAdapter) {
				return ((StickyGridHeadersBaseAdapter) adapter).getHeaderView(section, convertView, parent);
			}
			// 组内第一项的位置
			int first = position + numColumns;
			// For a simple adapter every group holds at least one item and the header row is
			// padded, so the cell one row below the header is the group's first item; the loop
			// steps past any markers.
			while (cells.get(first) < 0) {
				first++;
			}
			return ((StickyGridHeadersSimpleAdapter) adapter).getHeaderView(cells.get(first), convertView, parent);
		}
	}
}
