/*
 * Lists saved search strategies, one StrategyBean per row, showing its search number after a "#",
 * its keyword text and its total count. The adapter keeps no state beyond the list it is given,
 * and recycled rows get all three texts set again on each bind. The row count follows the list
 * size.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.StrategyBean;
import com.jalrebex.metstrhd.R;

import java.util.List;

public class StategyAdapter extends BaseAdapter {

	private Context context;
	private List<StrategyBean> list;
	
	public StategyAdapter(Context context, List<StrategyBean> list) {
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
		// An empty list yields no row view.
		if (list.size() == 0) {
			return null;
		}
		
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and kept in the tag for reuse.
		if (convertView == null) {
			convertView = LinearLayout.inflate(context, R.layout.strategy_list_item, null);
			holder = new ViewHolder();
			holder.showNo = (TextView) convertView.findViewById(R.id.showNo);
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			holder.showNum = (TextView) convertView.findViewById(R.id.showNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			// getkWord must not return null, since contains is called on the value directly.
			String kWord = list.get(position).getkWord();
			// The total count is shown exactly as the bean returns it.
			String num = list.get(position).getTotalNum();
			
			// "&nbsp;" entities become plain spaces, e.g. "a&nbsp;b" shows as "a b".
			if (kWord.contains("&nbsp;")) {
				kWord = kWord.replace("&nbsp;", " ");
			}
			
			// A search number of 3 shows as "#3".
			holder.showNo.setText("#" + list.get(position).getSearchNo());
			holder.showContent.setText(kWord);
			holder.showNum.setText(num);
		}
		
		
		return convertView;
	}

	static class ViewHolder {
		TextView showNo;
		TextView showContent;
		TextView showNum;
	}
}
