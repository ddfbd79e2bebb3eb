package com.jalrebex.metstr.ui.stickygridheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A {@link android.widget.Adapter} that affords the users of {@link StickyGridHeadersGridView} to set the headers
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	/**
	 * @return the number of headers.
	 * 返回header的个数
	 *
	 */
	int getNumHeaders();

	/**
	 * section的大小
	 * @param header
	 *            the requested section
	 * @return the size of the requested section
	 */
	int getCountForHeader(int header);

	/**
	 * 填充Headerview
	 * @param header
	 * @param convertView
	 * @param parent
	 */
	View getHeaderView(int header, View convertView, ViewGroup parent);

}
