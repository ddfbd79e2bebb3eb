/*
 * Shows each ClusterBean as a row with its English name, followed by the Chinese name in
 * parentheses, and its count in parentheses in a separate view. Rows are recycled through a
 * ViewHolder stored as the view tag.
 */
package com.jalrebex.metstr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.ClusterBean;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

public class ClusterAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ClusterBean>  list;
	
	public ClusterAdapter(Context context, ArrayList<ClusterBean> list) {
		this.context=context;
		this.list=list;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.size()==0) {
			return null;
		}
		ViewHolder holder=null;
		if (convertView==null) {
			convertView=LinearLayout.inflate(context, R.layout.cluster_list_item, null);
			holder=new ViewHolder();
			holder.showContent=(TextView) convertView.findViewById(R.id.showContent);
			holder.showNum=(TextView) convertView.findViewById(R.id.showNum);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		if (holder!=null) {
			String en=list.get(position).getEnName();
			String cn=list.get(position).getCnName();
			String num=list.get(position).getNum();
			// Only non-empty values are wrapped, so no empty "()" appears. For example, en
			// "Cough", an empty cn and num "12" give "Cough" and "(12)".
			if (!StringUtils.isEmpty(cn)) {
				cn="("+cn+")";
			}
			if (!StringUtils.isEmpty(num)) {
				num="("+num+")";
			}
			holder.showContent.setText(en+cn);
			holder.showNum.setText(num);
		}
		return convertView;
	}
		
	static class ViewHolder{
		TextView showContent;
		TextView showNum;
	}
}
