/*
 * Binds a list of TextBean records to rows that show a title, an optional translated title, an
 * author/journal/year line and a row of star images for evidence strength. getView reuses inflated
 * rows through a ViewHolder kept in the view tag, and clears the star row on every bind before
 * refilling it. The translated title follows the flag stored by setIsShowTranslate, which is read
 * only inside getView.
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

import com.jalrebex.metstr.bean.TextBean;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.R;

import java.util.List;

public class ClinicalAdapter extends BaseAdapter {
	private Context context;
	private List<TextBean> list;
	private boolean isShowTranslate;
	
	public ClinicalAdapter(Context context, List<TextBean> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (list.size()==0) {
			return null;
		}
		ViewHolder holder=null;
		if (convertView==null) {
			convertView=LinearLayout.inflate(context, R.layout.clinical_list_item, null);
			holder=new ViewHolder();
			holder.showTitle=(TextView) convertView.findViewById(R.id.showTitle);
			holder.showTitleCn=(TextView) convertView.findViewById(R.id.showTitleCn);
			holder.showMsg=(TextView) convertView.findViewById(R.id.showMsg);
			holder.factorLinear=(LinearLayout) convertView.findViewById(R.id.factorLinear);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		if (holder!=null) {
			String tempAuthor=list.get(position).getAuthor().trim();
			String tempYear=list.get(position).getYear().trim();
			int indexComma=tempAuthor.indexOf(',');
			// The author is the text before the first comma, so "Smith J, Lee K" gives "Smith J".
			// With no comma the end index is 0, so the author is empty and the line starts with
			// the journal name.
			String author=tempAuthor.substring(0, (indexComma>=0?tempAuthor.indexOf(','):0));
			// Keeps at most four characters of the year, so "2015-03" becomes "2015" and "99"
			// stays "99".
			String year=tempYear.substring(0, (tempYear.length()>3?4:tempYear.length()));
			
			holder.showTitle.setText(list.get(position).getTitle());
			String titleCn=list.get(position).getTitleCn();
			if (StringUtils.isEmpty(titleCn)) {
				holder.showTitleCn.setVisibility(View.GONE);
			}else {
				if (isShowTranslate) {
					holder.showTitleCn.setVisibility(View.VISIBLE);
					holder.showTitleCn.setText(titleCn);
				}else {
					holder.showTitleCn.setVisibility(View.GONE);
				}
			}
			
			if (!StringUtils.isEmpty(author)) {
				author=author+";";
			}
			holder.showMsg.setText(author+list.get(position).getBookname()+"."+year);
			// A recycled row still holds the previous item's stars, so they must be removed before
			// new ones are added.
			holder.factorLinear.removeAllViews();
					
			//evidence strength
			String es=list.get(position).getEvidenceStrength();
			if (!StringUtils.isEmpty(es)) {
				// The strength must be integer text; a non-numeric value makes parseInt throw, and
				// getView does not catch it.
				int esInt=Integer.parseInt(es);
				// On a 0 to 14 scale this draws seven stars: esInt/2 lit, one half star if odd,
				// then (14-esInt)/2 dark. For 7 that is 3 lit, 1 half and 3 dark; for 8 it is 4
				// lit and 3 dark.
				for (int i = 0; i < esInt/2; i++) {
					holder.factorLinear.addView(createStar(context,R.drawable.light_star));
				}
				if (esInt%2==1) {  //half number
					holder.factorLinear.addView(createStar(context, R.drawable.half_star));
				}
				for (int i = 0; i < (14-esInt)/2; i++) {
					holder.factorLinear.addView(createStar(context,R.drawable.dark_star));
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Builds one 12dp square star with a 3dp left gap, using the drawable as its background; it is
	 * disabled so it does not react to touches.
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
		TextView showTitle;
		TextView showTitleCn;
		TextView showMsg;
		LinearLayout factorLinear;
	}
	
	/**
	 * Only stores the flag; rows already on screen change only when getView runs again, for
	 * example after notifyDataSetChanged.
	 */
	public void setIsShowTranslate(boolean isShowTranslate) {
		this.isShowTranslate=isShowTranslate;
	}
	
	public boolean getIsShowTranslate() {
		return isShowTranslate;
	}
}
