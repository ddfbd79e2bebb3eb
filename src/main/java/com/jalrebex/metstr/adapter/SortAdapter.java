/*
 * Shows each SwitchType in the array as a sort option row with its description. A selected entry
 * shows its hook icon with orange text, and any other entry hides the hook and uses black text.
 * Selection is read from the SwitchType objects on each bind, so the caller changes isSelected and
 * refreshes the list to move the mark.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.SwitchType;
import com.jalrebex.metstrhd.R;

/**
 * 排序
 *
 */
public class SortAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The array is kept by reference, and the row count is its length.
	 */
	private SwitchType[] data;
	
	public SortAdapter(Context context, SwitchType[] data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (data.length == 0) {
			return null;
		}
		
		ViewHolder holder = null;
		// Inflates on first use and caches the two child views in the tag, so later binds reuse
		// them.
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.sort_list_item, null);
			holder = new ViewHolder();
			holder.showType = (TextView) convertView.findViewById(R.id.showType);
			holder.hookImage = (ImageView) convertView.findViewById(R.id.hookImage);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			// Both branches set visibility and colour explicitly, because a recycled row keeps the
			// settings of the row it last showed.
			if (data[position].isSelected()) {
				holder.showType.setText(data[position].getDescription());
				holder.hookImage.setVisibility(View.VISIBLE);
				holder.showType.setTextColor(context.getResources().getColor(R.color.orange));
			} else {
				holder.showType.setText(data[position].getDescription());
				// INVISIBLE rather than GONE keeps the hook's space, so descriptions stay aligned
				// across rows.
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
