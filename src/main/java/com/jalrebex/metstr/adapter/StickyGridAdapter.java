/*
 * Lays out a journal's issues in a grid with sticky section headers. Each cell shows the issue's
 * content, and a header shows the time of the issue at its position. getHeaderId returns the
 * section, so consecutive issues with the same section share one header. Each section's issues
 * must therefore stay together in the list, or that section would get a header more than once.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.JournalDate;
import com.jalrebex.metstr.ui.stickygridheader.StickyGridHeadersSimpleAdapter;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/**
 * 入藏卷期
 *
 * One cell per issue; issues of one section share a header that shows their year. The header id
 * is the section number, so the grid starts a new header wherever the section changes.
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private Context context;
	private ArrayList<JournalDate> list;
	
	public StickyGridAdapter(Context context, ArrayList<JournalDate> list) {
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
		// No item or id is exposed; grouping relies on getHeaderId alone.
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
			convertView = LinearLayout.inflate(context, R.layout.journal_date_grid_item, null);
			holder = new ViewHolder();
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			holder.showContent.setText(list.get(position).getContent());
		}
		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// For example, sections 0,0,1,1,1 give two headers: one over the first two cells and one
		// over the last three.
		return list.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.journal_date_grid_head, null);
			holder = new HeaderViewHolder();
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		
		// The header text comes from the issue at the given position, so every issue in a section
		// should carry the same time.
		holder.showContent.setText(list.get(position).getTime());
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView showContent;
	}
	
	static class HeaderViewHolder {
		TextView showContent;
	}

}
