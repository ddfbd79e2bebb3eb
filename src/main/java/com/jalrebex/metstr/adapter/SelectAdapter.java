package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstrhd.R;

/**
 * 下拉选择列表
 *
 * One row per string. Clicks are handled by the caller's ListView, whose positions index the
 * same array.
 */
public class SelectAdapter extends BaseAdapter {

	private Context context;
	private String[] data;
	
	public SelectAdapter(Context context, String[] data) {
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
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.select_list_item, null);
			holder = new ViewHolder();
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showContent.setText(data[position]);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView showContent;
	}

}
