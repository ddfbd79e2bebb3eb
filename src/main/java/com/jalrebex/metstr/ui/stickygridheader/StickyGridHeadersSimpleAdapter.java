package com.jalrebex.metstr.ui.stickygridheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link android.widget.Adapter} that affords the users of {@link StickyGridHeadersGridView} to set the headers 简单适配器
 * 
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

	/**
	 * @param position
	 *            the item position
	 * @return return an id representing the header at this position
	 */
	long getHeaderId(int position);

	/**
	 * @param position
	 *            the position which header view to retrieve
	 * @param convertView
	 *            the header view to populate or null to have a new view created
	 * @param parent
	 *            the parent lists or null
	 * @return return the same or a new header view that was created 
	 * 得到headerView
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
