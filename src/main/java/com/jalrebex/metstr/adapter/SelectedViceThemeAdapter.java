/*
 * Lists the chosen subheadings by description through TitleListAdapter. The list is kept by
 * reference, so changes to it show after notifyDataSetChanged.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;

import com.jalrebex.metstr.bean.SwitchType;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/**
 * 已选副主题词
 *
 * Read-only list of the chosen subheadings, one description per row.
 */
public class SelectedViceThemeAdapter extends TitleListAdapter<SwitchType> {

	public SelectedViceThemeAdapter(Context context, ArrayList<SwitchType> list) {
		super(context, list, R.layout.selected_vice_theme_list_item, R.id.showContent);
	}

	@Override
	protected String title(SwitchType item) {
		return item.getDescription();
	}

}
