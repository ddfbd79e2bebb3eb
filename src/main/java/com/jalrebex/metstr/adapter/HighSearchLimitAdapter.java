/*
 * Shows each Limit group as a type title over a grid of its filter values. Each group's MyMap list
 * is handed to a new HighFilterSelectAdapter, so choosing a value happens inside the grid. The
 * grid's column width is picked from the length of the group's first value.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.Limit;
import com.jalrebex.metstr.ui.NoScrollGridView;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.R;

import java.util.List;

/** 
 * Classname: 高级检索筛选条件适配器
 */
public class HighSearchLimitAdapter extends BaseAdapter {
	private List<Limit> list;
	private Context context;
	
	public HighSearchLimitAdapter(Context context, List<Limit> list){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(list.size()==0) return null;
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.limit_list_item, null);		
			holder.showType = (TextView) convertView.findViewById(R.id.showType);	
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(holder != null){  
			String content = list.get(position).getType();
			holder.showType.setText(content);
			// A new grid adapter is made on every bind, including for recycled rows, so the grid
			// always shows this group's values and starts expanded. Each group needs at least one
			// value because get(0) is read.
			HighFilterSelectAdapter gridAdapter = new HighFilterSelectAdapter(context, list.get(position).getList());
			// 列宽按首项文字长度决定
			if(list.get(position).getList().get(0).getValue().length()<=3){
				// A first value of at most 3 characters gets 80 dp columns. Over 6 gets 150 dp,
				// and 4 to 6 gets 120 dp, so a 5-character first value gives 120 dp.
				holder.gridView.setColumnWidth(Tool.dp2px(context, 80));
			}else if(list.get(position).getList().get(0).getValue().length()>6){
				holder.gridView.setColumnWidth(Tool.dp2px(context, 150));
			}else{
				holder.gridView.setColumnWidth(Tool.dp2px(context, 120));
			}
			holder.gridView.setAdapter(gridAdapter);  
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView showType;
		NoScrollGridView gridView;
	}
}
