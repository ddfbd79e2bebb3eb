package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.MyMap;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/** 
 * Classname: 检索项列表
 *
 * One row per MyMap showing its value. Positions map 1:1 to the list, because the callers read
 * the chosen field with the clicked position.
 */
public class HighSearchItemAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<MyMap> list;
	
	public HighSearchItemAdapter(Context context, ArrayList<MyMap> list) {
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
			convertView = LinearLayout.inflate(context, R.layout.high_select_list_item, null);
			holder = new ViewHolder();
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showContent.setText(list.get(position).getValue());
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView showContent;
	}

}
