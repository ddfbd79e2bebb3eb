package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.TextBean;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.R;

import java.util.List;

/**
 * 导航检索结果
 *
 * One row per TextBean: the English title, with the Chinese title below it when there is one.
 */
public class NavigationAdapter extends BaseAdapter {

	private Context context;
	private List<TextBean> list;
	
	public NavigationAdapter(Context context, List<TextBean> list) {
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
			convertView = LinearLayout.inflate(context, R.layout.navigation_list_item, null);
			holder = new ViewHolder();
			holder.showTitle = (TextView) convertView.findViewById(R.id.showTitle);
			holder.showTitleCn = (TextView) convertView.findViewById(R.id.showTitleCn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showTitle.setText(list.get(position).getTitle());
			// Visibility is set on both paths because recycled rows keep the last state.
			String titleCn = list.get(position).getTitleCn();
			if (StringUtils.isEmpty(titleCn)) {
				holder.showTitleCn.setVisibility(View.GONE);
			} else {
				holder.showTitleCn.setVisibility(View.VISIBLE);
				holder.showTitleCn.setText(titleCn);
			}
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView showTitle;
		TextView showTitleCn;
	}

}
