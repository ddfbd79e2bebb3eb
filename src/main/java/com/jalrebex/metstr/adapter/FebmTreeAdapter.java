/*
 * Draws a flattened tree of TreeBean nodes. Each row is indented by the node's level, shows its
 * label, and shows an arrow for whether it has children and is expanded. A flag image appears when
 * the node has an id. The adapter only reads node state and never changes the list, so expanding
 * or collapsing a node needs the list updated and the adapter refreshed from outside.
 */
package com.jalrebex.metstr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

public class FebmTreeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TreeBean> list;
	
	public FebmTreeAdapter(Context context,ArrayList<TreeBean> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.size()==0) {
			return null;
		}
		ViewHolder holder=null;
		if (convertView==null) {
			convertView=LinearLayout.inflate(context, R.layout.febm_tree_list_item, null);
			holder=new ViewHolder();
			holder.showContent=(TextView) convertView.findViewById(R.id.showContent);
			holder.imageArrow=(ImageView) convertView.findViewById(R.id.imageArrow);
			holder.showEmpty=(TextView) convertView.findViewById(R.id.showEmpty);
			holder.imageFlag=(ImageView) convertView.findViewById(R.id.imageFlag);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
				
		if (holder!=null) {
			//set empty
			int level=list.get(position).getLevel();
			StringBuilder sb=new StringBuilder();
			// Six spaces per level make up the indent, so level 0 has none and level 2 has twelve.
			// A level of zero or less gives no indent.
			for (int i = 0; i < level; i++) {
				sb.append("      ");
			}
			holder.showEmpty.setText(sb.toString());
			
			//set content
			String content=list.get(position).getLabel();
			holder.showContent.setText(content);
			// When the text between the first "(" and the first ")" after it is numeric, everything
			// from that "(" to the end is colored orange. For example, "Cough (12)" colors "(12)".
			if (content.contains("(")&&content.indexOf(")",content.indexOf("("))>0) { //number in digit at last
				String numStr=content.substring(content.indexOf("(")+1,content.indexOf(")",content.indexOf("(")));
				if (StringUtils.isNumeric(numStr)) {
					// The span is built on the text just set, which equals content, so indexes
					// found in content line up with the builder.
					SpannableStringBuilder builder=new SpannableStringBuilder(holder.showContent.getText().toString());   
					ForegroundColorSpan orangeSpan=new ForegroundColorSpan(Color.parseColor("#FF4400"));
					builder.setSpan(orangeSpan, content.indexOf("("), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.showContent.setText(builder);
				}
			}
			
			//set arrow down or right
			holder.imageArrow.setBackgroundResource(R.drawable.tree_arrow_right);  //default
			holder.imageArrow.setVisibility(View.VISIBLE);
			if (list.get(position).isHaveChildren()&&!list.get(position).isExpanded()) { //arrow right
				holder.imageArrow.setBackgroundResource(R.drawable.tree_arrow_right);
				holder.imageArrow.setVisibility(View.VISIBLE);
			}
			if (list.get(position).isHaveChildren()&&list.get(position).isExpanded()) { //arrow down
				holder.imageArrow.setBackgroundResource(R.drawable.tree_arrow_down);
				holder.imageArrow.setVisibility(View.VISIBLE);
			}
			if (!list.get(position).isHaveChildren()) { //child
				// INVISIBLE rather than GONE keeps the arrow's space, so leaf labels stay aligned
				// with their parents.
				holder.imageArrow.setVisibility(View.INVISIBLE);
			}
			
			//set falg image
			if (StringUtils.isEmpty(list.get(position).getId())) {
				holder.imageFlag.setVisibility(View.GONE);
			}else {
				holder.imageFlag.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
		
	static class ViewHolder{
		TextView showContent;
		ImageView imageArrow; 
		TextView showEmpty;
		ImageView imageFlag;
	}
}
