/*
 * Lists MyMap entries as one-line rows showing getValue. It uses TitleListAdapter's one-view
 * constructor, so no second line is ever bound.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;

import com.jalrebex.metstr.bean.MyMap;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/** 
 * Classname: 检索项列表
 *
 * One row per MyMap showing its value. Positions map 1:1 to the list, because the callers read
 * the chosen field with the clicked position.
 */
public class HighSearchItemAdapter extends TitleListAdapter<MyMap> {

	public HighSearchItemAdapter(Context context, ArrayList<MyMap> list) {
		super(context, list, R.layout.high_select_list_item, R.id.showContent);
	}

	@Override
	protected String title(MyMap item) {
		return item.getValue();
	}

}
