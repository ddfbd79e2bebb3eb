/*
 * Shows one evidence item chosen by the "searchId" intent extra: a header with its English
 * question and answer, and a paged list of CtebmBean rows below it. Each page is fetched on a
 * background thread through Parse.parseCtebmContentList and comes back as a Message to the Handler
 * built in initListview. That handler fills the header, merges the rows into lvData and moves the
 * list's tag between load states. The scroll listener, the handler and the translate button share
 * the list tag, allSum and mapData, and a scroll to the footer asks for a new page only while the
 * tag reads LISTVIEW_DATA_MORE.
 */
package com.jalrebex.metstr.ctebm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrebex.metstr.adapter.CtebmContentAdapter;
import com.jalrebex.metstr.bean.CtebmBean;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UIHelper;
import com.jalrebex.metstr.ui.NewToast;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 循证决策内容页面
 */
public class CTEBMContentActivity extends Activity implements View.OnClickListener{

	
	private LinearLayout backLinear;
	private TextView showTitle;
	private Button translateBtn;
	private Button totopBtn;
	
	private StateLayout stateLayout;//加载状态动画
	
	private ListView resultLv;
	/**
	 * Backing list shared with the adapter; the handler clears or appends to it and then notifies
	 * the adapter.
	 */
	private List<CtebmBean> lvData = new ArrayList<CtebmBean>();//各分类数据源
	private CtebmContentAdapter adapter;
	private View lv_footer, lv_header;
	private TextView lv_foot_more, showQuestionEn, showAnswerEn, header_showQuestionCn,header_showAnswerCn;
	private ProgressBar lv_foot_progress;
	private Handler resultLvHandler;
	
	/**
	 * Count of rows loaded so far, not a server total: the first page sets it to that page's size
	 * and each later page adds its own size; the next page number is derived from it.
	 */
	private int allSum = 0;// 服务器请求返回结果总数
	
	private String searchId = "";
	
	/**
	 * Whole parsed response of the latest successful request, written on the loader thread;
	 * onClick reads its Chinese title and abstract and treats null as nothing loaded yet.
	 */
	private HashMap<String, Object> mapData;
	
	/**
	 * Records which way the translate button toggles on its next press.
	 */
	private boolean isCn = false;//是否需要显示中文
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctebm_content);
		MyApplication.getInstance().addActivity(this);
		searchId = getIntent().getStringExtra("searchId");
		initView();
		initListview();
		
		// initListview must run first because the load needs resultLvHandler; with no network only
		// the state layout changes and nothing is requested.
		if (NetworkUtils.isNetworkConnected(this)) {// 判断网络状态
			// 首次加载筛选项和列表
			if (lvData.isEmpty()) {
				// State 2 is shown while the first page loads; the handler later replaces it.
				stateLayout.setStateType(2);
				loadContentData(false, 1, resultLvHandler, UIHelper.ACTION_INIT);
			}
		} else {
			stateLayout.setStateType(1);
		}
		
	}
	
	private void initView()
	{
		backLinear=(LinearLayout) findViewById(R.id.backLinear);
		showTitle=(TextView) findViewById(R.id.showTitle);
		translateBtn=(Button) findViewById(R.id.translateBtn);
		totopBtn=(Button) findViewById(R.id.totopBtn);
		
		stateLayout = (StateLayout) findViewById(R.id.state_layout);
		
		showTitle.setText("问题和结论");
		
		backLinear.setOnClickListener(this);
		translateBtn.setOnClickListener(this);
		totopBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化listview
	 */
	private void initListview() {
		resultLv = (ListView) findViewById(R.id.listview);
		// The adapter reads lvData itself, so changes to that list appear only after
		// notifyDataSetChanged.
		adapter = new CtebmContentAdapter(this, lvData);

		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress);
		
		lv_header = getLayoutInflater().inflate(R.layout.ctebm_content_list_header, null);
		showQuestionEn = (TextView) lv_header.findViewById(R.id.showQuestionEn);
		showAnswerEn = (TextView) lv_header.findViewById(R.id.showAnswerEn);
		header_showQuestionCn = (TextView) lv_header.findViewById(R.id.showQuestionCn);
		header_showAnswerCn = (TextView) lv_header.findViewById(R.id.showAnswerCn);

		// Header and footer are added before setAdapter, which older platform versions require.
		resultLv.addHeaderView(lv_header);
		resultLv.addFooterView(lv_footer);// 设置列表底部视图
		resultLv.setAdapter(adapter);
		
		// The handler is created here on the UI thread, so messages sent from loader threads are
		// handled there and may touch views.
		resultLvHandler = getContentLvHandler(resultLv, adapter, lv_foot_more, lv_foot_progress,
				showQuestionEn, showAnswerEn,UIHelper.PAGE_SIZE, stateLayout);
		resultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				if (view == lv_footer) {// 点击底部栏无效
				} else {
					int position = pos - 1;
					
				}
			}
		});
		resultLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!lvData.isEmpty()) {// 数据不为空
					boolean scrollEnd = false;
					try {
						// When the footer's position equals the last visible position, the user
						// has scrolled to the end; an exception here just leaves scrollEnd false.
						if (view.getPositionForView(lv_footer) == view	.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						
					}
					// The list's tag holds the current load state that the handler sets after each
					// reply.
					int lvDataState = StringUtils.toInt(resultLv.getTag());
					// Setting LOADING before the request stops further scroll stops from starting
					// a second load until the handler resets the tag.
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						resultLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						lv_foot_more.setText(R.string.load_ing);
						lv_foot_progress.setVisibility(View.VISIBLE);

						// Example: with PAGE_SIZE 10 and 20 rows loaded, 20 / 10 + 1 requests page
						// 3. The tag is MORE only after a full page, so allSum is then a multiple
						// of the page size.
						int pageIndex = allSum / UIHelper.PAGE_SIZE + 1;
						loadContentData(false, pageIndex, resultLvHandler,UIHelper.ACTION_SCROLL);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	/**
	 * 处理listview数据
	 * 
	 * @return handler
	 */
	private Handler getContentLvHandler(final ListView lv, final BaseAdapter adapter,
			final TextView more, final ProgressBar progress, final TextView showQuestionEn, final TextView showAnswerEn,final int pageSize,final StateLayout stateLayout) {
		return new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// On success obj is the parsed HashMap and on failure the exception, so the header
				// is filled only on success; obj is then swapped for the row list that
				// handleContentLvData casts.
				if (msg.obj instanceof HashMap) {// 调用失败时msg.obj为异常
					HashMap<String, Object> map = (HashMap<String, Object>)msg.obj;
					String question = (String) map.get("enTitle");
					String answer = (String) map.get("abstractStrEn");
					showQuestionEn.setText("       "+question);
					showAnswerEn.setText("        "+answer);
					msg.obj = (ArrayList<CtebmBean>)map.get("list");//更改返回值为list
				}
				// what carries the page's row count (0 or more), or -1 when the load failed.
				if (msg.what >=0) {//调用接口成功
					handleContentLvData(msg);
					// A short page, including an empty one, marks the end: the FULL tag stops
					// further scroll loads.
					if (msg.what < pageSize) {// 当前页的数据条数小于规定的页大小，所有数据已交互完毕
						lv.setTag(UIHelper.LISTVIEW_DATA_FULL);// 防止再次滑动至底部时执行正在加载更多........
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}
					else if (msg.what == pageSize) {// 当前页的数据条数等于规定的页大小，可能还有更多数据
						lv.setTag(UIHelper.LISTVIEW_DATA_MORE);// 将listview的状态重置为无任何状态...以便让用户继续下翻加载
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {// 调用接口失败
					// After a failure the tag goes back to MORE, so the next scroll to the footer
					// retries the same page.
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				// State 4 is set after every reply; state 3 replaces it when the adapter holds no
				// rows, and the EMPTY tag stops scroll loading.
				stateLayout.setStateType(4);
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
					stateLayout.setStateType(3);//显示获取不到数据的视图
				}

				progress.setVisibility(ProgressBar.GONE);
				if (msg.arg1 == UIHelper.ACTION_REFRESH) {// 如果是筛选后列表,一直滚动到最顶端
					lv.setSelection(0);
				}
			}
		};
	}
	
	/**
	 * 处理List数据
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void handleContentLvData(Message msg) {
		ArrayList<CtebmBean> tempNewslist;
		// arg1 carries the action that loadContentData copied from its caller.
		switch (msg.arg1) {
		// Initial load and refresh replace all rows and restart allSum at this page's size.
		case UIHelper.ACTION_INIT:
		case UIHelper.ACTION_REFRESH:
			tempNewslist = (ArrayList<CtebmBean>) msg.obj;
			allSum = msg.what;
			lvData.clear();// 先清空原有数据
			lvData.addAll(tempNewslist);
			if (msg.arg1 == UIHelper.ACTION_INIT && msg.arg2 > 0) // 提示新加载数量
				NewToast.makeText(this,	getString(R.string.new_toast_message, msg.arg2),false).show();
			break;
		// A scroll load appends the page and adds its size to allSum.
		case UIHelper.ACTION_SCROLL:
			tempNewslist = (ArrayList<CtebmBean>) msg.obj;
			allSum += msg.what;
			lvData.addAll(tempNewslist);
			break;
		}
	}
	
	

	/**
	 * 获取Listview数据
	 */
	private void loadContentData(final boolean isShowDialog, final int pageIndex,final Handler handler, final int action) {
		
			// Network and parsing run off the UI thread; results reach the views only through the
			// handler's message.
			new Thread() {
				@SuppressWarnings("unchecked")
				public void run() {
					Message msg = new Message();
					try {
						
						//封装参数
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "base");
						paramMap.put("cqid", searchId);
						paramMap.put("PageNo", pageIndex+"");
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
						
						mapData = Parse.parseCtebmContentList(CTEBMContentActivity.this, ConstVar.CTEBM_CONTENT_URL, paramMap);
						// If the parsed map has no "list", size() throws and the catch reports the
						// failure as -1.
						msg.what = ((ArrayList<CtebmBean>)mapData.get("list")).size();
						msg.obj = mapData;
					} catch (Exception e) {
						Debugs.debug("CTEBMContentActivity......loadData....." + e.toString());
						msg.what = -1;
						msg.obj = e;
					}
					// arg1 is set on both the success and failure paths, so the handler always
					// knows which merge mode applies.
					msg.arg1 = action;// 告知handler当前action为新加载还是刷新列表
					handler.sendMessage(msg);
				}
			}.start();
		
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backLinear://返回按钮
			finish();
			break;
		case R.id.translateBtn://翻译按钮
			// mapData stays null until a request has parsed, so the button does nothing before
			// then.
			if (mapData == null) {// 数据尚未加载
				break;
			}
			// First press: fill and show the Chinese header and switch the adapter to Chinese.
			if(!isCn)
			{
				String question = (String) mapData.get("cnTitle");
				String answer = (String) mapData.get("abstractStrCn");
				header_showQuestionCn.setText("       "+question);
				header_showAnswerCn.setText("        "+answer);
				header_showQuestionCn.setVisibility(View.VISIBLE);
				header_showAnswerCn.setVisibility(View.VISIBLE);
				adapter.showCn(true);
				isCn = true;
			}
			else
			{
				// Second press hides the Chinese views; their text stays set and is rewritten on
				// the next press.
				header_showQuestionCn.setVisibility(View.GONE);
				header_showAnswerCn.setVisibility(View.GONE);
				adapter.showCn(false);
				isCn = false;
			}
			// Redraws the rows in the adapter's new language mode.
			adapter.notifyDataSetChanged();
			break;
		case R.id.totopBtn://返回顶部按钮
			resultLv.setSelection(0);
			break;
		default:
			break;
		}
	}
	
	

}
