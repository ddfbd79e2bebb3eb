/*
 * Lists preset year ranges as single-choice rows. Each LimitYear carries its own name and selected
 * flag, and getView only mirrors them: a selected row shows the hook and orange text, any other
 * row a hidden hook and black text. Choosing a range therefore means updating the flags and then
 * refreshing the list.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.LimitYear;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/** 
 * Classname: 年代限定
 *
 * One row per preset year range, drawn like SortAdapter: the selected row shows the hook and
 * orange text.
 */
public class YearLimitAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LimitYear> list;
	
	public YearLimitAdapter(Context context, ArrayList<LimitYear> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed; the chosen range is found through the items' selected flags or
		// the click position.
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
			// Reuses the sort list row layout, with its showType text and hookImage.
			convertView = LinearLayout.inflate(context, R.layout.sort_list_item, null);
			holder = new ViewHolder();
			holder.showType = (TextView) convertView.findViewById(R.id.showType);
			holder.hookImage = (ImageView) convertView.findViewById(R.id.hookImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			// Both branches set the hook and the colour, so a recycled row never keeps the
			// previous row's highlight.
			holder.showType.setText(list.get(position).getName());
			if (list.get(position).isSelected()) {
				holder.hookImage.setVisibility(View.VISIBLE);
				holder.showType.setTextColor(context.getResources().getColor(R.color.orange));
			} else {
				// INVISIBLE rather than GONE keeps the hook's space, so the text stays aligned
				// whether or not a row is selected.
				holder.hookImage.setVisibility(View.INVISIBLE);
				holder.showType.setTextColor(context.getResources().getColor(R.color.content_black));
			}
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView showType;
		ImageView hookImage;
	}

}
