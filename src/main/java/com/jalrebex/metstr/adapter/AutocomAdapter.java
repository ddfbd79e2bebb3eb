/*
 * Feeds an AutoCompleteTextView from a string list, each row drawn in auto_list_item's
 * showContent. The filter ignores the typed text, so the dropdown always reflects whatever the
 * caller last put into the shared list. A non-empty list refreshes the dropdown and an empty one
 * invalidates it.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstrhd.R;

import java.util.List;

/**
 * 自动提示
 *
 * Suggestion list for an AutoCompleteTextView. The server has already matched the words, so the
 * filter publishes the backing list unchanged: every item stays, in order, and the callers can
 * read their own list with the clicked position.
 */
public class AutocomAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private List<String> list;
	private AutoFilter filter;
	
	public AutocomAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Must not be null: AutoCompleteTextView drops a click on a row whose item is null.
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Not reached through normal adapter use, since getCount is then 0.
		if (list.size() == 0) {
			return null;
		}
		
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the inflater does not apply the root layout params from
			// the XML.
			convertView = LinearLayout.inflate(context, R.layout.auto_list_item, null);
			holder = new ViewHolder();
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showContent.setText(list.get(position));
		}
		
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// One filter per adapter, created on first request and reused for every query.
		if (filter == null) {
			filter = new AutoFilter();
		}
		return filter;
	}
	
	static class ViewHolder {
		TextView showContent;
	}
	
	class AutoFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// The live list itself is handed over, not a copy. publishResults reads only count
			// from the results.
			results.values = list;
			results.count = list.size();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// With 0 items the dropdown is invalidated instead of refreshed. Otherwise it is
			// redrawn from list.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
		
	}

}
