/*
 * Shows stored search history newest first. Row 0 reads the last map in the list, so entries
 * appended at the end appear on top. Each map supplies a "type" label and a "record" text.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.R;

import java.util.HashMap;
import java.util.List;

/** 
 * Classname: 历史记录
 */
public class HistoryRecordAdapter extends BaseAdapter {
	private List<HashMap<String, String>> list;
	private Context context;
	
	public HistoryRecordAdapter(Context context, List<HashMap<String, String>> list){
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
			convertView = LinearLayout.inflate(context, R.layout.history_list_item, null);
			holder = new ViewHolder();
			holder.showType = (TextView) convertView.findViewById(R.id.showType);
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(holder != null){  
			// Reverse index: with 4 entries, position 0 reads index 3 and position 3 reads index
			// 0.
			String typeName = list.get(list.size()-1-position).get("type");
			if(!StringUtils.isEmpty(typeName)){
				// Numeric types become fixed labels: 1 and 2 each get their own, and any other
				// number gets a third. Non-numeric types are shown as stored, followed by a colon.
				if(StringUtils.isNumeric(typeName)){
					int type = Integer.parseInt(typeName);
					if(type==1){
						typeName = "主题词";
					}else if(type==2){
						typeName = "期刊";
					}else{
						typeName = "文本词";
					}
				}
				holder.showType.setText(typeName+":");
			}else{
				// An empty type is cleared so a recycled row does not keep an earlier label.
				holder.showType.setText("");
			}
			holder.showContent.setText(list.get(list.size()-1-position).get("record"));
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView showType;
		TextView showContent;
	}
}
