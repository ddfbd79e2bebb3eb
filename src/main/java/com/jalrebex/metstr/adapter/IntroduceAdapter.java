/*
 * Lists feature-introduction maps as one-line rows showing their "title", through TitleListAdapter
 * and the same row layout as the search-item list. A map without that key leaves its row blank.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;

import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能介绍
 *
 * One row per map showing its "title". The callers open the map's "url" themselves on a click.
 */
public class IntroduceAdapter extends TitleListAdapter<HashMap<String, String>> {

	public IntroduceAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		super(context, list, R.layout.high_select_list_item, R.id.showContent);
	}

	@Override
	protected String title(HashMap<String, String> item) {
		return item.get("title");
	}

}
