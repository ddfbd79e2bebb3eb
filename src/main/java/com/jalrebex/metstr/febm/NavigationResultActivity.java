/*
 * Lists theme results for the code passed as "id", querying disease or drug entries depending on
 * the "title" extra. loadData fetches one page on a worker thread and posts its row count, or -1
 * on failure, with the action in arg1, to the handler built by getLvHandler. That handler runs on
 * the main thread, merges rows through handleLvData and stores the paging state in the ListView
 * tag. The scroll listener asks for the next page only while that tag says more rows exist, and a
 * tapped row opens ThemeInfoActivity with that row's id.
 */
package com.jalrebex.metstr.febm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrebex.metstr.adapter.NavigationAdapter;
import com.jalrebex.metstr.bean.TextBean;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UIHelper;
import com.jalrebex.metstr.fmrs.ThemeInfoActivity;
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

/**
 * 导航结果
 * @ClassName: NavigationResultActivity
 */
public class NavigationResultActivity extends Activity {

	private LinearLayout backLinear;
	private TextView showTitle;
	private ListView listView;
	private StateLayout stateLayout;

	private NavigationAdapter adapter;
	private List<TextBean> lvData = new ArrayList<>();

	private View lv_footer;
	private ProgressBar lv_foot_progress;
	private TextView lv_foot_more;
	private Handler lvHandler;
	/**
	 * Number of rows loaded so far; an init or refresh reply resets it, each scroll reply adds to
	 * it, and the next page number is derived from it.
	 */
	private int allSum = 0;

	private String keyword;
	private String title;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_result);
		MyApplication.getInstance().addActivity(this);

		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		keyword = getIntent().getStringExtra("keyword");
		initView();

		// Without a connection no request is made and the layout stays in state 1; otherwise state
		// 2 is shown until the handler replaces it with 4, or with 3 when the adapter ends up
		// empty.
		if(NetworkUtils.isNetworkConnected(this)){
			if(lvData.isEmpty()){
				stateLayout.setStateType(2);
				loadData(1,lvHandler,UIHelper.ACTION_INIT);
			}
		}else{
			stateLayout.setStateType(1);
		}
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		listView = (ListView) findViewById(R.id.listview);
		stateLayout = (StateLayout) findViewById(R.id.state_layout);

		adapter = new NavigationAdapter(NavigationResultActivity.this, lvData);

		//底部加载更多footer设置
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(lv_footer);
		listView.setAdapter(adapter);
		lvHandler = getLvHandler(listView, adapter,lv_foot_more, lv_foot_progress, UIHelper.PAGE_SIZE, stateLayout);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int pos, long l_position) {
				// The footer is also a list row, so taps on it are ignored; for other rows pos
				// indexes lvData directly because the list has no header.
				if(view!=lv_footer){
					// 进入主题详细信息页面
					Intent intent = new Intent(NavigationResultActivity.this,ThemeInfoActivity.class);
					intent.putExtra("intent","clinical_theme_result");
					intent.putExtra("id",lvData.get(pos).getId());
					startActivity(intent);

				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(!lvData.isEmpty()){
					boolean scrollEnd = false;
					try {
						// The footer being the last visible row means the user reached the bottom;
						// any exception from this lookup is treated as not at the bottom.
						if(view.getPositionForView(lv_footer) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}

					int lvDataState = StringUtils.toInt(listView.getTag());
					if(scrollEnd && lvDataState==UIHelper.LISTVIEW_DATA_MORE){
						// Switching the tag to loading before the request makes later scroll
						// events fail the MORE check, so only one page request is in flight.
						listView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						lv_foot_more.setText(R.string.load_ing);
						lv_foot_progress.setVisibility(View.VISIBLE);
						// 当前pageIndex
						int pageIndex = allSum/UIHelper.PAGE_SIZE+1;
						loadData(pageIndex,lvHandler,UIHelper.ACTION_SCROLL);
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});

		backLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		showTitle.setText(title);
	}

	/**
	 * Returns a main-thread handler that reads msg.what as the reply's row count or -1. A full
	 * page marks the list as having more rows, and a shorter one marks it full, so a last page of
	 * 7 rows with a page size of 20 stops further loads. A failure keeps the rows and sets the tag
	 * back to more, so the next scroll retries. After any reply the spinner is hidden, and an
	 * empty adapter switches the tag, footer text and state layout to their empty forms.
	 */
	private Handler getLvHandler(final ListView lv,final BaseAdapter adapter, final TextView lv_foot_more,
								 final ProgressBar lv_foot_progress, final int pageSize, final StateLayout stateLayout){
		return new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if(msg.what>=0){
					handleLvData(msg);
					if(msg.what<pageSize){
						lv.setTag(UIHelper.LISTVIEW_DATA_FULL);//数据已经全部加载完成
						adapter.notifyDataSetChanged();
						lv_foot_more.setText(R.string.load_full);

					}else if(msg.what==pageSize){//还有数据可以加载
						lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
						adapter.notifyDataSetChanged();
						lv_foot_more.setText(R.string.load_more);
					}
				}
				else if(msg.what==-1){
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					lv_foot_more.setText(R.string.load_error);
				}
				stateLayout.setStateType(4);
				if(adapter.getCount() == 0){
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					lv_foot_more.setText(R.string.load_empty);
					stateLayout.setStateType(3);
				}
				lv_foot_progress.setVisibility(View.GONE);
				if(msg.arg1 == UIHelper.ACTION_REFRESH){
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * 处理初始化和加载更多的数据
	 * @param msg
	 */
	private void handleLvData(Message msg){
		// Init and refresh replace the rows and reset allSum to this page's count; a scroll reply
		// appends and adds its count, so allSum keeps matching the rows held.
		switch(msg.arg1){
			case UIHelper.ACTION_INIT:
			case UIHelper.ACTION_REFRESH:
				List<TextBean> newList = null;
				newList = (ArrayList<TextBean>)(msg.obj);
				allSum = msg.what;
				lvData.clear();
				lvData.addAll(newList);
				if(msg.arg1 == UIHelper.ACTION_INIT && msg.arg2>0)
					NewToast.makeText(this, getString(R.string.new_toast_message,msg.arg2), false).show();
				break;

			case UIHelper.ACTION_SCROLL:
				newList = (ArrayList<TextBean>)(msg.obj);
				allSum +=msg.what;
				lvData.addAll(newList);
				break;
		}
	}

	/**
	 * 线程方式加载搜索结果
	 */
	private void loadData(final int pageIndex, final Handler handler, final int action){
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<>();
					// A null title makes this equals call throw, and the catch below reports that
					// as a failed load with what set to -1.
					if(title.equals("MESH疾病")){
						paramMap.put("GoName", "disease");
					}else{
						paramMap.put("GoName", "drug");
					}
					paramMap.put("Code", id);
					paramMap.put("PageNo", pageIndex+"");
					paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					List<TextBean> list = Parse.parseNavigationResultList(NavigationResultActivity.this, ConstVar.FEBM_THEME_SEARCH, paramMap);
					msg.what=list.size();
					msg.obj=list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}
				msg.arg1=action;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
