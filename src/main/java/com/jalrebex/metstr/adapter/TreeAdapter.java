/*
 * Draws a flat list of TreeBean nodes as an indented tree, with each level adding six spaces of
 * padding text in front of the label. The arrow points right for a collapsed parent and down for
 * an expanded one, and is invisible for a node without children. A flag image appears only when
 * the node has a non-empty id. Rows follow the list order as given; the adapter only reflects each
 * node's expanded and children flags.
 */
package com.jalrebex.metstr.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.bean.TreeBean;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/**
 * 主题树
 *
 */
public class TreeAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<TreeBean> list;
	
	public TreeAdapter(Context context, ArrayList<TreeBean> list) {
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
		if (convertView == null) {
			// Inflates once and keeps the four child views in the tag for reuse.
			convertView = LinearLayout.inflate(context, R.layout.tree_list_item, null);
			holder = new ViewHolder();
			holder.showContent = (TextView) convertView.findViewById(R.id.showContent);
			holder.imageArrow = (ImageView) convertView.findViewById(R.id.imageArrow);
			holder.showEmpty = (TextView) convertView.findViewById(R.id.showEmpty);
			holder.imageFlag = (ImageView) convertView.findViewById(R.id.imageFlag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			// A node at level 2 gets 12 spaces of indent; level 0 gets none.
			int level = list.get(position).getLevel();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < level; i++) {
				sb.append("      ");
			}
			
			holder.showEmpty.setText(sb.toString());
			holder.showContent.setText(list.get(position).getLabel());
			// The arrow is reset to a visible right arrow first, so a recycled row never keeps the
			// previous node's arrow.
			holder.imageArrow.setBackgroundResource(R.drawable.tree_arrow_right);
			holder.imageArrow.setVisibility(View.VISIBLE);
			
			if (list.get(position).isHaveChildren() && !list.get(position).isExpanded()) {
				holder.imageArrow.setBackgroundResource(R.drawable.tree_arrow_right);
				holder.imageArrow.setVisibility(View.VISIBLE);
			}
			
			// Only an expanded parent gets the down arrow.
			if (list.get(position).isHaveChildren() && list.get(position).isExpanded()) {
				holder.imageArrow.setBackgroundResource(R.drawable.tree_arrow_down);
				holder.imageArrow.setVisibility(View.VISIBLE);
			}
			
			// A leaf hides its arrow with INVISIBLE, so labels keep the same indent as parents at
			// that level.
			if (!list.get(position).isHaveChildren()) {
				holder.imageArrow.setVisibility(View.INVISIBLE);
			}
			
			// The flag image shows only for nodes with a non-empty id.
			if (StringUtils.isEmpty(list.get(position).getId())) {
				holder.imageFlag.setVisibility(View.GONE);
			} else {
				holder.imageFlag.setVisibility(View.VISIBLE);
			}
		}
		
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView showContent;
		ImageView imageArrow;
		TextView showEmpty;
		
		ImageView imageFlag;
	}

}
