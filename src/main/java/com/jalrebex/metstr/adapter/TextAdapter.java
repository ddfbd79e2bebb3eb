/*
 * Renders search result rows with a title, an optional translated title, a source line built from
 * author, book name and year, and an optional factor. The translated title appears only when the
 * row has one and isShowTranslate is true. The setter only stores the flag, so rows already drawn
 * keep their state until the list is redrawn. The author and year are cut down before they are
 * joined into the source line.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.TextBean;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.R;

import java.util.List;

public class TextAdapter extends BaseAdapter {
	
	private Context context;
	private List<TextBean> list;
	
	/**
	 * Defaults to false, so translated titles stay hidden until the flag is set.
	 */
	private boolean isShowTranslate;
	
	public TextAdapter(Context context, List<TextBean> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.size() == 0) {
			return null;
		}
		
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.text_list_item, null);
			holder.showTitle = (TextView) convertView.findViewById(R.id.showTitle);
			holder.showTitleCn = (TextView) convertView.findViewById(R.id.showTitleCn);
			holder.showMsg = (TextView) convertView.findViewById(R.id.showMsg);
			holder.showFactor = (TextView) convertView.findViewById(R.id.showFactor);
			holder.factorLinear = (LinearLayout) convertView.findViewById(R.id.factorLinear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			// Author and year are trimmed before cutting, so they must not be null.
			String tempAuthor = list.get(position).getAuthor().trim();
			String tempYear = list.get(position).getYear().trim();
			
			// Keeps only the text before the first comma, e.g. "A, B, C" gives "A". With no comma,
			// the whole value is kept.
			String author = tempAuthor.substring(0, tempAuthor.indexOf(',') >= 0 ? tempAuthor.indexOf(',') : tempAuthor.length());
			// Keeps at most the first four characters, for example "2015-06" gives "2015", while
			// "99" stays "99".
			String year = tempYear.substring(0, tempYear.length() > 3 ? 4 : tempYear.length());
			
			String bookName = list.get(position).getBookname();
			// Adds a closing period unless one is present; a null bookName is left as it is.
			if (bookName != null && !bookName.endsWith(".")) {
				bookName += ".";
			}
			
			holder.showTitle.setText(list.get(position).getTitle());
			
			String titleCn = list.get(position).getTitleCn();
			// An empty translated title is always hidden; otherwise the flag decides.
			if (StringUtils.isEmpty(titleCn)) {
				holder.showTitleCn.setVisibility(View.GONE);
			} else {
				if (isShowTranslate) {
					holder.showTitleCn.setVisibility(View.VISIBLE);
					holder.showTitleCn.setText(titleCn);
				} else {
					holder.showTitleCn.setVisibility(View.GONE);
				}
			}
			
			// The semicolon is added only after a non-empty author, for example "Li", "Nature" and
			// "2015" give "Li;Nature.2015", and an empty author gives "Nature.2015".
			if (!StringUtils.isEmpty(author)) {
				author += ";";
			}
			holder.showMsg.setText(author + bookName + year);
			
			
			String factor = list.get(position).getFactor();
			// The whole factor block is hidden when there is no factor, and shown again on
			// recycled rows that have one.
			if (StringUtils.isEmpty(factor)) {
				holder.factorLinear.setVisibility(View.GONE);
			} else {
				holder.factorLinear.setVisibility(View.VISIBLE);
				holder.showFactor.setText(list.get(position).getFactor());
			}
		}
		
		
		return convertView;
	}

	public void setIsShowTranslate(boolean isShowTranslate) {
		this.isShowTranslate = isShowTranslate;
	}
	
	public boolean getIsShowTranslate() {
		return isShowTranslate;
	}
	
	static class ViewHolder {
		TextView showTitle;
		TextView showTitleCn;
		TextView showMsg;
		TextView showFactor;
		LinearLayout factorLinear;
	}

}
