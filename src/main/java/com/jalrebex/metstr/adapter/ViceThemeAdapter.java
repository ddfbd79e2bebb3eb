/*
 * Lays out SwitchType options two per row, with the item at index 2×position on the left and the
 * one at 2×position+1 on the right. Each half shows its description and a checked or unchecked
 * image from the item's selected flag. Tapping a half toggles that item's flag and refreshes the
 * whole list so both images are drawn again. With an odd item count the last row's right half has
 * empty text, stays unchecked, and ignores taps.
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

import java.util.List;

public class ViceThemeAdapter extends BaseAdapter {

	private Context context;
	private List<SwitchType> list;
	
	public ViceThemeAdapter(Context context, List<SwitchType> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// For example, 4 items give 2 rows, and 5 items give ceil(2.5) = 3 rows, the last holding
		// only index 4.
		return (int) Math.ceil(list.size() / 2.0);					//显示条目，如果listsize为奇数，则值为listsize / 2 + 1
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (list.size() == 0) {
			return null;
		}
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.vice_theme_list_item, null);
			holder = new ViewHolder();
			holder.leftLinear = (LinearLayout) convertView.findViewById(R.id.leftLinear);
			holder.rightLinear = (LinearLayout) convertView.findViewById(R.id.rightLinear);
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.checkImage);
			holder.showContent1 = (TextView) convertView.findViewById(R.id.showContent1);
			holder.checkImage1 = (ImageView) convertView.findViewById(R.id.checkImage1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			// The left item always exists, since position is below ceil(n/2); for n = 5 the top
			// position 2 maps to index 4.
			holder.showContent.setText(list.get(position * 2).getDescription());
			// The right item exists only while its index is in range, so for n = 5 row 2 has no
			// right item and its text is cleared.
			if (position * 2 + 1 < list.size()) {
				holder.showContent1.setText(list.get(position * 2 + 1).getDescription());
			} else {
				holder.showContent1.setText("");
			}
			
			if (list.get(position * 2).isSelected()) {
				holder.checkImage.setBackgroundResource(R.drawable.check_focused);
			} else {
				holder.checkImage.setBackgroundResource(R.drawable.check_normal);
			}
			
			// The bounds check comes first, so the short-circuit keeps get from being called past
			// the end of the list.
			if (position * 2 + 1 < list.size() && list.get(position * 2 + 1).isSelected()) {
				holder.checkImage1.setBackgroundResource(R.drawable.check_focused);
			} else {
				holder.checkImage1.setBackgroundResource(R.drawable.check_normal);
			}
			
			// The listeners are set again on each bind and capture this row's position, so a
			// recycled view always toggles the items it now shows.
			holder.leftLinear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					list.get(position * 2).setSelected(!list.get(position * 2).isSelected());
					
					 ViceThemeAdapter.this.notifyDataSetChanged();				//刷新listview
				}
			});
			
			holder.rightLinear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Taps on the empty right half of a final odd row change nothing.
					if (position * 2 + 1 < list.size()) {
						list.get(position * 2 + 1).setSelected(!list.get(position * 2 + 1).isSelected());
						
						ViceThemeAdapter.this.notifyDataSetChanged();
					}
				}
			});
		}
		
		
		return convertView;
	}

	static class ViewHolder {
		LinearLayout leftLinear;
		LinearLayout rightLinear;
		
		TextView showContent;
		ImageView checkImage;
		
		TextView showContent1;
		ImageView checkImage1;
	}
}
