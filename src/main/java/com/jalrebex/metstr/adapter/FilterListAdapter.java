/*
 * Shows filter groups, each with a type label, an expand arrow and a non-scrolling grid of its
 * options. A new FilterSelectAdapter is made over the group's option list on every bind, so option
 * selection lives in the MyMap items rather than in any grid adapter. The arrow only appears for
 * groups with more than three options.
 */
package com.jalrebex.metstr.adapter;

import android.annotation.SuppressLint;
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

public class FilterListAdapter extends BaseAdapter {
	private Context context;
	private List<Filter> list;
	
	public FilterListAdapter(Context context, List<Filter> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (list.size()==0) {
			return null;
		}
		ViewHolder holder=null;
		if (convertView==null) {
			convertView=LinearLayout.inflate(context, R.layout.filter_pop_list_item, null);
			holder=new ViewHolder();
			holder.contentLinear=(LinearLayout) convertView.findViewById(R.id.contentLinear);
			holder.showType=(TextView) convertView.findViewById(R.id.showType);
			holder.imageArrow=(ImageView) convertView.findViewById(R.id.imageArrow);
			holder.gridView=(NoScrollGridView) convertView.findViewById(R.id.gridView);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
				
		if (holder!=null) {
			holder.showType.setText(list.get(position).getType());
			// A fresh grid adapter is built on each bind, over the same option list, so selections
			// made through an earlier adapter still show.
			FilterSelectAdapter gridAdapter=new FilterSelectAdapter(context, list.get(position).getList());
			// An expanded group shows the up arrow; a collapsed one shows the down arrow and
			// passes false to setExpand on the grid adapter.
			if (list.get(position).isExpanded()) {
				holder.imageArrow.setBackgroundResource(R.drawable.arrow_up);
			}else {
				gridAdapter.setExpand(false);
				holder.imageArrow.setBackgroundResource(R.drawable.arrow_down);
			}
			// A group with three options hides the arrow, while one with four shows it. INVISIBLE
			// keeps the arrow's space so the labels stay aligned.
			if (list.get(position).getList().size()>3) { //arrow up or down
				holder.imageArrow.setVisibility(View.VISIBLE);
			}else {
				holder.imageArrow.setVisibility(View.INVISIBLE);
			}
			holder.gridView.setAdapter(gridAdapter);
		}
		return convertView;
	}
		
	static class ViewHolder{
		LinearLayout contentLinear;
		TextView showType;
		ImageView imageArrow;
		NoScrollGridView gridView;
	}
}
