/*
 * Lists clinical-question beans through TitleListAdapter, with the English title on top and the
 * Chinese title underneath. The second line is hidden when the Chinese title is null or empty.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;

import com.jalrebex.metstr.bean.CtebmBean;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/**
 * 临床问题列表
 *
 * One row per CtebmBean of a result tab: the English question, with the Chinese one below it
 * when there is one. Result beans carry only id and titles, so year and level are not read.
 */
public class CtebmAdapter extends TitleListAdapter<CtebmBean> {

	public CtebmAdapter(Context context, ArrayList<CtebmBean> list) {
		// true hides the Chinese line whenever it is null or empty.
		super(context, list, R.layout.ctebm_list_item, R.id.showEn, R.id.showCn, true);
	}

	@Override
	protected String title(CtebmBean item) {
		return item.getEnTitle();
	}

	@Override
	protected String subtitle(CtebmBean item) {
		return item.getCnTitle();
	}

}
