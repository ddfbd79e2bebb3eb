/*
 * Shows one Filter's sub-items as clickable grid cells, with the visible count held in showNum,
 * which setExpand switches between the whole list and 0. Clicking a cell clears the shared
 * IntentData parameter map and then fills it with a fixed "GoName" value, shortName, id and the
 * cell's value. It then starts TextSearchResultActivity with extras marking a journal search and
 * an empty keyword.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.MyMap;
import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.fmrs.TextSearchResultActivity;
import com.jalrebex.metstrhd.R;

import java.util.List;

public class JournalGridAdapter extends BaseAdapter {
	
	private Context context;
	private List<MyMap> list;
	
	
	private int showNum;																		//展开时为全部条数，收起时为0
	
	private String id;
	private String shortName;
	
	public JournalGridAdapter(Context context, List<MyMap> list, String id, String shortName) {
		super();
		this.context = context;
		this.list = list;
		// The count is taken once here, so a list that grows later shows no new cells until
		// setExpand(true) reads the size again.
		this.showNum = list.size();			//默认显示全部
		
		this.id = id;
		this.shortName = shortName;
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
		// When collapsed, getCount is 0 and no cell is drawn.
		if (showNum == 0) {
			return null;
		}
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.journal_date_grid_item2, null);
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showContent.setText(list.get(position).getValue());
			// The map is a shared singleton, so it is cleared first so that keys from an earlier
			// search do not carry into this one.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentData.getInstance().getParamMap().clear();
					
					IntentData.getInstance().getParamMap().put("GoName", "jour_rc");
					IntentData.getInstance().getParamMap().put("sx", shortName);
					IntentData.getInstance().getParamMap().put("nd", id);
					// The clicked cell's own value is added last, next to the id and shortName
					// given by the parent row.
					IntentData.getInstance().getParamMap().put("yv", list.get(position).getValue());
					
					Intent intent = new Intent(context, TextSearchResultActivity.class);
					intent.putExtra("intent", "journal");
					intent.putExtra("keyword", "");
					context.startActivity(intent);
				}
			});
		}
		
		
		return convertView;
	}
	
	/**
	 * notifyDataSetChanged makes the grid query getCount again, so the grid shows or hides its
	 * cells at once.
	 */
	public void setExpand(boolean isExpand) {
		if (isExpand) {
			showNum =list.size();
		} else {
			showNum = 0;
		}
		
		this.notifyDataSetChanged();
	}
	
	static class ViewHolder {
		TextView showContent;
	}

}
