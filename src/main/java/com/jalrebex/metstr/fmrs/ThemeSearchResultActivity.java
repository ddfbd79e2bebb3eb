/*
 * Shows the results of a keyword search as a paged list, a lazily loaded tree browser in a
 * right-hand drawer, and a detail pane for one chosen term whose subheadings can be ticked.
 * Network work runs on plain worker threads that report back as Messages: result pages go to
 * resultLvHandler, and tree and detail results go to handler. Both handlers run on the main
 * thread, so listData, themelvData and allSum are only changed there. themeId is set by clicks in
 * either list and read by the detail thread; that thread stores its result in themeBean, which the
 * search button then turns into query parameters for TextSearchResultActivity. onCreate must read
 * the text size and keyword before initView, and initView must run before initListview because the
 * list handler captures stateLayout.
 */
package com.jalrebex.metstr.fmrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.ThemeAdapter;
import com.jalrebex.metstr.adapter.TreeAdapter;
import com.jalrebex.metstr.adapter.ViceThemeAdapter;
import com.jalrebex.metstr.bean.SwitchType;
import com.jalrebex.metstr.bean.ThemeBean;
import com.jalrebex.metstr.bean.ThemeList;
import com.jalrebex.metstr.bean.TreeBean;
import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UIHelper;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.NewToast;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeSearchResultActivity extends Activity implements View.OnClickListener {

	private LinearLayout backLinear;// 返回

	private LinearLayout searchLinear;// 重新搜索
	
	private TextView treeLinear;// 树形浏览

	private TextView showSearch;// 显示搜索词

	private DrawerLayout drawerLayout;

	private ListView treeLv;

	/**
	 * Flattened tree rows as shown in the drawer; a node's children are inserted directly after
	 * it, so a row's index is also its position in treeLv.
	 */
	private ArrayList<TreeBean> listData;

	private TreeAdapter treeAdapter;

	private Button totopBtn;// 回到顶部

	private StateLayout stateLayout;// 状态图

	private LinearLayout norecordLinear;// 空数据
	// 显示标题UI元素
	private TextView showThemeTitle;

	private TextView showCnNotes;

	private TextView showEnNotes;

	private ListView viceThemeList;

	/**
	 * Subheadings of the term now shown; the search button reads each row's selected flag from
	 * this list.
	 */
	private ArrayList<SwitchType> viceThemeData;

	private ViceThemeAdapter viceThemeAdapter;

	private LinearLayout noExpansionLinear;

	private CheckBox noExpansionCheck;

	private LinearLayout justMainLinear;

	private CheckBox justMainCheck;

	private Button searchBtn;

	/** 搜索结果 */
	private ListView themeResultLv;

	/**
	 * Backing list of themeAdapter; handleLvData only replaces or appends it on the main thread.
	 */
	private List<ThemeBean> themelvData = new ArrayList<ThemeBean>();

	private ThemeAdapter themeAdapter;

	/**
	 * Number of result rows loaded so far; init and refresh reset it to the first page's size, and
	 * each scroll page adds its own size.
	 */
	private int allSum = 0;

	private View themelv_footer;

	private TextView themelv_foot_more;

	private ProgressBar themelv_foot_progress;
	// ListView使用的Handler
	private Handler resultLvHandler;
	// 加载ProgressDialog
	private Dialog loadingDialog;

	private SharedPreferences pre;
	/**
	 * Fallback used when no "textSize" entry is stored in the "config" preferences.
	 */
	private int textDefaultSize = 18;// 字体大小
	// 传过来的主题代号
	private String themeId;
	// 上一页传过来的值
	private String searchKeyword;

	private String intentFlag;
	// 该主题词
	private ThemeBean themeBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themeresult);
		MyApplication.getInstance().addActivity(this);

		// Read before initView, which shows the keyword and opens the drawer when it is empty.
		searchKeyword = getIntent().getStringExtra("keyword");
		// 字体大小需在初始化控件前读取
		pre = this.getSharedPreferences("config", MODE_PRIVATE);
		textDefaultSize = pre.getInt("textSize", 18);
		initView();
		initListview();
		themeId = getIntent().getStringExtra("id");
		intentFlag = getIntent().getStringExtra("intent");

		if (NetworkUtils.isNetworkConnected(ThemeSearchResultActivity.this)) {
			// themelvData is still empty here on creation, so the first page is always requested
			// with ACTION_INIT when the network is up.
			if (themelvData.isEmpty()) {
				stateLayout.setStateType(2);
				loadThemeData(1, resultLvHandler, UIHelper.ACTION_INIT);
			}
			// A root node with an empty treeId and level -1 fetches the top level; inserting at
			// index 0 puts it at the top, and the empty id makes loadTree send what=1, so no
			// parent row is flagged.
			TreeBean treeBean = new TreeBean();
			treeBean.setTreeId("");
			treeBean.setLevel(-1);
			loadTree(treeBean, 0);
		} else {
			stateLayout.setStateType(1);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		
		searchLinear = (LinearLayout) findViewById(R.id.searchLinear);
		
		showSearch = (TextView) findViewById(R.id.showSearch);
		
		treeLinear = (TextView) findViewById(R.id.treeLinear);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		treeLv = (ListView) findViewById(R.id.treeLv);

		stateLayout = (StateLayout) findViewById(R.id.state_layout);

		totopBtn = (Button) findViewById(R.id.totopBtn);

		norecordLinear = (LinearLayout) findViewById(R.id.norecordLinear);

		listData = new ArrayList<TreeBean>();

		treeAdapter = new TreeAdapter(this, listData);

		treeLv.setAdapter(treeAdapter);

		treeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A node with unloaded children fetches them into the slot after itself; any other
				// tap either collapses an expanded node or, for a leaf with an id, opens its
				// details.
				if (listData.get(position).isLoadedChildren() == false && listData.get(position).isHaveChildren()) {
					// 子节点信息未加载,加载
					loadTree(listData.get(position), position + 1);
				} else {
					// 已经加载子节点信息，进行折叠
					if (listData.get(position).isExpanded() && listData.get(position).isLoadedChildren()) {
						// 当前节点处于展开状态
						allChildrenId.clear();
						// Collects every visible descendant id, so a collapse also removes
						// grandchildren of expanded child nodes.
						getRemoveId(listData.get(position));
						// Removing through the iterator avoids a ConcurrentModificationException
						// while walking listData.
						Iterator<TreeBean> iter = listData.iterator();
						while (iter.hasNext()) {
							TreeBean treeBean = iter.next();
							for (int i = 0; i < allChildrenId.size(); i++) {
								if (treeBean.getTreeId().equals(allChildrenId.get(i))) {
									iter.remove();
								}
							}
						}
						
						// Descendants sit after the parent, so removing them leaves the parent at
						// the same index; clearing the loaded flag makes the next tap fetch the
						// children again from the server.
						listData.get(position).setLoadedChildren(false); // 重置标志位
						listData.get(position).setExpanded(false);
						handler.sendEmptyMessage(1);
					}
					// Only leaf rows with a non-empty id load details on a single tap; parent rows
					// need a long press.
					if (!listData.get(position).isHaveChildren() && !StringUtils.isEmpty(listData.get(position).getId())) {
						themeId = listData.get(position).getId();
						loadContentData(1);
						if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
							drawerLayout.closeDrawer(Gravity.RIGHT);
						}
					}
				}
			}
		});
		// A long press loads details for any row with an id, parents included; returning true
		// consumes the event so no click follows.
		treeLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!StringUtils.isEmpty(listData.get(position).getId())) {
					themeId = listData.get(position).getId();
					loadContentData(1);
					if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}
				return true;
			}
		});

		showSearch.setText(searchKeyword);
		// Only an empty keyword opens the tree drawer at start; a null keyword leaves it closed.
		if (searchKeyword != null && searchKeyword.equals("")) {
			if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		}
		
		drawerLayout.setDrawerListener(new DrawerLayoutStateListener());

		backLinear.setOnClickListener(this);
		
		searchLinear.setOnClickListener(this);
		
		treeLinear.setOnClickListener(this);

		totopBtn.setOnClickListener(this);

		// 下面是初始化UI元素
		showThemeTitle = (TextView) findViewById(R.id.showThemeTitle);

		showCnNotes = (TextView) findViewById(R.id.showCnNotes);
		showEnNotes = (TextView) findViewById(R.id.showEnNotes);
		viceThemeList = (ListView) findViewById(R.id.viceThemeList);
		viceThemeData = new ArrayList<SwitchType>();
		viceThemeAdapter = new ViceThemeAdapter(ThemeSearchResultActivity.this, viceThemeData);
		viceThemeList.setAdapter(viceThemeAdapter);
		noExpansionLinear = (LinearLayout) findViewById(R.id.noExpansionLinear);
		justMainLinear = (LinearLayout) findViewById(R.id.justMainLinear);
		justMainCheck = (CheckBox) findViewById(R.id.justMainCheck);
		noExpansionCheck = (CheckBox) findViewById(R.id.noExpansionCheck);
		searchBtn = (Button) findViewById(R.id.searchBtn);

		showCnNotes.setTextSize(textDefaultSize);
		showEnNotes.setTextSize(textDefaultSize);

		searchBtn.setOnClickListener(this);
		noExpansionLinear.setOnClickListener(this);
		justMainLinear.setOnClickListener(this);
	}

	private void initListview() {
		themeResultLv = (ListView) findViewById(R.id.listview);

		themeAdapter = new ThemeAdapter(this, themelvData);

		themelv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		themelv_foot_more = (TextView) themelv_footer.findViewById(R.id.listview_foot_more);
		themelv_foot_progress = (ProgressBar) themelv_footer.findViewById(R.id.listview_foot_progress);

		themeResultLv.addFooterView(themelv_footer);// 添加底部视图 必须在setAdapter前
		themeResultLv.setAdapter(themeAdapter);
		// The handler captures stateLayout, so initView must have set it first.
		resultLvHandler = this.getLvHandler(themeResultLv, themeAdapter, themelv_foot_more, themelv_foot_progress,
				UIHelper.PAGE_SIZE, stateLayout);
		themeResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The footer is a list row whose position equals themelvData.size(), so it is
				// skipped to keep pos a valid index into themelvData.
				if (view == themelv_footer) {
					return;
				}
				themeId = themelvData.get(pos).getId();
				loadContentData(1);
			}
		});

		themeResultLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when the footer is the last visible row and the tag
				// says more data exists.
				if (!themelvData.isEmpty()) {
					// listview数据非空
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(themelv_footer) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					int lvDataState = StringUtils.toInt(themeResultLv.getTag());
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						// Setting the LOADING tag before the request stops further scroll events
						// from starting duplicate page loads until the handler resets the tag.
						themeResultLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						themelv_foot_more.setText(R.string.load_ing);
						themelv_foot_progress.setVisibility(View.VISIBLE);
						// The page number is derived from the rows already held, so 30 loaded rows
						// give 30 / 15 + 1 = 3.
						int pageIndex = allSum / UIHelper.PAGE_SIZE + 1;
						loadThemeData(pageIndex, resultLvHandler, UIHelper.ACTION_SCROLL);
					}
				}
			}
		});
	}

	/**
	 * listview 通用Handler
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @param stateLayout
	 * @return 处理列表加载结果的Handler
	 */
	private Handler getLvHandler(final ListView lv, final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize, final StateLayout stateLayout) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what is the row count of the page, or -1 on error; with a page size of 15, a
				// page of 12 rows marks the list FULL and a page of exactly 15 marks it MORE.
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
					// 有异常—显示加载出错
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				// Type 4 is set after every message, then replaced by type 3 whenever the adapter
				// holds no rows, including after an error on the first page.
				stateLayout.setStateType(4);
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
					stateLayout.setStateType(3);
				}
				progress.setVisibility(View.GONE);

				// A refresh jumps back to the first row; init and scroll keep the current
				// position.
				if (msg.arg1 == UIHelper.ACTION_REFRESH) {
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * listview数据处理
	 * 
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	private void handleLvData(Message msg) {
		// Init and refresh replace the rows and reset allSum, while scroll appends; for example,
		// pages of 15 then 15 give allSum 30, so the next page index is 3.
		switch (msg.arg1) {
		case UIHelper.ACTION_INIT:
		case UIHelper.ACTION_REFRESH:
			ArrayList<ThemeBean> tempThemeList = (ArrayList<ThemeBean>) msg.obj;
			allSum = msg.what;
			themelvData.clear();// 先清除原有数据
			themelvData.addAll(tempThemeList);
			// arg2 is the total match count from the server, shown in a toast only on the first
			// load when it is above zero.
			if (msg.arg1 == UIHelper.ACTION_INIT && msg.arg2 > 0) {
				NewToast.makeText(this, getString(R.string.new_toast_message, msg.arg2), false).show();
			}
			break;
		case UIHelper.ACTION_SCROLL:
			ArrayList<ThemeBean> tempThemeList1 = (ArrayList<ThemeBean>) msg.obj;
			allSum += msg.what;
			themelvData.addAll(tempThemeList1);
			break;
		}
	}

	/**
	 * Scratch list for one collapse, cleared before each use and filled by getRemoveId on the main
	 * thread.
	 */
	ArrayList<String> allChildrenId = new ArrayList<String>();

	/**
	 * 收集已展开节点下所有子节点的treeId
	 * 
	 * @param treeBeanParent
	 */
	private void getRemoveId(TreeBean treeBeanParent) {
		// Recursion stops at nodes that are not both expanded and loaded, since their children are
		// not rows in listData; a child's own descendants are added before the child itself.
		if (treeBeanParent.isExpanded() && treeBeanParent.isLoadedChildren()) {
			for (int i = 0; i < treeBeanParent.getChildrenList().size(); i++) {
				getRemoveId(treeBeanParent.getChildrenList().get(i));
				allChildrenId.add(treeBeanParent.getChildrenList().get(i).getTreeId());
			}
		} else {
			return;
		}
	}

	/**
	 * Main-thread handler for tree and detail results; the loading dialog is dismissed after every
	 * message, tree updates included.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				treeAdapter.notifyDataSetChanged();
				break;
			case 2:
				// arg1 is parentPosition - 1, the index of the expanded parent row.
				listData.get(msg.arg1).setLoadedChildren(true);
				listData.get(msg.arg1).setExpanded(true);
				treeAdapter.notifyDataSetChanged();
				break;

			case 3://加载详细信息
				if (msg.obj != null) {
					ThemeBean theme = (ThemeBean) msg.obj;
					showThemeTitle.setText(theme.getWordEn() + "(" + theme.getWordCn() + ")");
					showCnNotes.setText(theme.getCnNotes());//显示当前的中文注释
					showEnNotes.setText(theme.getEnNotes());//显示当前的英文注释
					viceThemeData.clear();
					viceThemeData.addAll(theme.getViceThemeList());//显示当前的亚主题
					viceThemeAdapter.notifyDataSetChanged();
					if (norecordLinear.getVisibility() == View.VISIBLE) {
						norecordLinear.setVisibility(View.GONE);
					}
				}
				break;
			// Both a null detail result and any exception from the detail request arrive here.
			case 4://加载过程出现错误（数据错误）
				Toast.makeText(ThemeSearchResultActivity.this, "数据请求错误", Toast.LENGTH_SHORT).show();
				break;
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {// 关闭ProgressDialog
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * 加载主题列表数据
	 * 
	 * @param pageIndex
	 * @param handler
	 * @param action
	 */
	private void loadThemeData(final int pageIndex, final Handler handler, final int action) {
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("GoName", "meshone");
					paramMap.put("Seaword", searchKeyword);
					paramMap.put("PageNo", pageIndex + "");
					paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					// Any exception from the request or parsing becomes what=-1, which
					// resultLvHandler shows as a load error.
					ThemeList list = Parse.parseThemeList(ThemeSearchResultActivity.this, ConstVar.THEME_SEARCH_URL,
							paramMap);
					msg.what = list.getThemeList().size();
					msg.obj = list.getThemeList();
					msg.arg2 = list.getTotalNum();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The action travels in arg1 so the handler knows whether to replace or append
				// rows.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载树形列表数据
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
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("tree", parentTree.getTreeId());
					ArrayList<TreeBean> list = Parse.parseTreeList(ThemeSearchResultActivity.this,
							ConstVar.THEME_TREE, paramMap, parentTree);
					// The rows are inserted by a Runnable posted to the same handler before the
					// flag message is sent, so the queue inserts the children before the parent is
					// marked expanded.
					handler.post(new Runnable() { public void run() { listData.addAll(parentPosition, list); treeAdapter.notifyDataSetChanged(); } });
					// Only the root request has an empty treeId; it sends what=1 for a plain
					// refresh, while child loads send what=2 to flag the parent.
					if (parentTree.getTreeId() != null && parentTree.getTreeId().length() > 0) {
						msg.what = 2;
					} else {
						msg.what = 1;
					}
					msg.arg1 = parentPosition - 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载页面的数据
	 * 
	 * @param action
	 */
	private void loadContentData(final int action) {
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(ThemeSearchResultActivity.this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
			// The dialog is built once and reused; it is closed by handler when the detail message
			// arrives.
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(ThemeSearchResultActivity.this, "正在提交...");
			}
			loadingDialog.show();// 显示ProgressDialog
			new Thread(new Runnable() {
				@Override
				public void run() {
					HashMap<String, String> viceThemeMap = parseViceThemeMap();
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "get_content");
						paramMap.put("vid", themeId);
						// If the request returns null, themeBean becomes null and the search
						// button stops working; if it throws, themeBean keeps the previous term.
						themeBean = Parse.getThemeInfo(ThemeSearchResultActivity.this, ConstVar.THEME_SEARCH_URL,
								paramMap, viceThemeMap);
						if(themeBean == null){
							msg.what = 4;
						} else{
							msg.what = 3;
							msg.obj = themeBean;
						}
					} catch (Exception e) {
						// 有异常时按数据错误处理
						msg.what = 4;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	// 解析出亚主题选项
	private HashMap<String, String> parseViceThemeMap() {
		// Maps each stored subheading key to "EN(CN)"; on a JSONException the entries parsed so
		// far are returned, possibly none.
		HashMap<String, String> viceMap = new HashMap<String, String>();
		try {
			/** 本地保存的亚主题列表 */
			String viceThemeStr = (String) Tool.readObject(ThemeSearchResultActivity.this, "vice_theme");
			/** 亚主题列表 —— 转换JSON对象 */
			JSONArray array = new JSONArray(viceThemeStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = (JSONObject) array.get(i);
				viceMap.put(jsonObject.getString("key"),
						jsonObject.getString("EN") + "(" + jsonObject.getString("CN") + ")");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return viceMap;
	}

	private class DrawerLayoutStateListener extends DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			// Reports the user action code "22" each time the drawer is fully opened.
			Parse.userAction("22");
		}

		@Override
		public void onDrawerClosed(View drawerView) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and new search both close this screen and return to the previous one.
		case R.id.backLinear:// 返回键
		case R.id.searchLinear:// 重新搜索
			this.finish();// 执行返回上一界面操作
			break;
		case R.id.totopBtn://点击回到顶部
			themeResultLv.setSelection(0);
			break;
		case R.id.searchBtn://点击确定时的搜索
			if (themeBean != null) {
				String viceThemeStr = ""; // 选中的亚主题
				// Collects arg1 of each selected subheading row, in list order, comma-joined.
				for (int i = 0; i < viceThemeData.size(); i++) {
					if (viceThemeData.get(i).isSelected()) {
						if (i == viceThemeData.size() - 1) {
							viceThemeStr += viceThemeData.get(i).getArg1();
						} else {
							viceThemeStr += viceThemeData.get(i).getArg1() + ",";
						}
					}
				}
				// A trailing comma remains when the last selected row is not the final row; for
				// selections at rows 0 and 2 of four, "a0,a2," becomes "a0,a2".
				if (viceThemeStr.endsWith(",")) {
					viceThemeStr = viceThemeStr.substring(0, viceThemeStr.length() - 1);
				}

				// The query parameters go in the IntentData singleton's shared map, not the
				// Intent; clearing it first drops keys left from any earlier request.
				IntentData.getInstance().getParamMap().clear();
				IntentData.getInstance().getParamMap().put("GoName", "mesh_detail");
				IntentData.getInstance().getParamMap().put("post_words", themeBean.getWordEn());
				IntentData.getInstance().getParamMap().put("Post_tp", themeBean.getFlag());
				IntentData.getInstance().getParamMap().put("post_ds", themeBean.getCategoryNo());
				IntentData.getInstance().getParamMap().put("Post_AQ", viceThemeStr);
				// The checkbox states are sent as the strings "true" or "false".
				IntentData.getInstance().getParamMap().put("post_Maj", justMainCheck.isChecked() + "");
				IntentData.getInstance().getParamMap().put("post_NoExp", noExpansionCheck.isChecked() + "");

				Intent intent = new Intent();
				intent.setClass(ThemeSearchResultActivity.this, TextSearchResultActivity.class);
				intent.putExtra("intent", "theme");
				intent.putExtra("keyword", themeBean.getWordEn());
				intent.putExtra("title", "主题词查询");
				startActivity(intent);
			}
			break;
		case R.id.treeLinear://显示项目树
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
			break;
		case R.id.noExpansionLinear:// 不展开
			// Tapping the row flips its checkbox, so the whole row acts as the toggle.
			noExpansionCheck.setChecked(noExpansionCheck.isChecked() ? false : true);
			break;
		case R.id.justMainLinear:// 只看主项
			justMainCheck.setChecked(justMainCheck.isChecked() ? false : true);
			break;
		}
	}
}
