/*
 * Shows filter options in a grid and handles taps so that, after any tap, at most one option is
 * selected. Selected options draw white text on an orange background, and others draw dark text on
 * light gray. Selection is stored on the MyMap items, so it is shared with any other adapter built
 * over the same list. The row count is fixed at construction.
 */
package com.jalrebex.metstr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.MyMap;
import com.jalrebex.metstrhd.R;

import java.util.List;

public class FilterSelectAdapter extends BaseAdapter {
	private Context context;
	private List<MyMap> list;
	/**
	 * Set to the list size in the constructor; getCount returns it, so items added to the list
	 * later are not shown by this adapter.
	 */
	private int showNum;
		
	public FilterSelectAdapter(Context context, List<MyMap> list) {
		super();
		this.context = context;
		this.list = list;
		this.showNum=list.size();
	}
	
	@Override
	public int getCount() {
		return showNum;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (list.size()==0) {
			return null;
		}
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LinearLayout.inflate(context, R.layout.filter_select_item, null);
			holder.showContent=(TextView) convertView.findViewById(R.id.showContent);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		if (holder!=null) {
			holder.showContent.setText(list.get(position).getValue());
			if (list.get(position).isSelected()) {
				holder.showContent.setTextColor(context.getResources().getColor(R.color.white));
				holder.showContent.setBackgroundResource(R.drawable.orange_bg);
			}else {
				holder.showContent.setTextColor(context.getResources().getColor(R.color.content_black));
				holder.showContent.setBackgroundResource(R.drawable.light_gray_bg);
			}
			
			//set listener
			convertView.setOnClickListener(new OnClickListener() {
			@Override
				public void onClick(View v) {
					//set checked or cancel checked,and 单选
					list.get(position).setSelected(!list.get(position).isSelected());
					for (int i = 0; i < list.size(); i++) {
						if (i!=position) {
							list.get(i).setSelected(false);
						}
					}
					// Redraws every cell so the cleared options lose their orange background.
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
	
	public void setExpand(boolean isExpand) {
	}
		
	static class ViewHolder{
		TextView showContent;
	}
}
