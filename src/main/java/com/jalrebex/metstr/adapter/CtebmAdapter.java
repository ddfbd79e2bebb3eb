package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.CtebmBean;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/**
 * 临床问题列表
 *
 * One row per CtebmBean of a result tab: the English question, with the Chinese one below it
 * when there is one. Result beans carry only id and titles, so year and level are not read.
 */
public class CtebmAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CtebmBean> list;
	
	public CtebmAdapter(Context context, ArrayList<CtebmBean> list) {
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
			convertView = LinearLayout.inflate(context, R.layout.ctebm_list_item, null);
			holder = new ViewHolder();
			holder.showEn = (TextView) convertView.findViewById(R.id.showEn);
			holder.showCn = (TextView) convertView.findViewById(R.id.showCn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showEn.setText(list.get(position).getEnTitle());
			// Visibility is set on both paths because recycled rows keep the last state.
			String cnTitle = list.get(position).getCnTitle();
			if (StringUtils.isEmpty(cnTitle)) {
				holder.showCn.setVisibility(View.GONE);
			} else {
				holder.showCn.setVisibility(View.VISIBLE);
				holder.showCn.setText(cnTitle);
			}
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView showEn;
		TextView showCn;
	}

}
