/*
 * Lists subject-heading results through TitleListAdapter, with the English word on top and the
 * Chinese word below. The Chinese line stays visible even when empty, because hiding is off.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;

import com.jalrebex.metstr.bean.ThemeBean;
import com.jalrebex.metstrhd.R;

import java.util.List;

/**
 * 主题词结果
 *
 * One row per ThemeBean: the English term above its Chinese term.
 */
public class ThemeAdapter extends TitleListAdapter<ThemeBean> {

	public ThemeAdapter(Context context, List<ThemeBean> list) {
		super(context, list, R.layout.theme_list_item, R.id.showEn, R.id.showCn, false);
	}

	@Override
	protected String title(ThemeBean item) {
		return item.getWordEn();
	}

	@Override
	protected String subtitle(ThemeBean item) {
		return item.getWordCn();
	}

}
