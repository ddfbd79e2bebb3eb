/*
 * Lists navigation search results through TitleListAdapter, one TextBean per row. The Chinese
 * title line is hidden for null or empty values and shown otherwise.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;

import com.jalrebex.metstr.bean.TextBean;
import com.jalrebex.metstrhd.R;

import java.util.List;

/**
 * 导航检索结果
 *
 * One row per TextBean: the English title, with the Chinese title below it when there is one.
 */
public class NavigationAdapter extends TitleListAdapter<TextBean> {

	public NavigationAdapter(Context context, List<TextBean> list) {
		super(context, list, R.layout.navigation_list_item, R.id.showTitle, R.id.showTitleCn, true);
	}

	@Override
	protected String title(TextBean item) {
		return item.getTitle();
	}

	@Override
	protected String subtitle(TextBean item) {
		return item.getTitleCn();
	}

}
