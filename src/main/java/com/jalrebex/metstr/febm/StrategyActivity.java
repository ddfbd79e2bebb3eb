/*
 * Lists past searches page by page and lets the user combine them into one search expression.
 * Paging follows the same pattern as the cluster list: a background thread fetches a page and
 * posts its size and rows to a main-thread Handler, and that Handler updates the ListView tag the
 * scroll listener reads. The StateLayout is set to numbered states depending on the network check
 * and the load outcome. Tapping a row opens a dialog that joins "#" plus that search's number onto
 * the showStrategy text, using the operator chosen in the dialog's radio group and stored in the
 * shared insertLogic field. The confirm button then puts the built expression into the IntentData
 * parameter map and into intent extras and opens the clinical search result screen.
 */
package com.jalrebex.metstr.febm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.StategyAdapter;
import com.jalrebex.metstr.bean.StrategyBean;
import com.jalrebex.metstr.bean.StrategyList;
import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UIHelper;
import com.jalrebex.metstr.ui.NewToast;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrategyActivity extends Activity implements OnClickListener{
	private ListView listView;
	private TextView showStrategy,lv_foot_more,showTitle;
	private LinearLayout backLinear;
	private View lv_footer;
	private Handler lvHandler;
	private StategyAdapter adapter;
	private ProgressBar lv_foot_progress;
	private List<StrategyBean> lvData = new ArrayList<StrategyBean>();
	/**
	 * Worked like the cluster screen: with a page size of 20 and 40 rows loaded, the next request
	 * asks for page 3.
	 */
	private int allSum = 0;//当前已加载总数,用于计算下一页页码
	private Button clearBtn,confirmBtn;
	/**
	 * The value persists between dialogs and stays empty until a radio button is chosen, so an
	 * insert without a choice leaves two spaces where the operator goes.
	 */
	private String insertLogic = "";//检索式插入条件
	private StateLayout stateLayout;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy);
		MyApplication.getInstance().addActivity(this);//将当前Activity加入应用的Activity列表
		
		initView();//初始化界面
		
		// Without a network no request is made, so the list stays empty and only the state layout
		// changes.
		if(NetworkUtils.isNetworkConnected(this)){
			if (lvData.isEmpty()){
				stateLayout.setStateType(2);
				loadData(1,lvHandler, UIHelper.ACTION_INIT);
			}
		}else{
			stateLayout.setStateType(1);
		}
	}
	

	private void initView(){
		backLinear = (LinearLayout)findViewById(R.id.backLinear);
		showTitle = (TextView)findViewById(R.id.showTitle);
		showStrategy = (TextView)findViewById(R.id.showStrategy);
		clearBtn = (Button)findViewById(R.id.clearBtn);
		confirmBtn = (Button)findViewById(R.id.confirmBtn);
		listView = (ListView)findViewById(R.id.listview);
		stateLayout = (StateLayout)findViewById(R.id.state_layout);
		
		adapter = new StategyAdapter(StrategyActivity.this, lvData);
		// 初始化foot和数据处理器
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(lv_footer);
		listView.setAdapter(adapter);
		//获取listView对应的handler，从而执行线程对listView的各种操作
		lvHandler = this.getLvHandler(listView, adapter, lv_foot_more, lv_foot_progress, UIHelper.PAGE_SIZE,stateLayout);
		
		//单击该项弹出插入检索策略的对话框
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (view == lv_footer) {
					// 点击底部时不做处理
				}else {
					// The footer is the only view after the rows and there is no header, so any
					// other position indexes lvData directly.
					insertDialog("#"+lvData.get(pos).getSearchNo()).show();
				}
			}
		});
		// 滚动到底部时加载下一页
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(lvData.isEmpty()) return;
				boolean scrollEnd = false;
				try {
					if(view.getPositionForView(lv_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					
				}
				//获得当前listivew的状态，不为可加载状态时，不作处理
				int lvDataState = StringUtils.toInt(listView.getTag());
				int pageIndex = allSum / UIHelper.PAGE_SIZE + 1;
				// A page is requested only when the footer is the last visible item and the tag
				// says more data may exist; setting LOADING at once blocks duplicate requests.
				if(scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					listView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lv_foot_more.setText(R.string.load_ing);
					lv_foot_progress.setVisibility(View.VISIBLE);
					
					loadData(pageIndex, lvHandler, UIHelper.ACTION_SCROLL);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		showTitle.setText("检索历史");
		
		backLinear.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}
	
	@SuppressWarnings("unchecked")
	private Handler getLvHandler(final ListView lv,
			final BaseAdapter adapter,
			final TextView more,
			final ProgressBar progress,
			final int pageSize,
			final StateLayout state){
		return new Handler(){
			public void handleMessage(Message msg){
				
				if(msg.what >= 0){
					StrategyActivity.this.handleLvData(msg);
					// A short page marks the list full, and an exactly full page allows another
					// request.
					if(msg.what < pageSize){
						lv.setTag(UIHelper.LISTVIEW_DATA_FULL);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what == pageSize){
						lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					// After a failure the tag goes back to MORE and allSum is unchanged, so
					// scrolling to the end again retries the same page.
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				// The order matters: state 4 is set for every message, and an empty adapter then
				// replaces it with state 3.
				state.setStateType(4);
				if(adapter.getCount()==0){
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
					state.setStateType(3);
				}
				progress.setVisibility(ProgressBar.GONE);
				if (msg.arg1 == UIHelper.ACTION_REFRESH){
					lv.setSelection(0);//当前是刷新动作时，则选中第一条记录
				}
			}
		};
	}
	@SuppressWarnings("unchecked")
	private void handleLvData(Message msg){
		switch(msg.arg1){
		case UIHelper.ACTION_INIT:
		case UIHelper.ACTION_REFRESH:
			ArrayList<StrategyBean> tempNewslist = (ArrayList<StrategyBean>)msg.obj;
			// An initial load or refresh replaces the rows, so the running total restarts at this
			// page's size.
			allSum = msg.what;

			lvData.clear();//先清除原有数据
			lvData.addAll(tempNewslist);
			if(msg.arg1 == UIHelper.ACTION_INIT && msg.arg2 > 0){
				NewToast.makeText(this,getString(R.string.new_toast_message, msg.arg2), false).show();
			}
			break;
		case UIHelper.ACTION_SCROLL:
			ArrayList<StrategyBean> tempNewslist1 = (ArrayList<StrategyBean>)msg.obj;
			allSum += msg.what;
			lvData.addAll(tempNewslist1);
			break;
		}
	}

	private void loadData(final int pageIndex,final Handler handler, final int action) {
		
		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					HashMap<String, String> paramMap = new HashMap<String, String>();
					// This request names its page size PageSize, while the cluster request uses
					// iCount.
					paramMap.put("GoName", "list");
					paramMap.put("PageNo", pageIndex+"");
					paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					
					StrategyList list = Parse.parseStrategyList(StrategyActivity.this,ConstVar.FEBM_STRATEGY,paramMap);
					// Only the inner list is posted, and its size is what the handler compares
					// with the page size.
					msg.what = list.getStrategyList().size();
					msg.obj = list.getStrategyList();

				}catch(Exception e){
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	//插入检索策略界面的对话框
	private Dialog insertDialog(final String content){
		// A new dialog is built on each tap, and each one captures the tapped row's content.
		final Dialog dialog = new Dialog(StrategyActivity.this, R.style.MyDialogStyle1);
		View view = getLayoutInflater().inflate(R.layout.febm_insert_dialog, null);
		RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
		final TextView showContent = (TextView)view.findViewById(R.id.showContent);
		showContent.setText(content);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The choice is stored in the activity field, not in the dialog, so it carries
				// over to later dialogs.
				switch(checkedId){
				case R.id.andRB://AND 
					insertLogic = "AND";
					break;
				case R.id.orRB://OR
					insertLogic = "OR";
					break;
				case R.id.notRB://NOT
					insertLogic = "NOT";
					break;
				}
			}
		});
		
		Button cancelBtn = (Button)view.findViewById(R.id.cancel_btn);
		Button certainBtn = (Button)view.findViewById(R.id.confirm_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		certainBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//当showStrategy中没有任何检索策略时,显示当前策略内容,否则执行下面的语句
				if (StringUtils.isEmpty(showStrategy.getText().toString().trim())){
					showStrategy.setText(content);
				//当含有AND/OR/NOT 时,加上();否则加上逻辑操作符执行字符串拼接
				}else if(!showStrategy.getText().toString().contains("AND")
						&&!showStrategy.getText().toString().contains("OR")
						&&!showStrategy.getText().toString().contains("NOT")){
					showStrategy.setText(showStrategy.getText()
							.toString()+" "+insertLogic+" "+content);
				}else{
					showStrategy.setText("("+showStrategy.getText()
							.toString()+") "+insertLogic+" "+content);
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Touching outside the dialog closes it without inserting anything.
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLinear:
			finish();
			break;
		case R.id.confirmBtn://检索
			String content = showStrategy.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(this, "尚未选择相关策略", Toast.LENGTH_SHORT).show();
			}else {
				// The singleton's map is cleared first, so only these two entries are in it when
				// the result screen starts.
				IntentData.getInstance().getParamMap().clear();
				IntentData.getInstance().getParamMap().put("GoName", "top_hist");
				IntentData.getInstance().getParamMap().put("cexp", content);
				Intent intent = new Intent(StrategyActivity.this, ClinicalSearchResultActivity.class);
				intent.putExtra("intent", "febm_strategy");
				intent.putExtra("keyword", content);
				intent.putExtra("title", "策略检索");
				startActivity(intent);
			}
			break;
		case R.id.clearBtn://清除
			// Only the text is cleared; the last chosen operator stays in insertLogic.
			showStrategy.setText("");
			break;
		}
		
	}
}
