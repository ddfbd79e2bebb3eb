/*
 * Lays hot news items out two per row, numbered from 1. Tapping an item's half opens its content
 * URL in WebActivity. The row count is half the list rounded up, so an odd count leaves the last
 * row's right half hidden. Items at indices 0 to 2 get an orange number badge and the rest a black
 * one.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.HotNews;
import com.jalrebex.metstrhd.R;
import com.jalrebex.metstrhd.WebActivity;

import java.util.List;

/** 
 * Classname: 本站热点
 */
public class HotNewsAdapter extends BaseAdapter {
	private List<HotNews> list;
	private Context context;
	
	public HotNewsAdapter(Context context, List<HotNews> list){
		this.context = context;
		this.list = list;
	}
 
	@Override
	public int getCount() {
		// Half the size rounded up: 5 items give ceil(2.5) = 3 rows, and 0 items give 0.
		return (int) Math.ceil(list.size()/2.0);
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
			convertView = LinearLayout.inflate(context, R.layout.hotnews_list_item, null);
			holder = new ViewHolder();
			holder.leftLinear = (LinearLayout) convertView.findViewById(R.id.leftLinear);
			holder.rightLinear = (LinearLayout) convertView.findViewById(R.id.rightLinear);
			holder.showNum = (TextView) convertView.findViewById(R.id.showNum);
			holder.showTitle = (TextView) convertView.findViewById(R.id.showTitle);
			holder.showNum1 = (TextView) convertView.findViewById(R.id.showNum1);
			holder.showTitle1 = (TextView) convertView.findViewById(R.id.showTitle1);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(holder != null){  
			// Row p holds items 2p and 2p+1, labelled 2p+1 and 2p+2. Row 2 shows items 4 and 5 as
			// "5" and "6".
			holder.showNum.setText((position*2+1)+"");
			holder.showTitle.setText(list.get(position*2).getTitle());
			// The right half appears only when item 2p+1 exists. INVISIBLE keeps the layout and
			// hides any text left on a recycled row.
			if(position*2+1<list.size()){
				holder.rightLinear.setVisibility(View.VISIBLE);
				holder.showNum1.setText((position*2+2)+"");
				holder.showTitle1.setText(list.get(position*2+1).getTitle());
			}else{
				holder.rightLinear.setVisibility(View.INVISIBLE);
			}
			// Indices 0, 1 and 2 are the first three items. Row 0 gets two orange badges, and row
			// 1 gets an orange left badge for index 2.
			if(position*2<3){
				holder.showNum.setBackgroundResource(R.drawable.orange_bg);
			}else{
				holder.showNum.setBackgroundResource(R.drawable.black_bg);
			}
			// Index 3 in row 1 fails the < 3 test and turns black. A hidden right badge is also
			// set black.
			if(position*2+1<list.size() && position*2+1<3){
				holder.showNum1.setBackgroundResource(R.drawable.orange_bg);
			}else{
				holder.showNum1.setBackgroundResource(R.drawable.black_bg);
			}
			holder.leftLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("url", list.get(position*2).getContentUrl());
					intent.putExtra("title", "新闻");
					context.startActivity(intent);
				}
			});
			// The bound check is repeated because this listener is attached even when the right
			// half is hidden.
			holder.rightLinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position*2+1<list.size()){
						Intent intent = new Intent(context, WebActivity.class);
						intent.putExtra("url", list.get(position*2+1).getContentUrl());
						intent.putExtra("title", "新闻");
						context.startActivity(intent);
					}
				}
			});	
		}
		return convertView;
	}
	
	static class ViewHolder{
		LinearLayout leftLinear,rightLinear;
		TextView showNum,showTitle,showNum1,showTitle1;
	}
}
