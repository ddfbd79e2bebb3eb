/*
 * Builds the rows of a filter list, where each row shows a Filter's type title, an arrow and a
 * grid of that Filter's sub-items fed by a new JournalGridAdapter. The expanded flag stored on
 * each Filter decides whether the grid shows all sub-items or none, and tapping the row header
 * flips that flag and pushes the new state to the grid adapter. The id and shortName given through
 * the setters are handed to each grid adapter created afterwards, so they should be set before
 * rows are drawn.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.Filter;
import com.jalrebex.metstr.ui.NoScrollGridView;
import com.jalrebex.metstrhd.R;

import java.util.List;

/**
 * 查找条件的适配器
 *
 */
public class JournalDateAdapter extends BaseAdapter {

	private Context context;
	private List<Filter> list;
	
	/**
	 * Passed unchanged into every JournalGridAdapter built in getView; stays null until setId or
	 * setShortName is called.
	 */
	private String id;
	private String shortName;
	
	public JournalDateAdapter(Context context, List<Filter> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With an empty list no row view is produced.
		if (list.size() == 0) {
			return null;
		}
		
		ViewHolder holder = null;
		// A row is inflated once and its child views are cached in a ViewHolder kept in the view
		// tag, so recycled rows skip the lookups.
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.filter_pop_list_item, null);
			holder = new ViewHolder();
			holder.contentLinear = (LinearLayout) convertView.findViewById(R.id.contentLinear);
			holder.showType = (TextView) convertView.findViewById(R.id.showType);
			holder.imageArrow = (ImageView) convertView.findViewById(R.id.imageArrow);
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showType.setText(list.get(position).getType());
			
			// A fresh grid adapter is made on every bind and starts with all sub-items shown, so
			// the collapsed state must be applied to it below.
			final JournalGridAdapter gridAdapter = new JournalGridAdapter(context, list.get(position).getList(), id, shortName);		//初始化adapter
			
			if (list.get(position).isExpanded()) {														//判断item是否展开
				holder.imageArrow.setBackgroundResource(R.drawable.arrow_up);
			} else {
				// Collapsed rows drop the grid count to 0; expanded rows keep the constructor
				// default of the full sub-item count.
				gridAdapter.setExpand(false);
				holder.imageArrow.setBackgroundResource(R.drawable.arrow_down);
			}
			
			// For example, 5 sub-items show the arrow and 4 hide it, using INVISIBLE so the header
			// keeps its space.
			if (list.get(position).getList().size() > 4) {												//item内部组件大于四个时才显示箭头
				holder.imageArrow.setVisibility(View.VISIBLE);
			} else {
				holder.imageArrow.setVisibility(View.INVISIBLE);
			}
			
			holder.gridView.setAdapter(gridAdapter);
			
			final ImageView imageView = holder.imageArrow;
			// The listener is replaced on each bind and holds this position and this grid adapter;
			// it flips the Filter's flag, then updates the grid and arrow directly.
			holder.contentLinear.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					list.get(position).setExpanded(!list.get(position).isExpanded());						//修改状态
					gridAdapter.setExpand(list.get(position).isExpanded());									//修改gridview的显示状态；
					
					if (list.get(position).isExpanded()) {
						imageView.setBackgroundResource(R.drawable.arrow_up);
					} else {
						imageView.setBackgroundResource(R.drawable.arrow_down);
					}
				}
				
			});
			
			
		}
		
		return convertView;
	}

	/**
	 * Affects only grid adapters built after the call, that is rows bound later.
	 */
	public void  setId(String id) {
		this.id = id;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	static class ViewHolder {
		LinearLayout contentLinear;
		TextView showType;
		ImageView imageArrow;
		
		NoScrollGridView gridView;
	}

}
