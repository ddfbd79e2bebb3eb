package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.SwitchType;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/**
 * 已选副主题词
 *
 * Read-only list of the chosen subheadings, one description per row.
 */
public class SelectedViceThemeAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SwitchType> list;
	
	public SelectedViceThemeAdapter(Context context, ArrayList<SwitchType> list) {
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
			convertView = LinearLayout.inflate(context, R.layout.selected_vice_theme_list_item, null);
			holder = new ViewHolder();
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showContent.setText(list.get(position).getDescription());
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView showContent;
	}

}
