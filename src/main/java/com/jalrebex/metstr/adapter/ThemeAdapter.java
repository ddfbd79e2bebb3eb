package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.ThemeBean;
import com.jalrebex.metstrhd.R;

import java.util.List;

/**
 * 主题词结果
 *
 * One row per ThemeBean: the English term above its Chinese term.
 */
public class ThemeAdapter extends BaseAdapter {

	private Context context;
	private List<ThemeBean> list;
	
	public ThemeAdapter(Context context, List<ThemeBean> list) {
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
			convertView = LinearLayout.inflate(context, R.layout.theme_list_item, null);
			holder = new ViewHolder();
			holder.showEn = (TextView) convertView.findViewById(R.id.showEn);
			holder.showCn = (TextView) convertView.findViewById(R.id.showCn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showEn.setText(list.get(position).getWordEn());
			holder.showCn.setText(list.get(position).getWordCn());
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView showEn;
		TextView showCn;
	}

}
