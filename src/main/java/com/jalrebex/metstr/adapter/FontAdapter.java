/*
 * Feeds an array of SwitchType options into list rows. Each row shows the option's description.
 * The selected option gets a visible hook image and orange text, and text size is scaled by row
 * position. The array is shared with the caller and only read here, so the mark moves when the
 * caller changes a selection and notifies the adapter.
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
 * Classname: 字体大小选择 
 */
public class FontAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference. Its length is the row count, and its order decides which option gets
	 * which text size.
	 */
	private SwitchType[] data; 
	
	public FontAdapter(Context context, SwitchType[] data){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(data.length==0) return null;
		ViewHolder holder = null;
		// A new row is inflated and its views are cached in a ViewHolder set as the tag. A
		// recycled row reuses that holder instead of looking the views up again.
		if(convertView == null){
			convertView = LinearLayout.inflate(context, R.layout.sort_list_item, null);
			holder = new ViewHolder();
			holder.showType = (TextView) convertView.findViewById(R.id.showType);			
			holder.hookImage = (ImageView) convertView.findViewById(R.id.hookImage);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(holder != null){
			// Both branches set text, hook visibility and color, so a recycled row never keeps the
			// previous row's selected look.
			if(data[position].isSelected()){ 
				holder.showType.setText(data[position].getDescription());
				holder.hookImage.setVisibility(View.VISIBLE);
				holder.showType.setTextColor(context.getResources().getColor(R.color.orange));
			}else{ 
				holder.showType.setText(data[position].getDescription());
				holder.hookImage.setVisibility(View.INVISIBLE);
				holder.showType.setTextColor(context.getResources().getColor(R.color.content_black));
			}
		}
		
		// Sizes are in sp by position: 0 gets 22, 1 gets 20, 3 gets 16 and 4 gets 14. Position 2
		// and any position past 4 get 18, so a five-option list runs 22, 20, 18, 16, 14.
		if(position==0){
			holder.showType.setTextSize(22);
		}else if(position==1){
			holder.showType.setTextSize(20);
		}else if(position==3){
			holder.showType.setTextSize(16);
		}else if(position==4){
			holder.showType.setTextSize(14);
		}else{
			holder.showType.setTextSize(18);
		}
		return convertView;
	} 

	static class ViewHolder{
		TextView showType;
		ImageView hookImage;
	}
}
