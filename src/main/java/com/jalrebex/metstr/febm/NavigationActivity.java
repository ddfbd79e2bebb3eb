/*
 * Shows three browsable category trees, one per ViewPager page, with matching tab labels above
 * them; by their titles they cover ICD-10 diseases, MESH diseases and drug classes. Each page
 * keeps a flat list of TreeBean rows that it shares with a FebmTreeAdapter. Tapping a parent row
 * loads its children on a background thread and inserts them directly below it. Tapping it again
 * removes every visible descendant. Every list change and state update comes back to the UI thread
 * through one Handler keyed by message codes. A tap on a leaf, and on the first tab a long press
 * on any row with an id, fills the shared IntentData param map and opens a result screen.
 */
package com.jalrebex.metstr.febm;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrebex.metstr.adapter.FebmTreeAdapter;
import com.jalrebex.metstr.bean.TreeBean;
import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The activity is its own page-change and click listener, so tab taps and swipes both pass through
 * onPageSelected, which keeps the tab styling and curSelect in step.
 */
public class NavigationActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private LinearLayout backLinear;
	private TextView showTitle, showFirstTab, showSecondTab, showThirdTab;
	/**
	 * Index of the page currently shown; onClick compares against it to skip redundant
	 * setCurrentItem calls.
	 */
	private int curSelect = 0;// 当前选中
	private Dialog loadingDialog;

	private ViewPager viewPager;
	/**
	 * Holds the three prebuilt page views in tab order; GuidePageAdapter serves them by index.
	 */
	private ArrayList<View> pageViews;

	private View firstPageview;
	private ListView firstLv;
	private StateLayout firstState;
	private FebmTreeAdapter firstAdapter;
	/**
	 * The same list instance is handed to firstAdapter, so changes here show up after
	 * notifyDataSetChanged; it is changed only on the UI thread, in click handlers and in
	 * runnables posted to handler.
	 */
	private ArrayList<TreeBean> firstData = new ArrayList<TreeBean>();
	/**
	 * Scratch list that each collapse clears and refills with the tree ids of rows to remove.
	 */
	private ArrayList<String> firstAllChildrenId = new ArrayList<String>();

	private View secondPageview;
	private ListView secondLv;
	private StateLayout secondState;
	private FebmTreeAdapter secondAdapter;
	private ArrayList<TreeBean> secondData = new ArrayList<TreeBean>();
	private ArrayList<String> secondAllChildrenId = new ArrayList<String>();

	private View thirdPageview;
	private ListView thirdLv;
	private StateLayout thirdState;
	private FebmTreeAdapter thirdAdapter;
	private ArrayList<TreeBean> thirdData = new ArrayList<TreeBean>();
	private ArrayList<String> thirdAllChildrenId = new ArrayList<String>();

	/**
	 * Pages must be inflated before initView, because initView adds them to pageViews; in the
	 * other order the pager would hold nulls.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.febm_navigation);
		MyApplication.getInstance().addActivity(this);

		initFirstPageview();
		initSecondPageview();
		initThirdPageview();
		initView();
		// Only the first tab loads here, since the pager does not report its initial page through
		// onPageSelected; the other tabs load when first selected.
		if (NetworkUtils.isNetworkConnected(this)) {
			if (firstData.isEmpty()) {
				firstState.setStateType(2);
				// A root placeholder with an empty tree id stands for the top level; the loaders
				// check the id's length to choose the root message code, and position 0 puts the
				// fetched rows at the head of the list.
				TreeBean treeBean = new TreeBean();
				treeBean.setTreeId("");
				treeBean.setLevel(-1);
				loadFirstData(false, treeBean, 0);
			}
		} else {
			firstState.setStateType(1);
		}
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		showFirstTab = (TextView) findViewById(R.id.showFirstTab);
		showSecondTab = (TextView) findViewById(R.id.showSecondTab);
		showThirdTab = (TextView) findViewById(R.id.showThirdTab);

		// 用ViewPager引入3个视图列表
		pageViews = new ArrayList<View>();
		// Order here fixes page index: 0 first tree, 1 second, 2 third, which must match the tab
		// indexes in setTextViewBg, onPageSelected and onClick.
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 页卡页
		pageViews.add(firstPageview);
		pageViews.add(secondPageview);
		pageViews.add(thirdPageview);
		
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(this);

		// 设置点击事件
		showTitle.setText("导航检索");
		backLinear.setOnClickListener(this);
		showFirstTab.setOnClickListener(this);
		showSecondTab.setOnClickListener(this);
		showThirdTab.setOnClickListener(this);
	}

	/**
	 * 初始化 ICD-10 列表页
	 */
	private void initFirstPageview() {
		// All three pages inflate the same layout, each keeping its own list, state layout and
		// adapter.
		firstPageview = getLayoutInflater().inflate(R.layout.state_listview, null);
		firstLv = (ListView) firstPageview.findViewById(R.id.listview);
		firstState = (StateLayout) firstPageview.findViewById(R.id.state_layout);
		firstAdapter = new FebmTreeAdapter(NavigationActivity.this, firstData);
		firstLv.setAdapter(firstAdapter);
		// A tap on a row does one of three things: it fetches children once, it collapses a row
		// that is expanded, or it opens the result screen for a leaf.
		firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Children are fetched only when the row says it has them and none are loaded;
				// they go in at position + 1, directly beneath the tapped row.
				if (!firstData.get(position).isLoadedChildren() && firstData.get(position).isHaveChildren()) {// 判断如果该条目没展开过和下一级未加载过就加载
					loadFirstData(true, firstData.get(position), position + 1);
				} else {
					// 如果打开过该条目点击后就删除
					if (firstData.get(position).isExpanded() && firstData.get(position).isLoadedChildren()) {
						// Collapse: collect the ids of all visible descendants, then drop every
						// row whose tree id is in that set. For example, a parent with two
						// expanded children each showing three rows collects 2 + 6 = 8 ids.
						firstAllChildrenId.clear();
						getFirstRemoveId(firstData.get(position));
						// The iterator's own remove is used, because calling remove on the list
						// during a for-each would throw ConcurrentModificationException.
						Iterator<TreeBean> iter = firstData.iterator();
						while (iter.hasNext()) {
							TreeBean treeBean = iter.next();
							for (int i = 0; i < firstAllChildrenId.size(); i++) {
								if (treeBean.getTreeId().equals(firstAllChildrenId.get(i))) {
									iter.remove();
								}
							}
						}
						// Clearing loadedChildren means the next tap refetches the children
						// instead of re-expanding from memory.
						firstData.get(position).setLoadedChildren(false);
						firstData.get(position).setExpanded(false);
						// Code 1 refreshes the adapter and resets the page state; because the list
						// is never empty here, it selects state 4.
						handler.sendEmptyMessage(1);
					}
					// 叶子节点跳转到结果页
					if (!firstData.get(position).isHaveChildren() && !StringUtils.isEmpty(firstData.get(position).getId()) && !StringUtils.isEmpty(firstData.get(position).getId())) {
						// The param map is a shared singleton, so it is cleared before this
						// screen's keys go in and stale keys from an earlier search do not carry
						// over.
						IntentData.getInstance().getParamMap().clear();
						IntentData.getInstance().getParamMap().put("GoName", "top_icd10");
						IntentData.getInstance().getParamMap().put("Code", firstData.get(position).getId());
						Intent intent = new Intent(NavigationActivity.this, ClinicalSearchResultActivity.class);
						intent.putExtra("intent", "navigation");
						intent.putExtra("keyword", firstData.get(position).getLabel());
						intent.putExtra("title", "ICD-10疾病");
						startActivity(intent);
					}
				}
			}
		});
		// On this tab a long press opens results for any row with a non-empty id, parent rows
		// included. Returning true consumes the press so the normal tap handler does not also
		// fire.
		firstLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!StringUtils.isEmpty(firstData.get(position).getId())) {
					IntentData.getInstance().getParamMap().clear();
					IntentData.getInstance().getParamMap().put("GoName", "top_icd10");
					IntentData.getInstance().getParamMap().put("Code", firstData.get(position).getId());
					Intent intent = new Intent(NavigationActivity.this, ClinicalSearchResultActivity.class);
					intent.putExtra("intent", "navigation");
					intent.putExtra("keyword", firstData.get(position).getLabel());
					intent.putExtra("title", "ICD-10疾病");
					startActivity(intent);
				}
				return true;
			}
		});
	}

	/**
	 * 下拉树结构获取全部符合条件的id
	 */
	private void getFirstRemoveId(TreeBean treeBeanP) {
		// Recurses only into rows that are expanded and loaded. It adds each child after that
		// child's own descendants, so deeper ids come first, which does not matter because removal
		// works by membership. It relies on each loaded parent's children list holding the rows
		// that were inserted for it.
		if (treeBeanP.isExpanded() && treeBeanP.isLoadedChildren()) {
			for (int i = 0; i < treeBeanP.getChildrenList().size(); i++) {
				getFirstRemoveId(treeBeanP.getChildrenList().get(i));
				firstAllChildrenId.add(treeBeanP.getChildrenList().get(i).getTreeId());
			}
		}
	}

	/**
	 * 初始化 MESH 列表页
	 */
	private void initSecondPageview() {
		secondPageview = getLayoutInflater().inflate(R.layout.state_listview, null);
		secondLv = (ListView) secondPageview.findViewById(R.id.listview);
		secondState = (StateLayout) secondPageview.findViewById(R.id.state_layout);
		secondAdapter = new FebmTreeAdapter(NavigationActivity.this, secondData);
		secondLv.setAdapter(secondAdapter);
		// Same expand, collapse and leaf flow as the first tab, using codes 3 and 4 and opening
		// NavigationResultActivity with the node id passed as an extra as well.
		secondLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!secondData.get(position).isLoadedChildren() && secondData.get(position).isHaveChildren()) {// 判断如果该条目没展开过和下一级未加载过就加载
					loadSecondData(true, secondData.get(position), position + 1);
				} else {
					// 如果打开过该条目点击后就删除
					if (secondData.get(position).isExpanded() && secondData.get(position).isLoadedChildren()) {
						secondAllChildrenId.clear();
						getSecondRemoveId(secondData.get(position));
						Iterator<TreeBean> iter = secondData.iterator();
						while (iter.hasNext()) {
							TreeBean treeBean = iter.next();
							for (int i = 0; i < secondAllChildrenId.size(); i++) {
								if (treeBean.getTreeId().equals(secondAllChildrenId.get(i))) {
									iter.remove();
								}
							}
						}
						secondData.get(position).setLoadedChildren(false);
						secondData.get(position).setExpanded(false);
						// Code 3 is this tab's refresh; since the list still has rows after a
						// collapse, it sets state 4.
						handler.sendEmptyMessage(3);
					}
					// 叶子节点跳转到结果页
					if (!secondData.get(position).isHaveChildren() && !secondData.get(position).isHaveChildren() && !StringUtils.isEmpty(secondData.get(position).getId()) && !StringUtils.isEmpty(secondData.get(position).getId())) {
						IntentData.getInstance().getParamMap().clear();
						IntentData.getInstance().getParamMap().put("GoName", "disease");
						IntentData.getInstance().getParamMap().put("Code", secondData.get(position).getId());
						Intent intent = new Intent(NavigationActivity.this, NavigationResultActivity.class);
						intent.putExtra("intent", "navigation_disease");
						intent.putExtra("keyword", secondData.get(position).getLabel());// 关键字
						intent.putExtra("title", "MESH疾病");
						intent.putExtra("id", secondData.get(position).getId());// id
						startActivity(intent);
					}
				}
			}
		});
		// Unlike the first tab, a long press here reacts only on leaves, so it opens the same
		// result screen as a leaf tap.
		secondLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!secondData.get(position).isHaveChildren() && !StringUtils.isEmpty(secondData.get(position).getId()) && !StringUtils.isEmpty(secondData.get(position).getId())) {
					IntentData.getInstance().getParamMap().clear();
					IntentData.getInstance().getParamMap().put("GoName", "disease");
					IntentData.getInstance().getParamMap().put("Code", secondData.get(position).getId());
					Intent intent = new Intent(NavigationActivity.this, NavigationResultActivity.class);
					intent.putExtra("keyword", secondData.get(position).getLabel());// 关键字
					intent.putExtra("title", "MESH疾病");
					intent.putExtra("id", secondData.get(position).getId());// id
					intent.putExtra("intent", "navigation_disease");
					startActivity(intent);
				}
				return true;
			}
		});
	}

	/**
	 * 下拉树结构获取全部符合条件的id
	 */
	private void getSecondRemoveId(TreeBean treeBeanP) {
		if (treeBeanP.isExpanded() && treeBeanP.isLoadedChildren()) {
			for (int i = 0; i < treeBeanP.getChildrenList().size(); i++) {
				getSecondRemoveId(treeBeanP.getChildrenList().get(i));
				secondAllChildrenId.add(treeBeanP.getChildrenList().get(i).getTreeId());
			}
		}
	}

	/**
	 * 初始化药物分类列表页
	 */
	private void initThirdPageview() {
		thirdPageview = getLayoutInflater().inflate(R.layout.state_listview, null);
		thirdState = (StateLayout) thirdPageview.findViewById(R.id.state_layout);
		thirdLv = (ListView) thirdPageview.findViewById(R.id.listview);
		thirdAdapter = new FebmTreeAdapter(NavigationActivity.this, thirdData);
		thirdLv.setAdapter(thirdAdapter);
		// Third tab repeats the second tab's handling with the drug tree, codes 5 and 6, and its
		// own "GoName" and intent values.
		thirdLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!thirdData.get(position).isLoadedChildren() && thirdData.get(position).isHaveChildren()) {// 判断如果该条目没展开过和下一级未加载过就加载
					loadThirdData(true, thirdData.get(position), position + 1);
				} else {
					// 如果打开过该条目点击后就删除
					if (thirdData.get(position).isExpanded() && thirdData.get(position).isLoadedChildren()) {
						thirdAllChildrenId.clear();
						getThirdRemoveId(thirdData.get(position));
						Iterator<TreeBean> iter = thirdData.iterator();
						while (iter.hasNext()) {
							TreeBean treeBean = iter.next();
							for (int i = 0; i < thirdAllChildrenId.size(); i++) {
								if (treeBean.getTreeId().equals(thirdAllChildrenId.get(i))) {
									iter.remove();
								}
							}
						}
						thirdData.get(position).setLoadedChildren(false);
						thirdData.get(position).setExpanded(false);
						handler.sendEmptyMessage(5);
					}
					// 叶子节点跳转到结果页
					if (!thirdData.get(position).isHaveChildren() && !thirdData.get(position).isHaveChildren() && !StringUtils.isEmpty(thirdData.get(position).getId()) && !StringUtils.isEmpty(thirdData.get(position).getId())) {
						IntentData.getInstance().getParamMap().clear();
						IntentData.getInstance().getParamMap().put("GoName", "drug");
						IntentData.getInstance().getParamMap().put("Code", thirdData.get(position).getId());
						Intent intent = new Intent(NavigationActivity.this, NavigationResultActivity.class);
						intent.putExtra("keyword", thirdData.get(position).getLabel());// 关键字
						intent.putExtra("title", "药物分类");
						intent.putExtra("id", thirdData.get(position).getId());// id
						intent.putExtra("intent", "navigation_drug");
						startActivity(intent);
					}
				}
			}
		});
		// Long press on a leaf with an id opens the same drug result screen as a tap.
		thirdLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!thirdData.get(position).isHaveChildren() && !StringUtils.isEmpty(thirdData.get(position).getId()) && !StringUtils.isEmpty(thirdData.get(position).getId())) {
					IntentData.getInstance().getParamMap().clear();
					IntentData.getInstance().getParamMap().put("GoName", "drug");
					IntentData.getInstance().getParamMap().put("Code", thirdData.get(position).getId());
					Intent intent = new Intent(NavigationActivity.this, NavigationResultActivity.class);
					intent.putExtra("intent", "navigation_drug");
					intent.putExtra("keyword", thirdData.get(position).getLabel());// 关键字
					intent.putExtra("title", "药物分类");
					intent.putExtra("id", thirdData.get(position).getId());// id
					startActivity(intent);
				}
				return true;
			}
		});
	}

	/**
	 * 下拉树结构获取全部符合条件的id
	 */
	private void getThirdRemoveId(TreeBean treeBeanP) {
		if (treeBeanP.isExpanded() && treeBeanP.isLoadedChildren()) {
			for (int i = 0; i < treeBeanP.getChildrenList().size(); i++) {
				getThirdRemoveId(treeBeanP.getChildrenList().get(i));
				thirdAllChildrenId.add(treeBeanP.getChildrenList().get(i).getTreeId());
			}
		}
	}

	/** 加载 ICD-10数据 */
	private void loadFirstData(final boolean isShowDialog, final TreeBean parentTree, final int parentPosition) {
		// The loading dialog is shared by all three tabs and is built once, lazily. Only child
		// loads show it; root loads rely on the page's state layout instead, and handleMessage
		// dismisses it after any result.
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(NavigationActivity.this, "正在加载...");
			}
			loadingDialog.show();
		}
		// Fetching and parsing run off the UI thread; every change to firstData and every view
		// update is handed back through handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					// The parent's tree id is the only request parameter, so an empty id asks for
					// the top level.
					paramMap.put("tree", parentTree.getTreeId());
					ArrayList<TreeBean> list = Parse.parseTreeList(NavigationActivity.this, ConstVar.FEBM_ICD10, paramMap, parentTree);
					// Rows are inserted on the UI thread just ahead of the message, so the handler can rely on the
					// index in arg1 already pointing at the parent.
					handler.post(new Runnable() { public void run() { firstData.addAll(parentPosition, list); firstAdapter.notifyDataSetChanged(); } });

					// A non-empty tree id means a child load (code 2, which marks the parent
					// expanded); otherwise it is the root load (code 1, which picks the page
					// state).
					if (parentTree.getTreeId() != null && parentTree.getTreeId().length() > 0) {
						msg.what = 2;
					} else {
						msg.what = 1;
					}
					// arg1 is the parent's index: tapping row 3 gives parentPosition 4, the
					// children go in at index 4 onward, and arg1 = 3 lets case 2 flag row 3. For a
					// root load arg1 is -1, and case 1 ignores it.
					msg.arg1 = parentPosition - 1;

				} catch (Exception e) {
					e.printStackTrace();
					// A failed child load reports -1. No case matches it, so only the loading dialog
					// is dismissed and the row stays collapsed. A failed root load reports 1, which
					// shows the empty tab's no-data view; the next visit to the tab retries.
					msg.what = StringUtils.isEmpty(parentTree.getTreeId()) ? 1 : -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/** 加载MESH数据 */
	private void loadSecondData(final boolean isShowDialog, final TreeBean parentTree, final int parentPosition) {
		// Mirrors loadFirstData for the MESH tree, with codes 4 for a child load and 3 for the
		// root.
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(NavigationActivity.this, "正在加载...");
			}
			loadingDialog.show();
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("tree", parentTree.getTreeId());
					ArrayList<TreeBean> list = Parse.parseTreeList(NavigationActivity.this, ConstVar.FEBM_MESH, paramMap, parentTree);
					// Posted to the same handler before sendMessage, so the rows are in place when
					// case 4 reads arg1.
					handler.post(new Runnable() { public void run() { secondData.addAll(parentPosition, list); secondAdapter.notifyDataSetChanged(); } });

					if (parentTree.getTreeId() != null && parentTree.getTreeId().length() > 0) {
						msg.what = 4;
					} else {
						msg.what = 3;
					}
					msg.arg1 = parentPosition - 1;
				} catch (Exception e) {
					e.printStackTrace();
					// As on the first tab, a failed root load falls to the refresh code and leaves
					// the tab empty so it retries; a failed child load sends -1, which only
					// dismisses the dialog.
					msg.what = StringUtils.isEmpty(parentTree.getTreeId()) ? 3 : -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/** 加载Drug数据 */
	private void loadThirdData(final boolean isShowDialog, final TreeBean parentTree, final int parentPosition) {
		// Mirrors the other loaders for the drug tree, with codes 6 for a child load and 5 for the
		// root.
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(NavigationActivity.this, "正在加载...");
			}
			loadingDialog.show();
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("tree", parentTree.getTreeId());
					ArrayList<TreeBean> list = Parse.parseTreeList(NavigationActivity.this, ConstVar.FEBM_DRUG, paramMap, parentTree);
					// Queued before the result message on the same handler, so the inserted rows
					// exist when case 6 runs.
					handler.post(new Runnable() { public void run() { thirdData.addAll(parentPosition, list); thirdAdapter.notifyDataSetChanged(); } });

					if (parentTree.getTreeId() != null && parentTree.getTreeId().length() > 0) {
						msg.what = 6;
					} else {
						msg.what = 5;
					}
					msg.arg1 = parentPosition - 1;
				} catch (Exception e) {
					e.printStackTrace();
					// Root failure maps to 5 so the page state updates; child failure maps to -1,
					// which matches no case.
					msg.what = StringUtils.isEmpty(parentTree.getTreeId()) ? 5 : -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so it is bound to the
	 * main looper; posted runnables and handleMessage therefore run on the UI thread in the order
	 * they were queued.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Odd codes 1, 3 and 5 refresh a tab after a root load or a collapse and choose state
			// 4 or 3 by whether its list has rows; even codes 2, 4 and 6 flag the parent at arg1
			// as loaded and expanded.
			switch (msg.what) {
			case 1:
				firstAdapter.notifyDataSetChanged();
				if (firstData.size() > 0) {
					firstState.setStateType(4);
				} else {
					firstState.setStateType(3);
				}
				break;
			case 2:
				firstData.get(msg.arg1).setLoadedChildren(true);
				firstData.get(msg.arg1).setExpanded(true);
				firstAdapter.notifyDataSetChanged();
				break;
			case 3:
				secondAdapter.notifyDataSetChanged();
				if (secondData.size() > 0) {
					secondState.setStateType(4);
				} else {
					secondState.setStateType(3);
				}
				break;
			case 4:
				secondData.get(msg.arg1).setLoadedChildren(true);
				secondData.get(msg.arg1).setExpanded(true);
				secondAdapter.notifyDataSetChanged();
				break;
			case 5:
				thirdAdapter.notifyDataSetChanged();
				if (thirdData.size() > 0) {
					thirdState.setStateType(4);
				} else {
					thirdState.setStateType(3);
				}
				break;
			case 6:
				thirdData.get(msg.arg1).setLoadedChildren(true);
				thirdData.get(msg.arg1).setExpanded(true);
				thirdAdapter.notifyDataSetChanged();
				break;
			}
			// Runs for every code, -1 included, so a failed child load still closes the dialog.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		};
	};

	/**
	 * Highlights the tab whose index was chosen and resets the other two. The middle tab's
	 * selected look comes from a background colour, while the outer tabs use pressed drawables.
	 * Any index other than 0, 1 or 2 changes nothing.
	 */
	@SuppressLint("NewApi")
	private void setTextViewBg(int index) {
		if (0 == index) {
			showFirstTab.setTextColor(getResources().getColor(R.color.white));
			showFirstTab.setBackgroundResource(R.drawable.left_tab_press);
			showSecondTab.setTextColor(getResources().getColor(R.color.content_black));
			showSecondTab.setBackgroundResource(R.drawable.middle_tab_normal);
			showThirdTab.setTextColor(getResources().getColor(R.color.content_black));
			showThirdTab.setBackgroundResource(R.drawable.right_tab_normal);
		} else if (1 == index) {
			showFirstTab.setTextColor(getResources().getColor(R.color.content_black));
			showFirstTab.setBackgroundResource(R.drawable.left_tab_normal);
			showSecondTab.setTextColor(getResources().getColor(R.color.white));
			showSecondTab.setBackgroundColor(getResources().getColor(R.color.head_bg));
			showThirdTab.setTextColor(getResources().getColor(R.color.content_black));
			showThirdTab.setBackgroundResource(R.drawable.right_tab_normal);
		} else if (2 == index) {
			showFirstTab.setTextColor(getResources().getColor(R.color.content_black));
			showFirstTab.setBackgroundResource(R.drawable.left_tab_normal);
			showSecondTab.setTextColor(getResources().getColor(R.color.content_black));
			showSecondTab.setBackgroundResource(R.drawable.middle_tab_normal);
			showThirdTab.setTextColor(getResources().getColor(R.color.white));
			showThirdTab.setBackgroundResource(R.drawable.right_tab_press);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Each page loads its root lazily: only while its list is empty and the device reports a
	 * network. Offline it sets state type 1 instead, so returning to the tab later tries again.
	 */
	@Override
	public void onPageSelected(int position) {
		setTextViewBg(position);
		curSelect = position;
		switch (position) {
		case 0:
			if (NetworkUtils.isNetworkConnected(this)) {
				if (firstData.isEmpty()) {
					firstState.setStateType(2);
					TreeBean treeBean = new TreeBean();
					treeBean.setTreeId("");
					treeBean.setLevel(-1);
					loadFirstData(false, treeBean, 0);
				}
			} else {
				firstState.setStateType(1);
			}
			break;
		case 1:
			if (NetworkUtils.isNetworkConnected(this)) {
				if (secondData.isEmpty()) {
					secondState.setStateType(2);
					TreeBean treeBean = new TreeBean();
					treeBean.setTreeId("");
					treeBean.setLevel(-1);
					loadSecondData(false, treeBean, 0);
				}
			} else {
				secondState.setStateType(1);
			}
			break;
		case 2:
			if (NetworkUtils.isNetworkConnected(this)) {
				if (thirdData.isEmpty()) {
					thirdState.setStateType(2);
					TreeBean treeBean = new TreeBean();
					treeBean.setTreeId("");
					treeBean.setLevel(-1);
					loadThirdData(false, treeBean, 0);
				}
			} else {
				thirdState.setStateType(1);
			}
			break;
		}
	}

	/**
	 * A tab tap only moves the pager. The resulting onPageSelected then updates curSelect, the tab
	 * styling and any lazy load, so a tap and a swipe end the same way.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLinear:
			NavigationActivity.this.finish();
			break;
		case R.id.showFirstTab:
			if (curSelect != 0)
				viewPager.setCurrentItem(0);
			break;
		case R.id.showSecondTab:
			if (curSelect != 1)
				viewPager.setCurrentItem(1);
			break;
		case R.id.showThirdTab:
			if (curSelect != 2)
				viewPager.setCurrentItem(2);
			break;
		}
	}

	/**
	 * Serves the three prebuilt views instead of creating pages. Each view stays alive in
	 * pageViews, so a page's scroll position, rows and expansions survive being swiped away and
	 * back.
	 */
	class GuidePageAdapter extends PagerAdapter {
		public int getCount() {
			return pageViews.size();
		}

		/**
		 * The key returned by instantiateItem is the view itself, so identity comparison is
		 * enough.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Keeps the default position, so notifyDataSetChanged on the pager never asks for the
		 * pages to be rebuilt.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Detaches the view from the pager without discarding it; instantiateItem adds the same
		 * instance back later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns no saved state, and restoreState ignores its input, so the pager keeps no
		 * adapter state of its own across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}
}
