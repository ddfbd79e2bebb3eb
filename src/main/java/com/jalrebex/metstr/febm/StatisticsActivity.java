/*
 * Shows a paged list of cluster results for the keyword passed in the intent. onCreate builds the
 * views and asks for page 1, and loadData fetches each page on a background thread and posts the
 * outcome to a main-thread Handler. In each Message, what holds the item count (or -1 on failure),
 * obj holds the list or exception, and arg1 holds the action. The handler merges rows through
 * handleLvData, then records the list's load state in the ListView tag and sets the footer text.
 * The scroll listener reads that tag to decide whether to fetch the next page, and uses sum to
 * work out which page that is.
 */
package com.jalrebex.metstr.febm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrebex.metstr.adapter.ClusterAdapter;
import com.jalrebex.metstr.bean.ClusterBean;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UIHelper;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsActivity extends Activity{

	private LinearLayout backLinear;
	private TextView showTitle,showKeyword;

	private ArrayList<ClusterBean> data = new ArrayList<ClusterBean>();
	private ClusterAdapter adapter;
	private ListView listView;
	private View footer;
	private Handler lvHandler;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private int sum = 0;//当前已加载总数,用于计算下一页页码
	private String keyWordStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.statistics);
		MyApplication.getInstance().addActivity(this);//将当前Activity加入应用的Activity列表
		
		keyWordStr = this.getIntent().getStringExtra("keyword");
		initView();
		// data is a fresh field here, so this always requests page 1 as an initial load.
		if (data.isEmpty()) loadData(false,1, lvHandler, UIHelper.ACTION_INIT);
		
	}

	private void initView(){
		backLinear = (LinearLayout)findViewById(R.id.backLinear);
		showTitle = (TextView)findViewById(R.id.showTitle);
		showKeyword = (TextView)findViewById(R.id.showKeyword);
		listView = (ListView)findViewById(R.id.listview);
		
		// The adapter wraps the same data list that handleLvData changes, so new rows appear once
		// notifyDataSetChanged is called.
		adapter = new ClusterAdapter(StatisticsActivity.this, data);
		// 初始化foot和数据处理器
		footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		// The Handler is created on the UI thread, so handleMessage runs there and may touch the
		// views.
		lvHandler = this.getLvHandler(listView, adapter, foot_more, foot_progress, UIHelper.PAGE_SIZE);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (view == footer) {
				}
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press so no further handling happens.
				return true;
			}
		});
		// 滚动到底部时加载下一页
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolling before the first page has arrived never triggers a load.
				if(data.isEmpty()) return;
				boolean scrollEnd = false;
				try {
					// Any exception from this lookup leaves scrollEnd false, so no page is
					// requested.
					if(view.getPositionForView(footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					
				}
				int lvDataState = StringUtils.toInt(listView.getTag());
				// The handler sets the tag to MORE only after a full page or a failed load;
				// switching it to LOADING at once stops further scroll events from starting
				// duplicate requests.
				if(scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					listView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					foot_more.setText(R.string.load_ing);
					foot_progress.setVisibility(View.VISIBLE);
					// Example: with a page size of 20 and sum 40, pageIndex = 40 / 20 + 1 = 3.
					int pageIndex = sum / UIHelper.PAGE_SIZE + 1;
					loadData(false,pageIndex, lvHandler, UIHelper.ACTION_SCROLL);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		showTitle.setText("统计");
		showKeyword.setText("检索"+keyWordStr+"结果聚类关联");
		backLinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsActivity.this.finish();
			}
		});
	}
	
	private void loadData(boolean isShowDialog,final int pageIndex,final Handler handler, final int action) {
		
		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("GoName", "Class");
					paramMap.put("PageNo", pageIndex+"");
					paramMap.put("iCount", String.valueOf(UIHelper.PAGE_SIZE));
					paramMap.put("Class", "11");
					ArrayList<ClusterBean> list = Parse.parseClusterList(StatisticsActivity.this,ConstVar.FEBM_CLUSTER,paramMap);
					// The count is later compared with the page size to decide whether more pages
					// exist.
					msg.what = list.size();
					msg.obj = list;

				}catch(Exception e){
					e.printStackTrace();
					// -1 marks failure, and the exception travels in obj instead of a list.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@SuppressWarnings("unchecked")
	private Handler getLvHandler(final ListView lv,
			final BaseAdapter adapter,
			final TextView more,
			final ProgressBar progress,
			final int pageSize){
		return new Handler(){
			public void handleMessage(Message msg){
				
				if(msg.what >= 0){
					StatisticsActivity.this.handleLvData(msg);
					// A short page means the server has no more rows; an exactly full page means
					// another may follow.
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
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				// An empty adapter overrides the state set above, including after an error.
				if(adapter.getCount()==0){
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				if (msg.arg1 == UIHelper.ACTION_REFRESH){//当前是刷新动作时，则选中第一条记录
					lv.setSelection(0);
				}
			}
		};
	}
	@SuppressWarnings("unchecked")
	private void handleLvData(Message msg){
		switch(msg.arg1){
		case UIHelper.ACTION_INIT:
		case UIHelper.ACTION_REFRESH:
			ArrayList<ClusterBean> tempForthlist = (ArrayList<ClusterBean>)msg.obj;
			// An initial load or refresh replaces the rows, so the running count restarts at this
			// page's size.
			sum = msg.what;
			data.clear();//先清除原有数据
			data.addAll(tempForthlist);

			break;
		case UIHelper.ACTION_SCROLL:
			ArrayList<ClusterBean> tempForthlist1 = (ArrayList<ClusterBean>)msg.obj;
			// Scroll loads append, so the count grows by each page's size.
			sum += msg.what;
			data.addAll(tempForthlist1);

			break;
		}
	}
	
}
