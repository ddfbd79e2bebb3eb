/*
 * Wraps a string array with Arrays.asList, a fixed-size list backed by that same array. Each row
 * shows the string itself, and later writes into the array show after a refresh.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;

import com.jalrebex.metstrhd.R;

import java.util.Arrays;

/**
 * 下拉选择列表
 *
 * One row per string. Clicks are handled by the caller's ListView, whose positions index the
 * same array.
 */
public class SelectAdapter extends TitleListAdapter<String> {

	public SelectAdapter(Context context, String[] data) {
		super(context, Arrays.asList(data), R.layout.select_list_item, R.id.showContent);
	}

	@Override
	protected String title(String item) {
		return item;
	}

}
