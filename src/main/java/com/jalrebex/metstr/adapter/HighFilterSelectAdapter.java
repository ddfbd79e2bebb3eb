/*
 * Lists MyMap filter values as chips and can collapse to show only the first three. Tapping a chip
 * toggles it, clears every other entry in the shared list, redraws, and calls clickLimitItem when
 * the host is a HighSearchActivity. After a click, at most one value is selected. Unselected
 * values containing both brackets get the text from the first '(' onward tinted.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.MyMap;
import com.jalrebex.metstr.fmrs.HighSearchActivity;
import com.jalrebex.metstrhd.R;

import java.util.List;

/** 
 * Classname: 高级搜索的筛选内容 
 */
public class HighFilterSelectAdapter extends BaseAdapter {
	private List<MyMap> list;
	private Context context;
	/**
	 * The row count reported to the list. It starts at the full size, so a new adapter begins
	 * expanded.
	 */
	private int showNum;

	public HighFilterSelectAdapter(Context context, List<MyMap> list){
		this.context = context;
		this.list = list;
		showNum = list.size();
	}
 
	/**
	 * Expanded shows every value. Collapsed shows the smaller of 3 and the size: 5 values show 3,
	 * and 2 values show 2. The notify call redraws with the new count.
	 */
	public void setExpand(boolean isExpand){
		if(isExpand){
			showNum = list.size();
		}else{
			if(list.size()>=3){
				showNum = 3;
			}else{
				showNum = list.size();
			}
		}
		notifyDataSetChanged();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(list.size()==0) return null;
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.filter_select_item, null);		
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(holder != null){ 
			String content = list.get(position).getValue();
			holder.showContent.setText(content);
			// Selected chips use white text on the orange background. The else branch resets both
			// properties so a recycled chip loses the selected look.
			if(list.get(position).isSelected()){
				holder.showContent.setTextColor(context.getResources().getColor(R.color.white));
				holder.showContent.setBackgroundResource(R.drawable.orange_bg);
			}else{
				holder.showContent.setTextColor(context.getResources().getColor(R.color.content_black));
				holder.showContent.setBackgroundResource(R.drawable.light_gray_bg);
				// Both brackets must be present. The span runs from the first '(' to the end, so
				// "Review (12)" gets "(12)" in the fixed color while the rest stays black.
				if(content.contains("(") && content.contains(")")) {
					SpannableStringBuilder builder = new SpannableStringBuilder(holder.showContent.getText().toString()); 
			        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#FF4400")); 
			        builder.setSpan(orangeSpan, content.indexOf("("), content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			        holder.showContent.setText(builder);
				}
			}
			// The listener is set on every bind so it captures this row's position rather than a
			// recycled row's old one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles first, then clears the rest. Tapping the already selected chip
					// therefore leaves none selected.
					list.get(position).setSelected(!list.get(position).isSelected());  
	              	for(int i=0;i<list.size();i++){
						if(i!=position){
							list.get(i).setSelected(false);
						}
					}
					notifyDataSetChanged();
					// The host is notified only after the list and views reflect the new
					// selection.
					if(context instanceof HighSearchActivity){
						((HighSearchActivity)context).clickLimitItem();
					}
				}
			});	
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView showContent;
	}
}
