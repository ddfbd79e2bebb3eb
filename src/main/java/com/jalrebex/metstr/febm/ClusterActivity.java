/*
 * Shows four tabbed lists of cluster results for an earlier search, each fetched from the server
 * one page at a time, and lets the user pick an entry to start a new or refined search. onCreate
 * builds the four list pages, puts them in a ViewPager under a row of header tabs, and loads the
 * first tab; each other tab loads the first time it is selected while empty. Each load runs on a
 * new thread that posts a Message to that tab's Handler. There handleLvData replaces or appends
 * the tab's data, and the handler records the paging state in the ListView tag. Picking a row
 * hands the chosen keyword and key back to the caller through setResult and finishes.
 */
package com.jalrebex.metstr.febm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrebex.metstr.adapter.ClusterAdapter;
import com.jalrebex.metstr.bean.ClusterBean;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UIHelper;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 聚类关联
 */
public class ClusterActivity extends Activity implements ViewPager.OnPageChangeListener {

	private LinearLayout backLinear, headLinear;
	private TextView showTitle, showKeyword;

	/**
	 * ViewPage组件
	 */
	private ViewPager viewPager;
	/**
	 * 可滑动页面集合
	 */
	private ArrayList<View> pageViews;
	/**
	 * 头部可点击文本
	 */
	private TextView[] selectPage;
	/**
	 * 当前选中页面
	 */
	private int curSelect = 0;
	/**
	 * Both come from the launching Intent: keywordStr is only shown in the header text, while
	 * searchNo is sent as SearchNo with every page request for all four tabs.
	 */
	private String keywordStr, searchNo;
	/**
	 * 加载数据Dialog
	 */
	private Dialog loadingDialog = null;

	// 前一个Activity的标志
	private String lastIntentFlag;

	// 第一个分页组件
	private View firstPageview, first_footer;
	/**
	 * The tag of this ListView holds its load state (a UIHelper.LISTVIEW_DATA_* value): the scroll
	 * listener reads it, and the handler and scroll listener write it.
	 */
	private ListView firstLv;
	private TextView first_foot_more;
	private ProgressBar first_foot_progress;
	private ClusterAdapter firstAdapter;
	/**
	 * Backs firstAdapter directly, and is changed only in handleLvData, which runs on the main
	 * thread.
	 */
	private ArrayList<ClusterBean> firstData = new ArrayList<ClusterBean>();
	/**
	 * Running count of rows received for this tab, used to work out the next page number: it is
	 * reset to one page's count on init and increased on each scroll load.
	 */
	private int firstSum = 0;
	/**
	 * Built by getLvHandler; receives this tab's results, which loadFirstData tags with arg2 = 0.
	 */
	private Handler lvFirstHandler;

	// 第二个分页组件
	private View secondPageview, second_footer;
	private ListView secondLv;
	private TextView second_foot_more;
	private ProgressBar second_foot_progress;
	private ClusterAdapter secondAdapter;
	private ArrayList<ClusterBean> secondData = new ArrayList<ClusterBean>();
	private int secondSum = 0;
	/**
	 * Receives results tagged with arg2 = 1 by loadSecondData.
	 */
	private Handler lvSecondHandler;

	// 第三个分页组件
	private View thirdPageview, third_footer;
	private ListView thirdLv;
	private TextView third_foot_more;
	private ProgressBar third_foot_progress;
	private ClusterAdapter thirdAdapter;
	private ArrayList<ClusterBean> thirdData = new ArrayList<ClusterBean>();
	private int thirdSum = 0;
	/**
	 * Receives results tagged with arg2 = 3 by loadThirdData; handleLvData maps slot 3 back to the
	 * third tab.
	 */
	private Handler lvThirdHandler;

	// 第四个分页组件
	private View forthPageview, forth_footer;
	private ListView forthLv;
	private TextView forth_foot_more;
	private ProgressBar forth_foot_progress;
	private ClusterAdapter forthAdapter;
	private ArrayList<ClusterBean> forthData = new ArrayList<ClusterBean>();
	private int forthSum = 0;
	/**
	 * Receives results tagged with arg2 = 2 by loadForthData; handleLvData maps slot 2 back to the
	 * fourth tab.
	 */
	private Handler lvForthHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cluster);
		// Registers this Activity with the application object.
		MyApplication.getInstance().addActivity(this);
		// getStringExtra returns null for a missing extra, so the header would then read with
		// "null" in place of the keyword.
		keywordStr = this.getIntent().getStringExtra("keyword");
		searchNo = this.getIntent().getStringExtra("searchNo");
		lastIntentFlag = this.getIntent().getStringExtra("lastIntentFlag");

		// The four page views must exist before initView, which adds them to pageViews in this
		// order for the pager.
		initFirstPageview();
		initSecondPageview();
		initThirdPageview();
		initForthPageview();

		initView();
		// 初始化加载数据
		if (NetworkUtils.isNetworkConnected(this) && firstData.isEmpty()) {
			loadFirstData(false, 1, lvFirstHandler, UIHelper.ACTION_INIT);
		}

	}

	// 组件初始化
	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		headLinear = (LinearLayout) findViewById(R.id.headLinear);
		showKeyword = (TextView) findViewById(R.id.showKeyword);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pageViews = new ArrayList<View>();

		headLinear = (LinearLayout) findViewById(R.id.headLinear);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pageViews.add(firstPageview);
		pageViews.add(secondPageview);
		pageViews.add(thirdPageview);
		pageViews.add(forthPageview);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(this);

		// One tab per child of headLinear; each child is a RelativeLayout whose first child is the
		// tab's TextView, so the layout must keep that shape.
		selectPage = new TextView[headLinear.getChildCount()];
		for (int i = 0; i < headLinear.getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) headLinear
					.getChildAt(i);
			selectPage[i] = (TextView) relativeLayout.getChildAt(0);
			// The tag holds the tab index, so the listener can tell which page to show.
			selectPage[i].setTag(i);
			selectPage[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// Skips a redundant setCurrentItem when this tab is already current;
					// onPageSelected then updates curSelect and the highlight.
					if (curSelect != pos) {
						curSelect = pos;
						viewPager.setCurrentItem(pos);
					}
				}
			});
		}

		showTitle.setText("聚类关联");
		showKeyword.setText("检索" + keywordStr + "结果聚类关联");

		backLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 初始化第一个分页组件
	private void initFirstPageview() {
		// Each tab inflates its own copy of the same listview layout, so the four lists share no
		// views.
		firstPageview = getLayoutInflater().inflate(R.layout.listview, null);
		firstLv = (ListView) firstPageview.findViewById(R.id.listview);
		firstAdapter = new ClusterAdapter(this, firstData);

		first_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		first_foot_more = (TextView) first_footer
				.findViewById(R.id.listview_foot_more);
		first_foot_progress = (ProgressBar) first_footer
				.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter because older Android versions reject
		// addFooterView once an adapter is set.
		firstLv.addFooterView(first_footer); // 设置列表底部视图
		firstLv.setAdapter(firstAdapter); // 给ListView绑定数据
		lvFirstHandler = this.getLvHandler(firstLv, firstAdapter,
				first_foot_more, first_foot_progress, UIHelper.PAGE_SIZE);

		firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the footer row do nothing; other positions index firstData directly,
				// since no header row comes before the data.
				if (view == first_footer) {
				} else {
					// "11" matches the Class code this tab requests and goes back to the caller as
					// the result type.
					chooseType(firstData.get(position).getEnName(),
							firstData.get(position).getKey(), "11").show();
				}
			}
		});

		// 加载监听
		firstLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// No paging happens until the first page has arrived; that first load is started
				// by onCreate or onPageSelected.
				if (!firstData.isEmpty()) {
					boolean loadFinished = false;// 是否滚动到底部
					try {
						// The list counts as scrolled to the bottom when the footer is the last
						// visible position; if the lookup throws, it is treated as not at the
						// bottom.
						if (view.getPositionForView(first_footer) == view
								.getLastVisiblePosition())
							loadFinished = true;
					} catch (Exception e) {
					}
					// Only the MORE state allows another fetch, so FULL, EMPTY and LOADING all
					// block it.
					int lvDataState = StringUtils.toInt(firstLv.getTag());
					if (loadFinished
							&& lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						// Setting LOADING before the request starts stops further scroll events
						// from firing a duplicate request until the handler writes a new state.
						firstLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						first_foot_more.setText(R.string.load_ing);
						first_foot_progress.setVisibility(View.VISIBLE);
						// Page numbers start at 1; for example, with a page size of 20 and
						// firstSum at 40, the next request is page 3.
						int pageIndex = firstSum
								/ UIHelper.PAGE_SIZE + 1;
						loadFirstData(false, pageIndex, lvFirstHandler,
								UIHelper.ACTION_SCROLL);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// 第二个分页组件
	private void initSecondPageview() {
		secondPageview = getLayoutInflater().inflate(R.layout.listview, null);
		secondLv = (ListView) secondPageview.findViewById(R.id.listview);
		secondAdapter = new ClusterAdapter(this, secondData);

		second_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		second_foot_more = (TextView) second_footer
				.findViewById(R.id.listview_foot_more);
		second_foot_progress = (ProgressBar) second_footer
				.findViewById(R.id.listview_foot_progress);
		secondLv.addFooterView(second_footer); // 设置列表底部视图
		secondLv.setAdapter(secondAdapter); // 给ListView绑定数据
		lvSecondHandler = this.getLvHandler(secondLv, secondAdapter,
				second_foot_more, second_foot_progress, UIHelper.PAGE_SIZE);

		secondLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view == second_footer) {
				} else {
					// Same flow as the first tab, but the result type is "12".
					chooseType(secondData.get(position).getEnName(),
							secondData.get(position).getKey(), "12").show();
				}
			}
		});

		// 加载监听
		secondLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!secondData.isEmpty()) {
					boolean loadFinished = false;// 是否滚动到底部
					try {
						if (view.getPositionForView(second_footer) == view
								.getLastVisiblePosition())
							loadFinished = true;
					} catch (Exception e) {
					}
					int lvDataState = StringUtils.toInt(secondLv.getTag());
					if (loadFinished
							&& lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						secondLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						second_foot_more.setText(R.string.load_ing);
						second_foot_progress.setVisibility(View.VISIBLE);
						// Same page arithmetic as the first tab, based on secondSum.
						int pageIndex = secondSum
								/ UIHelper.PAGE_SIZE + 1;
						loadSecondData(false, pageIndex, lvSecondHandler,
								UIHelper.ACTION_SCROLL);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// 第三个分页组件
	private void initThirdPageview() {
		thirdPageview = getLayoutInflater().inflate(R.layout.listview, null);
		thirdLv = (ListView) thirdPageview.findViewById(R.id.listview);
		thirdAdapter = new ClusterAdapter(this, thirdData);

		third_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		third_foot_more = (TextView) third_footer
				.findViewById(R.id.listview_foot_more);
		third_foot_progress = (ProgressBar) third_footer
				.findViewById(R.id.listview_foot_progress);
		thirdLv.addFooterView(third_footer); // 设置列表底部视图
		thirdLv.setAdapter(thirdAdapter); // 给ListView绑定数据
		lvThirdHandler = this.getLvHandler(thirdLv, thirdAdapter,
				third_foot_more, third_foot_progress, UIHelper.PAGE_SIZE);

		thirdLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view == third_footer) {
				} else {
					// Same flow as the first tab, but the result type is "13".
					chooseType(thirdData.get(position).getEnName(),
							thirdData.get(position).getKey(), "13").show();
				}
			}
		});

		// 加载监听
		thirdLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!thirdData.isEmpty()) {
					boolean loadFinished = false;// 是否滚动到底部
					try {
						if (view.getPositionForView(third_footer) == view
								.getLastVisiblePosition())
							loadFinished = true;
					} catch (Exception e) {
					}
					int lvDataState = StringUtils.toInt(thirdLv.getTag());
					if (loadFinished
							&& lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						thirdLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						third_foot_more.setText(R.string.load_ing);
						third_foot_progress.setVisibility(View.VISIBLE);
						// Same page arithmetic as the first tab, based on thirdSum.
						int pageIndex = thirdSum
								/ UIHelper.PAGE_SIZE + 1;
						loadThirdData(false, pageIndex, lvThirdHandler,
								UIHelper.ACTION_SCROLL);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	// 第四个分页组件
	private void initForthPageview() {
		forthPageview = getLayoutInflater().inflate(R.layout.listview, null);
		forthLv = (ListView) forthPageview.findViewById(R.id.listview);
		forthAdapter = new ClusterAdapter(this, forthData);

		forth_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		forth_foot_more = (TextView) forth_footer
				.findViewById(R.id.listview_foot_more);
		forth_foot_progress = (ProgressBar) forth_footer
				.findViewById(R.id.listview_foot_progress);
		forthLv.addFooterView(forth_footer); // 设置列表底部视图
		forthLv.setAdapter(forthAdapter); // 给ListView绑定数据
		lvForthHandler = this.getLvHandler(forthLv, forthAdapter,
				forth_foot_more, forth_foot_progress, UIHelper.PAGE_SIZE);

		forthLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view == forth_footer) {
				} else {
					// Same flow as the first tab, but the result type is "14".
					chooseType(forthData.get(position).getEnName(),
							forthData.get(position).getKey(), "14").show();
				}
			}
		});

		// 加载监听
		forthLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!forthData.isEmpty()) {
					boolean loadFinished = false;// 是否滚动到底部
					try {
						if (view.getPositionForView(forth_footer) == view
								.getLastVisiblePosition())
							loadFinished = true;
					} catch (Exception e) {
					}
					int lvDataState = StringUtils.toInt(forthLv.getTag());
					if (loadFinished
							&& lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						forthLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						forth_foot_more.setText(R.string.load_ing);
						forth_foot_progress.setVisibility(View.VISIBLE);
						// Same page arithmetic as the first tab, based on forthSum.
						int pageIndex = forthSum
								/ UIHelper.PAGE_SIZE + 1;
						loadForthData(false, pageIndex, lvForthHandler,
								UIHelper.ACTION_SCROLL);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	// 根据选择的页面修改背景
	private void setTextViewBg(int select) {
		// Highlights the tab at index select in orange and resets every other tab to the normal
		// look.
		for (int i = 0; i < headLinear.getChildCount(); i++) {
			if (i == select) {
				selectPage[i].setTextColor(getResources().getColor(
						R.color.orange));
				selectPage[i].setBackgroundResource(R.drawable.tabbg_select);
			} else {
				selectPage[i].setBackgroundResource(R.drawable.tabbg_normal);
				selectPage[i].setTextColor(getResources().getColor(
						R.color.content_black));
			}
		}
	}

	// 加载第一个页面数据
	private void loadFirstData(final boolean isShowDialog,
			final int pageIndex, final Handler handler, final int action) {
		// The loading dialog is created on first need and then reused by all four loaders; the
		// handler dismisses it after each result.
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在加载...");
			}
			loadingDialog.show();
		}
		// The request runs off the main thread; results go back only through the Message, never by
		// touching views here.
		new Thread() {
			@Override
			public void run() {
				// The Message carries what = row count, or -1 on failure; obj = the list or the
				// exception; arg1 = action; arg2 = tab slot.
				Message msg = new Message();
				try {
					HashMap<String, String> paraMap = new HashMap<String, String>();
					paraMap.put("GoName", "Class");
					paraMap.put("SearchNo", searchNo);
					// PageNo is 1-based, and iCount asks for one page's worth of rows.
					paraMap.put("PageNo", pageIndex + "");
					paraMap.put("iCount", String.valueOf(UIHelper.PAGE_SIZE));
					// Class selects which cluster list the server returns for this tab; the codes
					// run 11 to 14 across the four tabs.
					paraMap.put("Class", "11");
					ArrayList<ClusterBean> list = Parse.parseClusterList(
							ClusterActivity.this, ConstVar.FEBM_CLUSTER,
							paraMap);
					msg.what = list.size();
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Slot 0 routes the result to firstData in handleLvData.
				msg.arg2 = 0;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 加载第二个页面数据
	private void loadSecondData(final boolean isShowDialog,
			final int pageIndex, final Handler handler, final int action) {
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在加载...");
			}
			loadingDialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paraMap = new HashMap<String, String>();
					paraMap.put("GoName", "Class");
					paraMap.put("SearchNo", searchNo);
					paraMap.put("PageNo", pageIndex + "");
					paraMap.put("iCount", String.valueOf(UIHelper.PAGE_SIZE));
					paraMap.put("Class", "12");
					ArrayList<ClusterBean> list = Parse.parseClusterList(
							ClusterActivity.this, ConstVar.FEBM_CLUSTER,
							paraMap);
					msg.what = list.size();
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Slot 1 routes the result to secondData.
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 加载第三个页面数据
	private void loadThirdData(final boolean isShowDialog,
			final int pageIndex, final Handler handler, final int action) {
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在加载...");
			}
			loadingDialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paraMap = new HashMap<String, String>();
					paraMap.put("GoName", "Class");
					paraMap.put("SearchNo", searchNo);
					paraMap.put("PageNo", pageIndex + "");
					paraMap.put("iCount", String.valueOf(UIHelper.PAGE_SIZE));
					paraMap.put("Class", "13");
					ArrayList<ClusterBean> list = Parse.parseClusterList(
							ClusterActivity.this, ConstVar.FEBM_CLUSTER,
							paraMap);
					msg.what = list.size();
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Slot 3 routes the result to thirdData.
				msg.arg2 = 3;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 加载第四个页面数据
	private void loadForthData(final boolean isShowDialog,
			final int pageIndex, final Handler handler, final int action) {
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在加载...");
			}
			loadingDialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paraMap = new HashMap<String, String>();
					paraMap.put("GoName", "Class");
					paraMap.put("SearchNo", searchNo);
					paraMap.put("PageNo", pageIndex + "");
					paraMap.put("iCount", String.valueOf(UIHelper.PAGE_SIZE));
					paraMap.put("Class", "14");
					ArrayList<ClusterBean> list = Parse.parseClusterList(
							ClusterActivity.this, ConstVar.FEBM_CLUSTER,
							paraMap);
					msg.what = list.size();
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Slot 2 routes the result to forthData.
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 设置列表加载的Handler
	private Handler getLvHandler(final ListView lv, final BaseAdapter adapter,
			final TextView more, final ProgressBar progress, final int pagesize) {
		// Created on the main thread during onCreate, so handleMessage runs there and can change
		// views and the data lists.
		return new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg);
					// A page with fewer rows than pagesize is the last one; for example, 7 rows
					// against a page size of 20 marks the list FULL.
					if (msg.what < pagesize) {
						lv.setTag(UIHelper.LISTVIEW_DATA_FULL);// 已全部加载
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pagesize) {
						lv.setTag(UIHelper.LISTVIEW_DATA_MORE);// 可继续加载
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// On failure the state goes back to MORE and the sum is unchanged, so
					// scrolling to the footer again retries the same page.
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				// Overrides the states above when the adapter reports no rows, so an empty first
				// page shows the empty text rather than the full text.
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);// 无数据
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);
				// Only the refresh action jumps back to the top; init and scroll keep the current
				// position.
				if (msg.arg1 == UIHelper.ACTION_REFRESH) {
					lv.setSelection(0);// 定位到第一行
				}
				// Runs after every result, whether or not the dialog was shown; dialogDismiss does
				// nothing while it is still null.
				dialogDismiss(loadingDialog);
			};
		};
	}

	// 处理列表的数据
	@SuppressWarnings("unchecked")
	private void handleLvData(Message msg) {
		// The action decides between replacing the list (init or refresh) and appending to it
		// (scroll); arg2 picks the tab.
		switch (msg.arg1) {
		case UIHelper.ACTION_INIT:
		case UIHelper.ACTION_REFRESH:
			// 首次加载或刷新：替换数据
			switch (msg.arg2) {
			case 0:
				ArrayList<ClusterBean> tempFirstlist = (ArrayList<ClusterBean>) msg.obj;
				// On replace, the sum restarts at this page's row count.
				firstSum = msg.what;
				firstData.clear();
				firstData.addAll(tempFirstlist);
				break;
			case 1:
				ArrayList<ClusterBean> tempSecondlist = (ArrayList<ClusterBean>) msg.obj;
				secondSum = msg.what;
				secondData.clear();
				secondData.addAll(tempSecondlist);
				break;
			case 2:
				ArrayList<ClusterBean> tempForthlist = (ArrayList<ClusterBean>) msg.obj;
				forthSum = msg.what;
				forthData.clear();
				forthData.addAll(tempForthlist);
				break;
			case 3:
				ArrayList<ClusterBean> tempThirdlist = (ArrayList<ClusterBean>) msg.obj;
				thirdSum = msg.what;
				thirdData.clear();
				thirdData.addAll(tempThirdlist);
				break;
			}

			break;
		case UIHelper.ACTION_SCROLL:
			// 滚动加载：追加数据
			switch (msg.arg2) {
			case 0:
				ArrayList<ClusterBean> tempFirstlist = (ArrayList<ClusterBean>) msg.obj;
				// On append, the sum grows by this page's row count, which moves the next
				// pageIndex forward.
				firstSum += msg.what;
				firstData.addAll(tempFirstlist);
				break;
			case 1:
				ArrayList<ClusterBean> tempSecondlist = (ArrayList<ClusterBean>) msg.obj;
				secondSum += msg.what;
				secondData.addAll(tempSecondlist);
				break;
			case 2:
				ArrayList<ClusterBean> tempForthlist = (ArrayList<ClusterBean>) msg.obj;
				forthSum += msg.what;
				forthData.addAll(tempForthlist);
				break;
			case 3:
				ArrayList<ClusterBean> tempThirdlist = (ArrayList<ClusterBean>) msg.obj;
				thirdSum += msg.what;
				thirdData.addAll(tempThirdlist);
				break;
			}
			break;
		}
	}

	// 关闭Dialog
	private void dialogDismiss(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	// 选择检索方式对话框
	private Dialog chooseType(final String btnTitle, final String key,
			final String type) {
		// Builds the dialog but does not show it; callers call show() on the result.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle1);
		View view = getLayoutInflater().inflate(R.layout.choose_image_dialog,
				null);

		Button secondBtn = (Button) view.findViewById(R.id.secondBtn);
		Button firstBtn = (Button) view.findViewById(R.id.firstBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		// The second button is the secondary search and the first is the fresh search; both are
		// labelled with the row's name.
		secondBtn.setText("二次检索(" + btnTitle + ")");
		firstBtn.setText("重新检索(" + btnTitle + ")");

		firstBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Intent only carries data back to the caller as the result; this Activity
				// never starts it.
				Intent intent = new Intent(ClusterActivity.this,
						ClinicalSearchResultActivity.class);
				intent.putExtra("keyword", btnTitle);
				intent.putExtra("key", key);
				// no = 0 marks a fresh search; the other button sends no = 1 for a secondary
				// search.
				intent.putExtra("no", 0);
				intent.putExtra("type", type);
				// Result code 1 with the chosen row; finishing right after returns control to the
				// caller.
				ClusterActivity.this.setResult(
						1, intent);
				dialog.dismiss();
				ClusterActivity.this.finish();
			}
		});
		secondBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClusterActivity.this,
						ClinicalSearchResultActivity.class);
				intent.putExtra("keyword", btnTitle);
				intent.putExtra("key", key);
				intent.putExtra("no", 1);
				intent.putExtra("type", type);
				ClusterActivity.this.setResult(
						1, intent);
				dialog.dismiss();
				ClusterActivity.this.finish();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Touching outside does not close the dialog, so one of its buttons must be used.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Each page object is the stored View itself, so the pager's key and the page are the same
	 * instance.
	 */
	class GuidePageAdapter extends PagerAdapter {
		// 获取可滑动页面的数量
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity works here because instantiateItem returns the same View it adds.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		// 从当前container中删除指定位置（position）的View
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		// 这个方法用来实例化页卡。
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			// Returns the View as the page key, which isViewFromObject then matches by identity.
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it receives.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Runs for both swipes and tab taps, keeping the highlight and curSelect in step with the
		// pager.
		this.setTextViewBg(position);
		this.curSelect = position;
		switch (position) {
		case 0:
			// Each tab loads lazily the first time it is shown; it also reloads whenever its list
			// is still empty, for example after a failed or empty first load.
			if (firstData.isEmpty()) {
				loadFirstData(false, 1, lvFirstHandler,
						UIHelper.ACTION_INIT);
			}
			break;
		case 1:
			if (secondData.isEmpty()) {
				loadSecondData(false, 1, lvSecondHandler,
						UIHelper.ACTION_INIT);
			}
			break;
		case 2:
			if (thirdData.isEmpty()) {
				loadThirdData(false, 1, lvThirdHandler,
						UIHelper.ACTION_INIT);
			}
			break;
		case 3:
			if (forthData.isEmpty()) {
				loadForthData(false, 1, lvForthHandler,
						UIHelper.ACTION_INIT);
			}
			break;
		}
	}
}
