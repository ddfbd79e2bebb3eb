/*
 * Binds suggestion maps to two-line rows through TitleListAdapter, with the title taken from "en"
 * and the second line from "cn". The second line is shown even when it is empty, because hiding is
 * turned off.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;

import com.jalrebex.metstrhd.R;

import java.util.HashMap;
import java.util.Vector;

/**
 * 自动补全列表
 *
 * One row per suggestion map: its "en" word above its "cn" word. The caller refills the same
 * Vector and calls notifyDataSetChanged.
 */
public class AutoCompleteAdapter extends TitleListAdapter<HashMap<String, String>> {

	public AutoCompleteAdapter(Context context, Vector<HashMap<String, String>> list) {
		super(context, list, R.layout.autocomplete_list_item, R.id.showEn, R.id.showCn, false);
	}

	@Override
	protected String title(HashMap<String, String> item) {
		// A map without "en" gives null, which leaves the title blank.
		return item.get("en");
	}

	@Override
	protected String subtitle(HashMap<String, String> item) {
		return item.get("cn");
	}

}
