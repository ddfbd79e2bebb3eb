/*
 * Shows journal search results in a paged grid, a category tree in a right-side drawer, and the
 * details and issue dates of a tapped journal, with a button to collect it. Each network call runs
 * on a new thread and reports back by Message: grid pages go to the handler built by getLvHandler,
 * while tree, detail and collect results go to the shared handler field. That field dispatches on
 * codes 1 to 5 and dismisses the loading dialog after every message. Which request the grid makes
 * is chosen by loadDataType together with searchKeyword or dataFilter; the keyword, tree clicks
 * and the letter indicator overwrite these before reloading page one. initView must run before
 * initGridview, and both before any load, since the handlers and listeners use the views and
 * adapters they create.
 */
package com.jalrebex.metstr.fmrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.JournalAdapter;
import com.jalrebex.metstr.adapter.JournalDateAdapter;
import com.jalrebex.metstr.adapter.TreeAdapter;
import com.jalrebex.metstr.bean.Filter;
import com.jalrebex.metstr.bean.JournalBean;
import com.jalrebex.metstr.bean.JournalList;
import com.jalrebex.metstr.bean.MyMap;
import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.bean.TreeBean;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UIHelper;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.LetterIndicator;
import com.jalrebex.metstr.ui.ListenBottomScrollView;
import com.jalrebex.metstr.ui.MultipleTextView;
import com.jalrebex.metstr.ui.NewToast;
import com.jalrebex.metstr.ui.NoScrollGridView;
import com.jalrebex.metstr.ui.NoScrollListView;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 期刊搜索结果页
 */
public class JournalSearchResultActivity extends Activity implements
		View.OnClickListener, MultipleTextView.OnMultipleTVItemClickListener,
		LetterIndicator.LetterStateListener {
	private LinearLayout backLinear; // 返回箭头
	private Button collectBtn, totopBtn; // 收藏按钮、返回至顶部按钮
	private TextView showJournalName, showNotesCn, showShortName, showFactor,
			showYear, showCircle, showPublisher, showCountry, showLanguage,
			showIssn, showIntroCn, showCategory, showEnKeyword, showCnKeyword,
			showSearch, showLetter; // 显示期刊名称、别名、缩写、影响因子、发行周期、创刊年、出版商、国家、语言、ISSN、
									// 简介、文献所属类、关键词、搜索关键词
	private DrawerLayout drawerLayout; // 筛选栏布局
	private ListView treeLv; // 文献分类Tree
	private ArrayList<TreeBean> listData; // 文献分类集合数据
	private TreeAdapter treeAdapter; // 文献分类集合适配器
	private ListenBottomScrollView scrollView; // 支持下滚动加载更多的ScrollView
	private JournalAdapter journalAdapter; // 期刊适配器
	private NoScrollGridView gridView; // 数据集合GridView
	private View journalGrid_footer; // GridView加载更多
	private TextView journalGrid_foot_more; // 加载更多TextView
	private ProgressBar journalGrid_foot_progress; // 加载更多进度条
	private LinearLayout norecordLinear; // 无期刊发行日期提示
	private NoScrollListView dateList; // 期刊发行日期集合显示ListView
	private List<Filter> dateData; // 期刊发行日期集合
	private JournalDateAdapter dateListAdapter; // 期刊发行日期集合适配器
	private LetterIndicator letterIndicator; // 字母导航栏
	private StateLayout stateLayout; // 网络连接状态栏
	private TextView treeLinear; // 期刊分类标题
	private final int DEFAULT_DATA = 0; // 主页数据
	/**
	 * Values for loadDataType; TREE_DATA is also sent to handler as message code 1 to refresh the
	 * tree.
	 */
	private final int TREE_DATA = 1; // 期刊分类数据
	private final int INDICATOR = 2; // 字母索引栏
	/**
	 * Shared with journalAdapter, so it is changed in place, cleared and refilled, rather than
	 * replaced.
	 */
	private List<JournalBean> journalGridData = new ArrayList<>(); // 期刊GridView集合数据
	/**
	 * Count of journals loaded so far: set to the first page's size on init or refresh and
	 * increased by each scrolled page; the next page number is derived from it.
	 */
	private int allSum = 0; // 期刊数量
	/**
	 * Written by the loadData worker thread and read by handler case 3 on the main thread.
	 */
	private JournalBean journal; // 期刊
	/**
	 * Built in initGridview by getLvHandler; receives every grid page result.
	 */
	private Handler resultLvHandler;
	/**
	 * Created once on first use and then reused, so its text is whichever caller created it first.
	 */
	private Dialog loadingDialog;
	private String searchKeyword; // 搜索框内容
	private String journalId; // 期刊Id
	// 树形记录所有子节点的ID
	ArrayList<String> allChildrenId = new ArrayList<String>();
	// 数据筛选
	private String dataFilter = ""; // 分类筛选内容
	/**
	 * Read on the worker thread when a request runs, not when loadJournalData is called, and it
	 * picks the parameters for page one and every later page until it is changed.
	 */
	private int loadDataType = DEFAULT_DATA; // 加载数据类型
	// 处理分类Tree、期刊信息及收藏结果的消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 1 and 2 come from the tree loaders and the collapse, 3 from loadData, 4 from
			// loadData and collectJournal, and 5 from collectJournal; code -1 from the tree
			// loaders falls to default and only dismisses the dialog.
			switch (msg.what) {
			case 1:// 刷新分类Tree
				treeAdapter.notifyDataSetChanged();
				break;
			case 2:// 展开指定节点
				// arg1 is the parent row's index; its children were inserted by a runnable posted
				// before this message, so they are already in listData when the parent is marked
				// expanded.
				listData.get(msg.arg1).setLoadedChildren(true);
				listData.get(msg.arg1).setExpanded(true);
				treeAdapter.notifyDataSetChanged();
				break;
			case 3:// 显示期刊信息
				if (journal != null) {
					showJournalName.setText(journal.getName());
					showNotesCn.setText(journal.getNotesCn());
					showShortName.setText(journal.getShortName());
					showFactor.setText(journal.getFactor());
					showYear.setText(journal.getYear());
					showCircle.setText(journal.getCircle());
					showPublisher.setText(journal.getPublisher());
					showCountry.setText(journal.getCountry());
					showLanguage.setText(journal.getLanguage());
					showIssn.setText(journal.getIssn());
					showIntroCn.setText(journal.getIntroCn());
					showCategory.setText(journal.getCategory());
					showEnKeyword.setText(journal.getEnKeyword());
					showCnKeyword.setText(journal.getCnKeyword());
					// The date adapter gets this journal's short name and the ID of the tapped
					// grid item.
					dateListAdapter.setShortName(journal.getShortName());
					dateListAdapter.setId(journalId);
					dateData.clear();
					dateData.addAll((ArrayList<Filter>) msg.obj);
					dateListAdapter.notifyDataSetChanged();
					if (norecordLinear.getVisibility() == View.VISIBLE) {
						norecordLinear.setVisibility(View.GONE);
					}
				}
				break;
			case 4:// 请求失败
				Toast.makeText(JournalSearchResultActivity.this, "数据请求错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 5:// 收藏结果
				if (msg.obj != null) {
					Toast.makeText(JournalSearchResultActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Runs after every code, including failures and unknown codes, so the dialog does not
			// stay up after a reply to this handler.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journalresult);
		MyApplication.getInstance().addActivity(this);
		// Null when the Intent has no keyword; an empty string makes initView open the drawer.
		searchKeyword = getIntent().getStringExtra("keyword");
		initView();
		initGridview();

		if (NetworkUtils.isNetworkConnected(this)) {
			// The first page loads as an init action without a dialog, with stateLayout set to
			// type 2 until getLvHandler sets it again.
			if (journalGridData.isEmpty()) {
				stateLayout.setStateType(2);
				loadJournalData(false, 1, resultLvHandler, UIHelper.ACTION_INIT);
			}
			// A root node with an empty tree ID and level -1 asks for the top-level categories,
			// inserted from index 0.
			TreeBean treeBean = new TreeBean();
			treeBean.setTreeId("");
			treeBean.setLevel(-1);
			loadInitTree(treeBean, 0);
		} else {
			stateLayout.setStateType(1);
		}
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showSearch = (TextView) findViewById(R.id.showSearch);
		treeLinear = (TextView) findViewById(R.id.treeLinear);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		treeLv = (ListView) findViewById(R.id.treeLv);
		stateLayout = (StateLayout) findViewById(R.id.state_layout);
		totopBtn = (Button) findViewById(R.id.totopBtn);
		showLetter = (TextView) findViewById(R.id.showLetter);
		letterIndicator = (LetterIndicator) findViewById(R.id.letterIndicator);
		letterIndicator.setTextView(showLetter);
		letterIndicator.setListener(this);
		listData = new ArrayList<>();
		treeAdapter = new TreeAdapter(this, listData);
		treeLv.setAdapter(treeAdapter);
		treeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A node with children that are not loaded yet fetches them; they go in at
				// position + 1, directly under the clicked row.
				if (!listData.get(position).isLoadedChildren()
						&& listData.get(position).isHaveChildren()) {
					loadTree(listData.get(position), position + 1);
				} else {
					if (listData.get(position).isExpanded()
							&& listData.get(position).isLoadedChildren()) {// 已经是展开状态
						// Collapse: collect the tree IDs of every shown descendant, then drop each
						// row whose tree ID is among them.
						allChildrenId.clear();
						getRemoveId(listData.get(position));
						Iterator<TreeBean> iter = listData.iterator();
						while (iter.hasNext()) {
							TreeBean treeBean = iter.next();
							for (int i = 0; i < allChildrenId.size(); i++) {
								if (treeBean.getTreeId().equals(
										allChildrenId.get(i))) {
									iter.remove();
								}
							}
						}
						// Resetting both flags makes the next click take the first branch again
						// and reload the children from the server.
						listData.get(position).setLoadedChildren(false);
						listData.get(position).setExpanded(false);
						// TREE_DATA equals handler code 1, which only refreshes the tree adapter.
						handler.sendEmptyMessage(TREE_DATA);
					}
					// Only a leaf with a non-empty ID filters the grid, and it filters by getId,
					// while a long click filters by getTreeId.
					if (!listData.get(position).isHaveChildren()
							&& !StringUtils.isEmpty(listData.get(position)
									.getId())) {
						// 滚动至顶部
						scrollView.smoothScrollTo(0, 0);
						// 数据筛选
						dataFilter = listData.get(position).getId();
						// TREE_DATA switches later loads, paging included, to
						// the category request using dataFilter.
						loadDataType = TREE_DATA;
						showSearch.setText(listData.get(position).getLabel());
						loadJournalData(true, 1, resultLvHandler, UIHelper.ACTION_INIT);
						if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
							drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}
			}
		});
		treeLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A long click filters by the tree ID of any node that has one, leaf or not,
				// without expanding it; returning true consumes the event.
				if (!StringUtils.isEmpty(listData.get(position).getTreeId())) {
					// 滚动至顶部
					scrollView.smoothScrollTo(0, 0);
					// 数据筛选
					dataFilter = listData.get(position).getTreeId();
					loadDataType = TREE_DATA;
					showSearch.setText(listData.get(position).getLabel());
					loadJournalData(true, 1, resultLvHandler, UIHelper.ACTION_INIT);
					if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
						drawerLayout.closeDrawer(Gravity.RIGHT);
				}
				return true;
			}
		});
		showSearch.setText(searchKeyword);
		// 搜索关键词为空时直接打开分类栏
		if (searchKeyword != null && searchKeyword.equals("")
				&& !drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			drawerLayout.openDrawer(Gravity.RIGHT);
		}
		drawerLayout.setDrawerListener(new DrawerLayoutStateListener());
		backLinear.setOnClickListener(this);
		treeLinear.setOnClickListener(this);
		totopBtn.setOnClickListener(this);
		collectBtn = (Button) findViewById(R.id.collectBtn); // 初始化收藏文摘按钮
		showJournalName = (TextView) findViewById(R.id.showJournalName);
		showNotesCn = (TextView) findViewById(R.id.showNotesCn);
		showShortName = (TextView) findViewById(R.id.showShortName);
		showFactor = (TextView) findViewById(R.id.showFactor);
		showYear = (TextView) findViewById(R.id.showYear);
		showCircle = (TextView) findViewById(R.id.showCircle);
		showPublisher = (TextView) findViewById(R.id.showPublisher);
		showCountry = (TextView) findViewById(R.id.showCountry);
		showLanguage = (TextView) findViewById(R.id.showLanguage);
		showIssn = (TextView) findViewById(R.id.showIssn);
		showIntroCn = (TextView) findViewById(R.id.showIntroCn);
		showCategory = (TextView) findViewById(R.id.showCategory);
		showEnKeyword = (TextView) findViewById(R.id.showEnKeyword);
		showCnKeyword = (TextView) findViewById(R.id.showCnKeyword);
		norecordLinear = (LinearLayout) findViewById(R.id.norecordLinear);
		dateList = (NoScrollListView) findViewById(R.id.dateList);
		dateData = new ArrayList<>();
		dateListAdapter = new JournalDateAdapter(this, dateData);
		dateList.setAdapter(dateListAdapter);
		collectBtn.setOnClickListener(this);// 为收藏文摘按钮添加单击事件
	}

	/**
	 * 初始化期刊集合GridView
	 */
	private void initGridview() {
		scrollView = (ListenBottomScrollView) findViewById(R.id.scrollView);
		gridView = (NoScrollGridView) findViewById(R.id.journalGrid);
		journalAdapter = new JournalAdapter(this, journalGridData);
		journalGrid_footer = (LinearLayout) findViewById(R.id.loadFooter);
		journalGrid_foot_more = (TextView) journalGrid_footer
				.findViewById(R.id.listview_foot_more);
		journalGrid_foot_progress = (ProgressBar) journalGrid_footer
				.findViewById(R.id.listview_foot_progress);
		gridView.setAdapter(journalAdapter);
		// All grid pages use this one handler, with PAGE_SIZE as the threshold between the more
		// and full states.
		resultLvHandler = getLvHandler(gridView, journalAdapter,
				journalGrid_foot_more, journalGrid_foot_progress,
				UIHelper.PAGE_SIZE, stateLayout);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 列表项被单击的监听事件
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// Tapping a journal stores its ID, which both loadData and collectJournal send,
				// then fetches its details.
				if (view != journalGrid_footer) {
					journalId = journalGridData.get(pos).getId();
					loadData();
				}
			}

		});

		scrollView.setScrollBottomListener(new ListenBottomScrollView.ScrollBottomListener() {
			@Override
			public void scrollBottom() {
				// 状态1：可加载更多；2：加载中
				if (!journalGridData.isEmpty()
						&& StringUtils.toInt(gridView.getTag()) == UIHelper.LISTVIEW_DATA_MORE) {
					gridView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					journalGrid_foot_more.setText(R.string.load_ing);
					journalGrid_foot_progress.setVisibility(View.VISIBLE);
					// Example: with a page size of 20 and 40 journals loaded, 40 / 20 + 1 asks for
					// page 3.
					int pageIndex = allSum / UIHelper.PAGE_SIZE + 1;
					loadJournalData(false, pageIndex, resultLvHandler, UIHelper.ACTION_SCROLL);
				}

			}
		});

	}

	/**
	 * Builds the grid's result handler: msg.what is the page's item count or -1 on failure, and
	 * arg1 is the action, both as set by loadJournalData.
	 */
	private Handler getLvHandler(final GridView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize,
			final StateLayout stateLayout) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A count below pageSize marks the list FULL, a full page keeps it MORE; with 20
				// per page, 20 items allow another scroll load while 7 stop paging.
				if (msg.what >= 0) {
					handleLvData(msg);
					if (msg.what < pageSize) {
						lv.setTag(UIHelper.LISTVIEW_DATA_FULL);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				stateLayout.setStateType(4);
				// Checked after every reply: an empty adapter overrides the tag and state set
				// above with EMPTY and type 3.
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
					stateLayout.setStateType(3);
				}
				progress.setVisibility(View.GONE);
				// Only REFRESH jumps to the first item; INIT and SCROLL keep the position.
				if (msg.arg1 == UIHelper.ACTION_REFRESH) {
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * INIT and REFRESH replace the list and set allSum to the page size; SCROLL appends and adds
	 * to it; other actions change nothing.
	 */
	private void handleLvData(Message msg) {
		switch (msg.arg1) {
		case UIHelper.ACTION_INIT:
		case UIHelper.ACTION_REFRESH:
			ArrayList<JournalBean> tempJournallist = (ArrayList<JournalBean>) msg.obj;
			allSum = msg.what;
			journalGridData.clear();
			journalGridData.addAll(tempJournallist);
			// arg2 carries the server's total count; the toast with it appears only on init and
			// only when it is positive.
			if (msg.arg1 == UIHelper.ACTION_INIT && msg.arg2 > 0) {
				NewToast.makeText(this,
						getString(R.string.new_toast_message, msg.arg2), false)
						.show();
			}
			break;
		case UIHelper.ACTION_SCROLL:
			ArrayList<JournalBean> tempJournallist1 = (ArrayList<JournalBean>) msg.obj;
			allSum += msg.what;
			journalGridData.addAll(tempJournallist1);
			break;
		}
	}

	/**
	 * 递归遍历整个Tree列表中指定节点的所有子节点的Id
	 * 
	 * @param treeBeanParent
	 */
	private void getRemoveId(TreeBean treeBeanParent) {
		// Recursion stops at a node that is collapsed or not loaded; each child's ID is added
		// after its own descendants, so a collapsed child is still collected but nothing below it
		// is visited.
		if (!treeBeanParent.isExpanded() || !treeBeanParent.isLoadedChildren()) {
			return;
		} else {
			for (int i = 0; i < treeBeanParent.getChildrenList().size(); i++) {
				getRemoveId(treeBeanParent.getChildrenList().get(i));
				allChildrenId.add(treeBeanParent.getChildrenList().get(i)
						.getTreeId());
			}
		}
	}

	/**
	 * 获取期刊集合(支持分页+加载首页+加载更多)
	 * 
	 * @param isShowDialog
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadJournalData(final boolean isShowDialog,
			final int pageIndex, final Handler handler, final int action) {
		// The dialog appears only when the caller asks for it; the first load and scroll loads
		// pass false and rely on stateLayout or the footer progress bar.
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
			}
			loadingDialog.show();

		}
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<>();
					// Three parameter sets: category search by JKWords, letter search by Filter,
					// and the default keyword search by JKWords with an empty Filter.
					if (loadDataType == TREE_DATA) {
						paramMap.put("GoName", "jourtree");
						paramMap.put("JKWords", dataFilter);// 传递分类ID
						paramMap.put("DispSort", "5");
					} else if (loadDataType == INDICATOR) {
						paramMap.put("GoName", "jourone");
						paramMap.put("Filter", searchKeyword);
					} else {
						paramMap.put("GoName", "jourone");
						paramMap.put("JKWords", searchKeyword);
						paramMap.put("Filter", "");
						paramMap.put("DispSort", "5");
					}
					paramMap.put("PageNo", pageIndex + "");
					paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					JournalList list = Parse.getJournalSearchList(
							JournalSearchResultActivity.this,
							ConstVar.JOURNAL_LIST_URL, paramMap);
					// what is the number of journals in this page, obj the list itself and arg2
					// the server's total count.
					msg.what = list.getJournalList().size();
					msg.obj = list.getJournalList();
					msg.arg2 = list.getTotalNum();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// arg1 is set on both paths so the handler can tell init from scroll even on
				// failure.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载文摘学科分类Tree(层级加载)
	 * 
	 * @param parentTree
	 * @param parentPosition
	 */
	private void loadTree(final TreeBean parentTree, final int parentPosition) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<>();
					paramMap.put("class", "1");
					paramMap.put("tree", parentTree.getTreeId());
					ArrayList<TreeBean> list = Parse.parseTreeList(
							JournalSearchResultActivity.this,
							ConstVar.JOURNAL_TREE, paramMap, parentTree);
					// Insertion is posted to the main thread because listData backs the adapter;
					// it is queued before the message below, so the rows exist when handler code 2
					// marks the parent expanded.
					handler.post(new Runnable() { public void run() { listData.addAll(parentPosition, list); treeAdapter.notifyDataSetChanged(); } });
					// A parent with a tree ID gets code 2 with arg1 = parentPosition - 1, the
					// parent's own row; a parent with an empty ID only refreshes.
					if (parentTree.getTreeId() != null
							&& parentTree.getTreeId().length() > 0) {// 有子节点
						msg.what = 2;
					} else {// 没有子节点
						msg.what = 1;
					}
					msg.arg1 = parentPosition - 1;
				} catch (Exception e) {
					e.printStackTrace();
					// On failure code -1 reaches the default case, so the tree is left as it was.
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载文摘学科分类Tree(第一次加载只传递顶级分类)
	 * 
	 * @param parentTree
	 * @param parentPosition
	 */
	private void loadInitTree(final TreeBean parentTree,
			final int parentPosition) {
		// 分类一起加载 ->
		// 1、加载顶级分类且第一次加载 ，传递0 ->
		// 2、加载顶级分类且第一次加载完毕，传递List[0].treeid
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// Holds the top-level nodes for the second step; final so the posted runnable can
				// read it.
				final ArrayList<TreeBean> topList = new ArrayList<>();
				// 1、加载顶级分类且第一次加载 ，传递0
				try {
					HashMap<String, String> paramMap = new HashMap<>();
					paramMap.put("class", "1");
					paramMap.put("tree", parentTree.getTreeId());
					topList.addAll(Parse.parseTreeList(
							JournalSearchResultActivity.this,
							ConstVar.JOURNAL_TREE, paramMap, parentTree));
					handler.post(new Runnable() { public void run() { listData.addAll(parentPosition, topList); treeAdapter.notifyDataSetChanged(); } });
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// 2、加载第一个顶级分类的子分类
				try {
					HashMap<String, String> paramMap = new HashMap<>();
					paramMap.put("class", "1");
					// If the first request failed, topList is empty and get(0) throws; that is
					// caught below, so a single message with code -1 is sent.
					paramMap.put("tree", topList.get(0).getTreeId());
					// Shadows the method parameter: from here parentTree is the first top-level
					// node.
					TreeBean parentTree = topList.get(0);
					ArrayList<TreeBean> list = Parse.parseTreeList(
							JournalSearchResultActivity.this,
							ConstVar.JOURNAL_TREE, paramMap, parentTree);
					// Children of the first top-level node go in at parentPosition + 1, right
					// under it, and arg1 = 0 makes handler code 2 mark row 0 expanded, which is
					// that node when parentPosition is 0, as onCreate passes.
					handler.post(new Runnable() { public void run() { listData.addAll(parentPosition + 1, list); treeAdapter.notifyDataSetChanged(); } });
					if (parentTree.getTreeId() != null
							&& parentTree.getTreeId().length() > 0) {// 有子节点
						msg.what = 2;
					} else {// 没有子节点
						msg.what = 1;
					}
					msg.arg1 = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}

				// One message is sent for both steps, carrying the values set by the last step
				// that set them.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 期刊信息(包括发行日期)
	 */
	private void loadData() {
		// Without a network connection nothing happens and no message is sent.
		if (NetworkUtils.isNetworkConnected(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<>();
						paramMap.put("GoName", "get_content");
						paramMap.put("vid", journalId);
						journal = Parse.getJournalInfo(
								JournalSearchResultActivity.this,
								ConstVar.JOURNAL_LIST_URL, paramMap);
						// A null result and any exception both end as code 4, the error toast.
						if (journal == null) {
							msg.what = 4;
						} else {
							msg.what = 3;
							// The dates go to handler case 3, which puts them in place of the old
							// ones, so a journal without dates leaves the list empty.
							ArrayList<Filter> dateList = new ArrayList<>();
							msg.obj = dateList;

							String dateStr = journal.getDateStr();

							// 格式：年份;日期;日期#年份;日期...
							if (!StringUtils.isEmpty(dateStr)) {
								// Example: "A;x;y#B;z" gives a Filter typed A holding x and y,
								// expanded, and one typed B holding z, collapsed; each entry uses
								// the date text as both key and value.
								String[] sections = dateStr.split("#");
								for (int i = 0; i < sections.length; i++) {
									String[] dates = sections[i].split(";");
									// The first field of each section is its header; a section
									// without ';' yields a header with no entries.
									String headerDate = dates[0];
									Filter filter = new Filter();
									filter.setType(headerDate);
									for (int j = 1; j < dates.length; j++) {
										MyMap myMap = new MyMap();
										myMap.setKey(dates[j]);
										myMap.setValue(dates[j]);
										if (filter != null) {
											filter.getList().add(myMap);
										}
									}
									// Only the first section starts expanded.
									if (i == 0) {
										filter.setExpanded(true);
									} else {
										filter.setExpanded(false);
									}
									dateList.add(filter);
								}
							}
						}

					} catch (Exception e) {
						msg.what = 4;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 收藏期刊
	 */
	private void collectJournal() {
		// The stored user is read before the network check; the request sends its phone and
		// password as credentials.
		final UserInfo user = (UserInfo) Tool.readObject(
				JournalSearchResultActivity.this, "user");
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在提交...");
			}
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<>();
						paramMap.put("GoName", "collect");
						paramMap.put("username", user.getUserPhone());
						paramMap.put("password", user.getPwd());
						paramMap.put("product", "B");
						paramMap.put("vid", journalId);
						ReceiveMessage reMsg = Parse.parseResult(
								JournalSearchResultActivity.this,
								ConstVar.COLLECT_JOURNAL, paramMap);
						msg.what = 5;
						msg.obj = reMsg.getMsg();
						if (reMsg.isSuccess()) {
							// On success a broadcast reports one more collected item in category
							// 5; the server's message is shown in a toast whether or not it
							// succeeded.
							sendBroadcast(5, 1);
						}
					} catch (Exception e) {
						// Any failure, including a missing stored user, gives code 4.
						msg.what = 4;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param category
	 * @param num
	 */
	private void sendBroadcast(int category, int num) {
		// Receivers of update_collect_num get the category and count as int extras.
		Intent mIntent = new Intent("update_collect_num");
		mIntent.putExtra("category", category);
		mIntent.putExtra("num", num);
		sendBroadcast(mIntent);
	}

	@Override
	public void onMultipleTVItemClick(View view, int position) {
	}

	@Override
	public void letterIndicatorFinish(String letter) {
		if (NetworkUtils.isNetworkConnected(this)) {
			// The letter replaces searchKeyword, and INDICATOR sends it as Filter, so later scroll
			// pages keep searching by that letter.
			searchKeyword = letter;
			showSearch.setText(searchKeyword);
			// 滚动至顶部
			scrollView.smoothScrollTo(0, 0);
			// 字母导航栏数据加载
			loadDataType = INDICATOR;
			loadJournalData(true, 1, resultLvHandler, UIHelper.ACTION_INIT);
		} else {
			Toast.makeText(JournalSearchResultActivity.this, "网络没有连接，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backLinear:
			finish();
			break;
		case R.id.totopBtn:
			// 滚动至顶部
			scrollView.smoothScrollTo(0, 0);
			break;
		case R.id.treeLinear:
			// The category title toggles the right drawer.
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
			break;
		case R.id.collectBtn:
			collectJournal();
			break;
		}

	}

	/**
	 * DrawerLayout状态变化监听器
	 */
	private class DrawerLayoutStateListener extends DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@Override
		public void onDrawerClosed(View drawerView) {
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}
	}
}
