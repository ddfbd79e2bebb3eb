/*
 * Base class for the text-only list adapters. Subclasses supply the layout and view ids and define
 * how an item becomes a title and an optional second text. getView inflates a row once, caches its
 * text views in a ViewHolder tag and rebinds them from the item on every call. A subtitleId of 0
 * means the row has no second view, and subtitle() is then never called.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.util.StringUtils;

import java.util.List;

/**
 * 文字列表
 *
 * One row per item, inflated from the given layout: the item's title, and below it, for rows
 * with a second text view, its second text. With hideEmptySubtitle an empty second text is
 * hidden; visibility is set on both paths because recycled rows keep the last state. Clicks are
 * handled by the callers' lists, whose positions index the same list.
 */
abstract class TitleListAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;
	/**
	 * Resource ids are fixed at construction. titleId must exist in the layout, because the title
	 * is set on every bind.
	 */
	private int layoutId, titleId, subtitleId;
	private boolean hideEmptySubtitle;

	TitleListAdapter(Context context, List<T> list, int layoutId, int titleId) {
		this(context, list, layoutId, titleId, 0, false);
	}

	TitleListAdapter(Context context, List<T> list, int layoutId, int titleId, int subtitleId,
			boolean hideEmptySubtitle) {
		super();
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
		this.titleId = titleId;
		this.subtitleId = subtitleId;
		this.hideEmptySubtitle = hideEmptySubtitle;
	}

	protected abstract String title(T item);

	protected String subtitle(T item) {
		// Default for one-line rows; it is read only when a subtitle view exists.
		return null;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed, so callers resolve a click position against their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.size() == 0) {
			return null;
		}

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, layoutId, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(titleId);
			// For one-line layouts holder.subtitle stays null, and that switches off the subtitle
			// branch below.
			if (subtitleId != 0) {
				holder.subtitle = (TextView) convertView.findViewById(subtitleId);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {
			T item = list.get(position);
			holder.title.setText(title(item));
			if (holder.subtitle != null) {
				String subtitle = subtitle(item);
				// With hiding on, a subtitle of "" or null hides the line. With hiding off, the
				// view shows an empty line.
				if (hideEmptySubtitle && StringUtils.isEmpty(subtitle)) {
					holder.subtitle.setVisibility(View.GONE);
				} else {
					holder.subtitle.setVisibility(View.VISIBLE);
					holder.subtitle.setText(subtitle);
				}
			}
		}

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView subtitle;
	}

}
