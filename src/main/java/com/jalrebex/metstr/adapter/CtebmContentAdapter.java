/*
 * Binds CtebmBean records to rows with an English title, an optional Chinese title, a journal.year
 * line and a five-star level display. The level letters A to E, in any case, give five down to one
 * lit star, padded with dark stars to five. Visibility of the Chinese title follows the flag
 * stored by showCn and takes effect the next time getView runs.
 */
package com.jalrebex.metstr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.jalrebex.metstr.bean.CtebmBean;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.R;

import java.util.List;

public class CtebmContentAdapter extends BaseAdapter {
	private Context context;
	private List<CtebmBean>  list;
	private boolean isShowCn;
	
	public CtebmContentAdapter(Context context, List<CtebmBean> list) {
		this.context=context;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.size()==0) {
			return null;
		}
		ViewHolder holder=null;
		if (convertView==null) {
			convertView=LinearLayout.inflate(context, R.layout.ctebm_content_list_item, null);
			holder=new ViewHolder();
			holder.showEnContent=(TextView) convertView.findViewById(R.id.showEnContent);
			holder.showCnContent=(TextView) convertView.findViewById(R.id.showCnContent);
			holder.showMsg=(TextView) convertView.findViewById(R.id.showMsg);
			holder.levelLinear=(LinearLayout) convertView.findViewById(R.id.levelLinear);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		if (holder!=null) {
			// The year is trimmed and cut to at most four characters, so " 2016-05" becomes
			// "2016". A null year would throw here.
			String tempYear=list.get(position).getYear().trim();
			String year=tempYear.substring(0,(tempYear.length()>3?4:tempYear.length()));
			String level=list.get(position).getLevel();
			
			if (isShowCn) {
				holder.showCnContent.setVisibility(View.VISIBLE);
			}else {
				holder.showCnContent.setVisibility(View.GONE);
			}
			holder.showEnContent.setText(list.get(position).getEnTitle());
			// The Chinese text is set even while hidden, so the row is already correct when the
			// flag turns it on.
			holder.showCnContent.setText(list.get(position).getCnTitle());
			holder.showMsg.setText(list.get(position).getJournalName()+"."+year);
			// Clears the stars left on a recycled row. An empty level, or any letter other than A
			// to E, leaves the row with no stars at all.
			holder.levelLinear.removeAllViews();
					
			if (!StringUtils.isEmpty(level)) {
				// Each branch adds stars up to five in total; for example "c" gives three lit
				// stars followed by two dark ones.
				if (level.equalsIgnoreCase("A")) {
					for (int i = 0; i < 5; i++) {
						holder.levelLinear.addView(createStar(context,R.drawable.light_star));
					}
				}else if (level.equalsIgnoreCase("B")) {
					for (int i = 0; i < 4; i++) {
						holder.levelLinear.addView(createStar(context,R.drawable.light_star));
					}
					holder.levelLinear.addView(createStar(context,R.drawable.dark_star));
				}else if (level.equalsIgnoreCase("C")) {
					for (int i = 0; i < 3; i++) {
						holder.levelLinear.addView(createStar(context,R.drawable.light_star));
					}
					for (int i = 0; i < 2; i++) {
						holder.levelLinear.addView(createStar(context,R.drawable.dark_star));
					}
				}else if (level.equalsIgnoreCase("D")) {
					for (int i = 0; i < 2; i++) {
						holder.levelLinear.addView(createStar(context,R.drawable.light_star));
					}
					for (int i = 0; i < 3; i++) {
						holder.levelLinear.addView(createStar(context,R.drawable.dark_star));
					}
				}else if (level.equalsIgnoreCase("E")) {
					for (int i = 0; i < 1; i++) {
						holder.levelLinear.addView(createStar(context,R.drawable.light_star));
					}
					for (int i = 0; i < 4; i++) {
						holder.levelLinear.addView(createStar(context,R.drawable.dark_star));
					}
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Uses the same star geometry as ClinicalAdapter: a 12dp square with a 3dp left margin,
	 * disabled so it does not take touches.
	 */
	private View createStar(Context context, int imageId) {
		View star=new View(context);
		star.setBackgroundResource(imageId);
		LayoutParams params=new LayoutParams(Tool.dp2px(context, 12), Tool.dp2px(context, 12));
		params.leftMargin=Tool.dp2px(context, 3);
		star.setLayoutParams(params);
		star.setEnabled(false);
		return star;
	}
		
	static class ViewHolder{
		TextView showEnContent;
		TextView showCnContent;
		TextView showMsg;
		LinearLayout levelLinear;
	}
	
	/**
	 * Only stores the flag; visible rows pick it up when they are bound again.
	 */
	public void showCn(boolean isShowCn) {
		this.isShowCn=isShowCn;
	}
}
