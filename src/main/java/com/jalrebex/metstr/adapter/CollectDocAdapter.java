/*
 * Lists saved documents with a title, save time, category label, citation line and check image for
 * a multi-select mode. Selection lives on the CollectDoc items: getView only draws it from
 * isSelected. setCheckVisible shows or hides the check images for every row. When hiding them, it
 * also clears every item's selection, then redraws the list.
 */
package com.jalrebex.metstr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.CollectDoc;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

public class CollectDocAdapter extends BaseAdapter {
	private Context context;	
	private ArrayList<CollectDoc> list;	
	private boolean isShowCheck;  //默认不显示  
	
	public CollectDocAdapter(Context context,ArrayList<CollectDoc> list) {
		super();
		this.context = context;
		this.list = list;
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
			convertView=LinearLayout.inflate(context, R.layout.collect_doc_item, null);
			holder=new ViewHolder();
			holder.checkImage=(ImageView) convertView.findViewById(R.id.checkImage);
			holder.showTitle=(TextView) convertView.findViewById(R.id.showTitle);
			holder.showMsg=(TextView) convertView.findViewById(R.id.showMsg);
			holder.showCollectTime=(TextView) convertView.findViewById(R.id.showCollectTime);
			holder.showCategory=(TextView) convertView.findViewById(R.id.showCategory);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		if (holder!=null) {
			// Any exception while binding is logged and swallowed. A bad record then leaves a
			// partly bound row, still holding whatever a recycled view showed before, instead of
			// stopping the list.
			try {
				holder.showTitle.setText(list.get(position).getTitle());
				holder.showCollectTime.setText(list.get(position).getCollectTime());
				if (isShowCheck) {
					holder.checkImage.setVisibility(View.VISIBLE);
				}else {
					holder.checkImage.setVisibility(View.GONE);
				}
				// The check image is chosen even while hidden, so it is already correct when the
				// check mode is turned on.
				if (list.get(position).isSelected()) {
					holder.checkImage.setImageResource(R.drawable.check_focused);
				}else {
					holder.checkImage.setImageResource(R.drawable.check_normal);
				}
				String category=list.get(position).getCategory();
				// Category letters B, C and D map to labels without regard to case. An empty or
				// other category gives a blank label.
				if (StringUtils.isEmpty(category)) {
					holder.showCategory.setText("");
				}else {
					if (category.equalsIgnoreCase("B")) {
						holder.showCategory.setText("FMRS");
					}else if (category.equalsIgnoreCase("C")) {
						holder.showCategory.setText("FEBM");
					}else if (category.equalsIgnoreCase("D")) {
						holder.showCategory.setText("CTEBM");
					}else {
						holder.showCategory.setText("");
					}
				}
								
				String author=list.get(position).getAuthor();
				String year=list.get(position).getYear();
				String bookName=list.get(position).getBookname();
				
				if (!StringUtils.isEmpty(author)) {
					// Keeps only the first author before ";" and then appends ";", so "Wang L;Li
					// M" becomes "Wang L;". A string made only of semicolons splits into an empty
					// array, so it is kept as it is.
					if (author.split(";").length>0) {
						author=author.split(";")[0];
					}
					author=author+";";
				}
				if (!StringUtils.isEmpty(year)) {
					// The year is cut to at most four characters, as in the other adapters.
					year=year.substring(0, (year.length()>3?4:year.length()));
				}
				if (!StringUtils.isEmpty(bookName)) {
					bookName=bookName+".";
				}		
				// The message is hidden only when all three parts are empty. Otherwise it reads
				// author;bookName.year, for example "Wang L;Chin J Med.2016".
				if (StringUtils.isEmpty(author)&&StringUtils.isEmpty(bookName)&&StringUtils.isEmpty(year)) {
					holder.showMsg.setVisibility(View.GONE);
				}else {
					holder.showMsg.setVisibility(View.VISIBLE);
					holder.showMsg.setText(author+bookName+year);
				}
			} catch (Exception e) {
				Debugs.debug("CollectDocAdapter.....err.."+e.toString());
			}
		}
		
		return convertView;
	}
		
	static class ViewHolder{
		ImageView checkImage;
		TextView showTitle;
		TextView showMsg;
		TextView showCollectTime;
		TextView showCategory;
	}
	
	/**
	 * Switching the check mode off deselects every item, so a later switch back on starts with
	 * nothing checked. notifyDataSetChanged rebinds all visible rows with the new state.
	 */
	public void setCheckVisible(boolean isShowCheck) {
		this.isShowCheck=isShowCheck;
		if (!isShowCheck) {  //clear selected tag
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}
		}
		notifyDataSetChanged();
	}
	
	public boolean isShowCheck() {
		return isShowCheck;
	}
}
