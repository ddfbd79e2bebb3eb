/*
 * Renders advanced search rows, each a HighBean with a logic operator, a search field and a search
 * word, and lets the user edit them in place. Tapping the operator opens an AND/OR/NOT drop-down,
 * and tapping the field opens a dialog of searchItemData entries. Tapping the word starts
 * AutoCompleteActivity for a result. selectedPosition links a tap to the later choice: the tap
 * records the row, and the item click writes into that row, notifies and dismisses. Pop-ups are
 * built in the constructor by casting the context to Activity.
 */
package com.jalrebex.metstr.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrebex.metstr.bean.HighBean;
import com.jalrebex.metstr.bean.MyMap;
import com.jalrebex.metstr.fmrs.AutoCompleteActivity;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.List;

/** 
 * Classname: 高级检索主体的适配器
 */
public class HighSearchAdapter extends BaseAdapter {
	private List<HighBean> list;
	private Context context;
	/**
	 * Order matters because a click on index i stores i as the logic code: 0 is AND, 1 is OR and 2
	 * is NOT. getView maps these back to text.
	 */
	private String[] popData= {"AND","OR","NOT"};
	/**
	 * The row whose operator or field chooser was opened last. Every pick handler writes into this
	 * row.
	 */
	private int selectedPosition; //点击的item
	private SelectAdapter selectAdapter; //下拉列表的adapter
	private PopupWindow selectPop;
	private ArrayList<MyMap> searchItemData;
	/**
	 * Replaced by a fresh adapter each time the field dialog is built.
	 */
	private HighSearchItemAdapter searchItemAdapter;
	private PopupWindow searchItemPop; //检索项的下拉列表
	private View selectView;
	private View searchItemView;
	AutoCompleteTextView tempAutoTv; //输入搜索词的控件
	public HighSearchAdapter(Context context, List<HighBean> list, ArrayList<MyMap> searchItemData){
		this.context = context;
		this.list = list;
		this.searchItemData = searchItemData;
		// Both builders read context, list and searchItemData, so they must run after those fields
		// are assigned.
		initSelectTypePop();
		initSelectSearchItem();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(list.size()==0) return null;
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(context, R.layout.high_search_list_item1, null);
			holder.logicLinear = (LinearLayout) convertView.findViewById(R.id.logicLinear);
			holder.showLogic = (TextView) convertView.findViewById(R.id.showLogic);
			holder.itemLinear = (LinearLayout) convertView.findViewById(R.id.itemLinear);
			holder.showSearchItem = (TextView) convertView.findViewById(R.id.showSearchItem);
			holder.inputSearchWord = (TextView) convertView.findViewById(R.id.inputSearchWord);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(holder != null){ 
			// The first row's operator is hidden. INVISIBLE keeps its space, unlike GONE.
			if(position==0){
				holder.logicLinear.setVisibility(View.INVISIBLE);
			}else{
				holder.logicLinear.setVisibility(View.VISIBLE);
			}
			String logicStr;
			// Only 0 and 2 have their own labels. Code 1 and any other value show "OR".
			if(list.get(position).getLogic()==0){
				logicStr="AND";
			}else if(list.get(position).getLogic()==2){
				logicStr="NOT";
			}else{
				logicStr="OR";
			}
			holder.showLogic.setText(logicStr);
			holder.showSearchItem.setText(list.get(position).getSearchItem().getValue());
			holder.inputSearchWord.setText(list.get(position).getSearchWord());
			holder.logicLinear.setTag("logic"+position);
			holder.logicLinear.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					// The pop-up's item click fires later, after this assignment, so it writes to
					// this row.
					selectPop.showAsDropDown(v);
					selectedPosition = position;
				}
			});
			holder.itemLinear.setTag("item"+position);
			holder.itemLinear.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					// A new dialog is built on every tap. As with the operator, the row is
					// recorded before any pick can happen.
					createItemDialog(context).show();
					selectedPosition = position;
				}
			});
			holder.inputSearchWord.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// AutoCompleteActivity receives this row's position and the tag "high".
					// Request code 0 sends the result to the hosting activity's onActivityResult,
					// not to this adapter.
					Intent intent = new Intent(context, AutoCompleteActivity.class); 
					intent.putExtra("position", position);
					intent.putExtra("intent", "high");
					((Activity)context).startActivityForResult(intent, 0);
					((Activity)context).overridePendingTransition(R.anim.autocomplete_in,R.anim.autocomplete_out);
				}
			});
		}
		return convertView;
	}
	
	static class ViewHolder{
		LinearLayout logicLinear,itemLinear;
		TextView showLogic,showSearchItem,inputSearchWord;
	}
	
	/**
	 * The operator drop-down is 130 dp wide with wrapped height. The last constructor argument
	 * makes it focusable, and outside touches are not passed through.
	 */
	private void initSelectTypePop(){
		selectView = ((Activity)context).getLayoutInflater().inflate(R.layout.slelect_type_pop, null);
		ListView contentLv = (ListView)selectView.findViewById(R.id.selectLv);
		selectAdapter = new SelectAdapter(context, popData);
		contentLv.setAdapter(selectAdapter);
		selectPop = new PopupWindow(selectView, Tool.dp2px(context, 130), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.select_pop_bg));
		selectPop.setOutsideTouchable(false);
		selectPop.setTouchable(true);
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {	
				// The clicked index into popData becomes the row's logic code, then the list
				// redraws and the pop-up closes.
				list.get(selectedPosition).setLogic(position);
				notifyDataSetChanged();
				selectPop.dismiss(); 
			}
		});
	}
	
	/**
	 * Builds a second drop-down for picking the search field from the same layout. Its width is
	 * 300 raw pixels rather than dp.
	 */
	private void initSelectSearchItem(){
		searchItemView = ((Activity)context).getLayoutInflater().inflate(R.layout.slelect_type_pop, null);
		ListView contentLv = (ListView)searchItemView.findViewById(R.id.selectLv);
		searchItemAdapter = new HighSearchItemAdapter(context, searchItemData);
		contentLv.setAdapter(searchItemAdapter);
		searchItemPop = new PopupWindow(searchItemView, 300, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		searchItemPop.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.select_pop_bg));
		searchItemPop.setOutsideTouchable(false);
		searchItemPop.setTouchable(true);
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {	
				// Stores the picked searchItemData entry itself in the selected row, not a copy.
				list.get(selectedPosition).setSearchItem(searchItemData.get(position)); 
				notifyDataSetChanged();
				searchItemPop.dismiss(); 
			}
		});
	}
	
	/**
	 * Uses its own HighSearchItemAdapter over searchItemData. Cancel and an outside tap only
	 * dismiss. A pick writes the entry into the row at selectedPosition, redraws and dismisses.
	 */
	private Dialog createItemDialog(Context context){
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		View contentView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_dialog, null);
		ListView listView = (ListView)contentView.findViewById(R.id.listView);
		Button cancelBtn = (Button)contentView.findViewById(R.id.cancel_btn);
		searchItemAdapter = new HighSearchItemAdapter(context, searchItemData); 
		listView.setAdapter(searchItemAdapter);
		cancelBtn.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {	
				list.get(selectedPosition).setSearchItem(searchItemData.get(position)); 
				notifyDataSetChanged();
				dialog.dismiss(); 
			}
		});
		dialog.setContentView(contentView);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
