/*
 * Shows a paged list of thesaurus terms (主题词) found by a typed keyword or by parameters the caller
 * left in IntentData, next to a right-side drawer holding a term tree that is fetched one level at
 * a time. Picking a term in the list or the tree fetches its details into the title, the two notes
 * views and a list of sub-headings that can be checked. The content search button writes a query
 * built from those details into IntentData and opens ClinicalSearchResultActivity. All requests
 * run on plain threads or an AsyncTask and report back through Messages: resultLvHandler handles
 * list pages, and handler handles tree levels and term details. Paging depends on the fields
 * allSum and themelvData and on the list view's tag, which only the UI thread changes.
 */
package com.jalrebex.metstr.febm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.AutocomAdapter;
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
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on its own views come to onClick; list, tree and editor events use anonymous listeners
 * set up in initView and initListview.
 */
public class FebmThemeResultActivity extends Activity implements
		View.OnClickListener {
	private DrawerLayout drawerLayout;// 侧边抽屉
	private TextView showPreviousName, showTitle, showThemeTitle, showCnNotes,
			showEnNotes;//标题及内容
	private AutoCompleteTextView inputKeyword;// 主题词输入
	private LinearLayout backLinear, norecordLinear, noExpansionLinear,
			justMainLinear;// 返回键
	private Button searchBtn, totopBtn, contentSearchBtn;
	/**
	 * Built by getLvHandler in initListview, so it is null until then; onCreate makes its first
	 * loadThemeData call only after initListview.
	 */
	private Handler resultLvHandler;// 主题词结果listview
	private ListView themeResultLv;
	/**
	 * Backing list of themeAdapter, changed only in handleLvData on the UI thread: cleared and
	 * refilled for a new query, appended to for load-more.
	 */
	private List<ThemeBean> themelvData = new ArrayList<ThemeBean>();
	private ThemeAdapter themeAdapter;// 主题词结果listview适配器
	private View themelv_footer;
	private TextView treeLinear, themelv_foot_more;
	private ProgressBar themelv_foot_progress;
	private StateLayout stateLayout;// 状态布局
	private Dialog loadingDialog;
	/**
	 * A flag of "febm_theme" makes selectParams build a keyword search; any other value reuses
	 * intentParams. themeId is the term whose details loadContentData fetches.
	 */
	private String intentFlag, searchKeyword, themeId;
	// The caller's IntentData parameters, copied at start: the content search refills that map.
	private HashMap<String, String> intentParams;
	/**
	 * Rows loaded so far for the current query; the scroll listener uses it to work out the next
	 * page number.
	 */
	private int allSum = 0;
	/**
	 * Scratch list that getRemoveId fills with the tree ids of every visible descendant of a node
	 * being collapsed; cleared before each collapse.
	 */
	ArrayList<String> allChildrenId = new ArrayList<String>();
	private ListView treeLv, viceThemeList;
	/**
	 * Flat list of the visible tree rows in display order; a node's loaded children sit directly
	 * below it.
	 */
	private ArrayList<TreeBean> listData;
	private TreeAdapter treeAdapter;
	private ViceThemeAdapter viceThemeAdapter;// 副主题词adapter
	private AutocomAdapter autoAdapter;// 自动补全adapter
	private ArrayList<SwitchType> viceThemeData;//副主题词
	private SharedPreferences pre;
	/**
	 * Autocomplete suggestions; picking one keeps only the text before its first "(".
	 */
	private Vector<String> autoData = new Vector<String>();
	/**
	 * While true, a LoadAutoData task skips its fetch; onPostExecute sets it back to false.
	 */
	private boolean lock = false;// 自动补全全局变量
	private CheckBox justMainCheck, noExpansionCheck;
	/**
	 * Details of the last term loaded, written on the worker thread in loadContentData; the
	 * content search button does nothing while it is null.
	 */
	private ThemeBean themeBean;
	/**
	 * Text size for the notes views, read from the "config" preferences under "textSize", with 18
	 * when unset.
	 */
	private int textDefaultSize = 18;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.febmtheme_result);
        MyApplication.getInstance().addActivity(this);
        // Extras: the search mode flag, the keyword and the id of a term.
        intentFlag = getIntent().getStringExtra("intent");
        searchKeyword = getIntent().getStringExtra("keyword");
        themeId = getIntent().getStringExtra("id");
        intentFlag=getIntent().getStringExtra("intent");
        intentParams = new HashMap<String, String>(IntentData.getInstance().getParamMap());
        pre=getSharedPreferences("config", MODE_PRIVATE);
        textDefaultSize = pre.getInt("textSize", 
				18);
        // initView has to come first because initListview hands stateLayout, set in initView, to
        // getLvHandler, which keeps it for later.
        initView();
        initListview();

        // With no network, only a state change is made here and nothing is requested; with a
        // network, the first page and the tree's top level are requested at the same time.
        if (NetworkUtils.isNetworkConnected(this)) {
            if (themelvData.isEmpty()) {
                stateLayout.setStateType(2);
                loadThemeData(false, 1, resultLvHandler, UIHelper.ACTION_INIT,selectParams(intentFlag));
            }

            // Pseudo-root: loadTree sends its empty id as "tree", and the empty id makes the reply
            // message's what 1. Because the root is not in listData, indexOf returns -1, so the
            // top level is inserted at index 0.
            TreeBean treeBean = new TreeBean();
            treeBean.setTreeId("");
            treeBean.setLevel(-1);
            loadTree(treeBean);
        } else {
            stateLayout.setStateType(1);
        }

	}
	/**
	 * 初始化view
	 */
	private void initView() {
		showPreviousName = (TextView) findViewById(R.id.showPreviousName);
		showTitle = (TextView) findViewById(R.id.showTitle);
		inputKeyword = (AutoCompleteTextView) findViewById(R.id.inputKeyword);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		totopBtn = (Button) findViewById(R.id.totopBtn);
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		treeLinear = (TextView) findViewById(R.id.treeLinear);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		treeLv = (ListView) findViewById(R.id.treeLv);
		stateLayout = (StateLayout) findViewById(R.id.state_layout);
		listData = new ArrayList<TreeBean>();
		treeAdapter = new TreeAdapter(this, listData);
		treeLv.setAdapter(treeAdapter);
		treeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// A tap does one of three things: a node with children that are not loaded fetches
				// them; an expanded node with loaded children collapses; a row without children
				// but with an id loads its details.
				if (!listData.get(position).isLoadedChildren()
						&& listData.get(position).isHaveChildren()) {
					loadTree(listData.get(position));
					
				} else {
					if (listData.get(position).isExpanded()
							&& listData.get(position).isLoadedChildren()) {
						// Collapse example: A is expanded with children B and C, and B is expanded
						// with child D. getRemoveId(A) collects D, then B, then C, and the loop
						// removes those rows, leaving A alone below its own parent.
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
						// Resetting both flags makes the next tap on this node take the first
						// branch, which fetches its children from the server again instead of
						// reusing the removed rows.
						listData.get(position).setLoadedChildren(false);
						listData.get(position).setExpanded(false);
						handler.sendEmptyMessage(1);
					}
					// Only nodes without children open details on a tap; for parent nodes the long
					// press further down does it.
					if(!listData.get(position).isHaveChildren()&&!StringUtils.isEmpty(listData.get(position).getId())){
						themeId=listData.get(position).getId();
						loadContentData(1);
						if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
							drawerLayout.closeDrawer(Gravity.RIGHT);
					}
				}
			}
		});
		treeLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A long press loads details for any row with an id, parent nodes included;
				// returning true consumes the event.
				if(!StringUtils.isEmpty(listData.get(position).getId())){
					themeId=listData.get(position).getId();
					loadContentData(1);
					if(drawerLayout.isDrawerOpen(Gravity.RIGHT))
						drawerLayout.closeDrawer(Gravity.RIGHT);
				}
				return true;
			}
		});
		
		inputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// The keyboard's search action runs the same search as the search button.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					((InputMethodManager) inputKeyword.getContext()
							.getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									FebmThemeResultActivity.this.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					String content = inputKeyword.getText().toString().trim();
					if (!StringUtils.isEmpty(content)) {
						searchKeyword=content;
						// Switching the flag makes selectParams build keyword parameters instead
						// of reusing the caller's map, and this also holds for later load-more
						// pages of this search.
						intentFlag="febm_theme";
						loadThemeData(true, 1, resultLvHandler, UIHelper.ACTION_INIT,selectParams(intentFlag));
					} else {
						Toast.makeText(FebmThemeResultActivity.this, "请输入主题词",
								Toast.LENGTH_SHORT).show();
					}
					handled = true;
				}
				return handled;
			}
		});
		inputKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// Every non-empty change starts a LoadAutoData task; the lock decides whether that
				// task actually fetches.
				String newText = arg0.toString().trim();
				if (!StringUtils.isEmpty(newText)) {
					new LoadAutoData().execute(newText);
				}
			}
		});
		
		inputKeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Example: a suggestion "abc(xyz)" puts "abc" in the box. setText triggers
				// onTextChanged again, which starts another suggestion task.
				String subStr = autoData.get(arg2).substring(0,autoData.get(arg2).indexOf("("));
				inputKeyword.setText(subStr);
				inputKeyword.setSelection(subStr.length());
			}});
		// An empty but non-null keyword means the caller came to browse, so the tree drawer opens
		// at once; a null keyword leaves it closed.
		if(searchKeyword!=null&&searchKeyword.equals("")&&!drawerLayout.isDrawerOpen(Gravity.RIGHT)){
			drawerLayout.openDrawer(Gravity.RIGHT);
		}
		showTitle.setText("主题词");
		showPreviousName.setText("返回");
		// setText fires the TextWatcher, so a non-empty starting keyword also starts a suggestion
		// fetch.
		inputKeyword.setText(searchKeyword);
		
		drawerLayout.setDrawerListener(new DrawerLayoutStateListener());
		backLinear.setOnClickListener(this);
		treeLinear.setOnClickListener(this);
		totopBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		
		showThemeTitle=(TextView) findViewById(R.id.showThemeTitle);
		showCnNotes=(TextView) findViewById(R.id.showCnNotes);
		showEnNotes=(TextView) findViewById(R.id.showEnNotes);
		viceThemeList=(ListView) findViewById(R.id.viceThemeList);
		viceThemeData = new ArrayList<SwitchType>();
		viceThemeAdapter = new ViceThemeAdapter(this, viceThemeData);
		viceThemeList.setAdapter(viceThemeAdapter);
		noExpansionLinear=(LinearLayout) findViewById(R.id.noExpansionLinear);
		justMainLinear=(LinearLayout) findViewById(R.id.justMainLinear);
		justMainCheck=(CheckBox) findViewById(R.id.justMainCheck);
		noExpansionCheck=(CheckBox) findViewById(R.id.noExpansionCheck);
		contentSearchBtn=(Button) findViewById(R.id.contentSearchBtn);
		norecordLinear=(LinearLayout) findViewById(R.id.norecordLinear);
		
		showCnNotes.setTextSize(textDefaultSize);
		showEnNotes.setTextSize(textDefaultSize);
		
		contentSearchBtn.setOnClickListener(this);
		noExpansionLinear.setOnClickListener(this);
		justMainLinear.setOnClickListener(this);
	}
	/**
	 * 初始化listview
	 */
	private void initListview() {

		themeResultLv = (ListView) findViewById(R.id.listview);
		themeAdapter = new ThemeAdapter(this, themelvData);

		// The footer row shows the load state text and a progress bar while the next page loads.
		themelv_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		themelv_foot_more = (TextView) themelv_footer
				.findViewById(R.id.listview_foot_more);
		themelv_foot_progress = (ProgressBar) themelv_footer
				.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter, which older platform versions require.
		themeResultLv.addFooterView(themelv_footer);

		themeResultLv.setAdapter(themeAdapter);
		// The handler keeps these views and the page size; the messages loadThemeData sends to it
		// decide the footer text and the list's tag.
		resultLvHandler = getLvHandler(themeResultLv, themeAdapter,
				themelv_foot_more, themelv_foot_progress, UIHelper.PAGE_SIZE, stateLayout);

		themeResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// 判断是否是FooterView
				if (view == themelv_footer)
					;
				else {
					// No header views come before the rows, so the list position indexes
					// themelvData directly; footer taps are ignored above.
					themeId=themelvData.get(position).getId();
					loadContentData(1);
				}
			}
		});

		// listview滚动监听事件
		themeResultLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!themelvData.isEmpty()) {
					boolean scrollEnd = false;
					try {
						// The end counts as reached when the footer is the last visible item; if
						// getPositionForView throws, the end is treated as not reached.
						if (view.getPositionForView(themelv_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}

					// The tag holds the list's load state. Only MORE starts a load, and setting
					// LOADING first stops further scroll events from asking for the same page
					// again before the handler sets a new state.
					int lvDataState = StringUtils.toInt(themeResultLv.getTag());
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {

						themeResultLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						themelv_foot_more.setText(R.string.load_ing);
						themelv_foot_progress.setVisibility(View.VISIBLE);
						// 当前pageIndex
						int pageIndex = allSum / UIHelper.PAGE_SIZE + 1;
						loadThemeData(false, pageIndex, resultLvHandler, UIHelper.ACTION_SCROLL,selectParams(intentFlag));
						
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * listView Handler
	 * 
	 * @param lv
	 * @param adapter
	 * @param more
	 * @param progress
	 * @param pageSize
	 * @param stateLayout
	 * @return
	 */
	private Handler getLvHandler(final ListView lv, final BaseAdapter adapter,
			final TextView more, final ProgressBar progress,
			final int pageSize, final StateLayout stateLayout) {
		return new Handler() {
			// msg.what is the number of rows in the page, or -1 on failure. With a page size of
			// 20, 7 rows mark the list FULL and 20 mark it MORE. On failure the tag goes back to
			// MORE, so scrolling to the end again retries. An empty adapter afterwards overrides
			// both with the EMPTY state.
			public void handleMessage(Message msg) {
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
				if (loadingDialog != null)
					loadingDialog.dismiss();

				stateLayout.setStateType(4);
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
					stateLayout.setStateType(3);
				}
				progress.setVisibility(View.GONE);

				// Only a refresh jumps back to the first row; new queries and load-more keep the
				// scroll position.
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
	private void handleLvData(Message msg) {
		switch (msg.arg1) {
		case UIHelper.ACTION_INIT:// 新查询
		case UIHelper.ACTION_REFRESH:
			@SuppressWarnings("unchecked")
			ArrayList<ThemeBean> tempNewslist = (ArrayList<ThemeBean>) msg.obj;
			// For a new query or a refresh, allSum restarts at this page's row count. Load-more
			// adds to it, which keeps the scroll listener's page index in step with the rows shown.
			allSum = msg.what;
			themelvData.clear();
			themelvData.addAll(tempNewslist);
			// When a new query starts, arg2 carries the total number of hits, which a toast
			// reports when it is above zero.
			if (msg.arg1 == UIHelper.ACTION_INIT && msg.arg2 > 0)
				NewToast.makeText(
						this,
						getString(R.string.new_toast_message, msg.arg2), false)
						.show();
			break;
		case UIHelper.ACTION_SCROLL:// 加载更多
			@SuppressWarnings("unchecked")
			ArrayList<ThemeBean> tempNewslist1 = (ArrayList<ThemeBean>) msg.obj;
			allSum += msg.what;
			themelvData.addAll(tempNewslist1);
			break;
		}
	}

	/**
	 * Created on the UI thread, so its messages run there: what 1 refreshes the tree, 2 marks a
	 * parent as expanded, 3 shows term details and 4 shows an error toast. A what of -1 from a
	 * failed tree load matches no case, so it only dismisses the dialog, as every message does at
	 * the end.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:// 添加一级
				treeAdapter.notifyDataSetChanged();
				break;
			case 2:// 添加子节点
				// obj is the parent, which is marked expanded and loaded once its children are in
				// listData.
				((TreeBean) msg.obj).setLoadedChildren(true);
				((TreeBean) msg.obj).setExpanded(true);
				treeAdapter.notifyDataSetChanged();

				break;
			case 3:
				if (msg.obj != null) {
					ThemeBean theme=(ThemeBean) msg.obj;
					// The heading shows the term as "English(Chinese)".
					showThemeTitle.setText(theme.getWordEn()+"("+theme.getWordCn()+")");
					showCnNotes.setText(theme.getCnNotes());
					showEnNotes.setText(theme.getEnNotes());
					
					viceThemeData.clear();
					// The sub-heading rows are replaced by the new term's list, so checks made for
					// the previous term do not carry over.
					viceThemeData.addAll(theme.getViceThemeList());
					viceThemeAdapter.notifyDataSetChanged();
					// Once any details have loaded, the no-record view is hidden.
					if(norecordLinear.getVisibility()==View.VISIBLE){
						norecordLinear.setVisibility(View.GONE);
					}
				}
				break;
			case 4:
				Toast.makeText(FebmThemeResultActivity.this, "数据请求错误", Toast.LENGTH_SHORT).show();
				break;
			}
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	/**
	 * Walks only nodes that are expanded with loaded children, since only their descendants have
	 * rows in listData. Each child's own descendants are added before the child itself; the caller
	 * clears allChildrenId first.
	 */
	private void getRemoveId(TreeBean treeBeanP) {
		if (treeBeanP.isExpanded() && treeBeanP.isLoadedChildren()) {
			for (int i = 0; i < treeBeanP.getChildrenList().size(); i++) {
				getRemoveId(treeBeanP.getChildrenList().get(i));
				allChildrenId.add(treeBeanP.getChildrenList().get(i).getTreeId());
			}
		}
	}

	/**
	 * Fetches one page on a new thread and sends the result to the handler passed in: what is the
	 * row count, obj the rows, arg2 the total and arg1 the action; on failure, what is -1 and obj
	 * the exception. The loading dialog is created once and shared with loadContentData, so its
	 * text is whichever of the two messages was used first.
	 */
	private void loadThemeData(boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action, final HashMap<String, String> map) {
		if(isShowDialog){
		if (loadingDialog == null)
			loadingDialog = DialogWidget
					.createLoadingDialog(this, "正在加载...");
		loadingDialog.show();
		}
		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					// The parameters are copied before PageNo and PageSize are added. selectParams
					// can return the map copied from IntentData, and writing into it would leak
					// paging keys into that map.
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramMap.put(entry.getKey(), entry.getValue());
					}
					// PageNo starts at 1; PageSize is the same constant the handler compares the
					// row count against.
					paramMap.put("PageNo", String.valueOf(pageIndex));
					paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));

					ThemeList themelist = Parse.parseThemeList(
							FebmThemeResultActivity.this, ConstVar.FEBM_THEME_SEARCH,
							paramMap);
					msg.what = themelist.getThemeList().size();
					msg.obj = themelist.getThemeList();
					msg.arg2 = themelist.getTotalNum();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Fetches the children of parentTree on a new thread. The post that inserts the rows is queued
	 * on handler before the status message, so on the UI thread the rows are already in listData
	 * when case 2 marks the parent expanded. On failure nothing is inserted and the message has
	 * what -1.
	 */
	private void loadTree(final TreeBean parentTree) {
		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("tree", parentTree.getTreeId());

					ArrayList<TreeBean> list = Parse.parseTreeList(
							FebmThemeResultActivity.this,
							ConstVar.THEME_TREE, paramMap, parentTree);
					// Children go right below their parent, looked up when they are inserted, since loads
					// that finished meanwhile may have moved it. The root is not in listData, so the top
					// level goes first.
					handler.post(new Runnable() { public void run() { listData.addAll(listData.indexOf(parentTree) + 1, list); treeAdapter.notifyDataSetChanged(); } });
					// 第一次加载成功
					if (parentTree.getTreeId() == null
							|| parentTree.getTreeId().length() <= 0) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					// The parent goes with the message for the same reason. Case 1 does not use it.
					msg.obj = parentTree;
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
	 * Needs themeId to be set before the call. Without a network only a toast is shown; otherwise
	 * the dialog stays up until handler gets the what 3 or what 4 message.
	 */
	private void loadContentData(final int action) {
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this,
					"网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (loadingDialog == null)
				loadingDialog = DialogWidget
						.createLoadingDialog(this, "正在提交...");
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					// The sub-heading names are read from the stored "vice_theme" data on every
					// detail load and passed along to the parser.
					HashMap<String, String> viceThemeMap=parseViceThemeMap();
					
					Message msg = new Message();
					try {
						
						HashMap<String, String> paramMap=new HashMap<String, String>();
						paramMap.put("GoName", "get_content");
						paramMap.put("vid", themeId);
						themeBean = Parse.getThemeInfo(
								FebmThemeResultActivity.this, ConstVar.THEME_SEARCH_URL,
								paramMap, viceThemeMap);
						// A null result sets themeBean to null and shows the error toast; an
						// exception shows the same toast but leaves the earlier themeBean in
						// place.
						if (themeBean == null)
							msg.what = 4;
						else {
							msg.what = 3;
							msg.obj = themeBean;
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
	 * Parses the stored "vice_theme" string as a JSON array of objects with "key", "EN" and "CN"
	 * fields, mapping each key to "EN(CN)". On a JSONException it returns the entries read so far,
	 * which may be none.
	 */
	private HashMap<String, String> parseViceThemeMap() {
		HashMap<String, String> viceMap=new HashMap<String, String>();
		try {

			String viceThemeStr = (String) Tool.readObject(
					this, "vice_theme");
			JSONArray array = new JSONArray(viceThemeStr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = (JSONObject) array.get(i);
				viceMap.put(
						jsonObject.getString("key"), jsonObject.getString("EN")+"("+jsonObject.getString("CN")+")");
				
			}
			return viceMap;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return viceMap;
	}
	/**
	 * The flag "febm_theme" builds a fresh keyword search from searchKeyword; a typed search sets
	 * it. Any other flag reuses the map the caller left in IntentData, as copied at start.
	 */
	private HashMap<String, String> selectParams(String flag){
		HashMap<String, String> map;
		// flag must not be null, since equals is called on it; onCreate passes the "intent" extra
		// here unchanged.
		if(flag.equals("febm_theme")){
			map= new HashMap<String, String>();
			map.put("GoName", "meshone");
			map.put("Seaword",searchKeyword );
		}else{
			map=intentParams;
		}
		return map;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.backLinear:
		case R.id.searchLinear:
			finish();
			break;
		// 滚动到listview首部
		case R.id.totopBtn:
			themeResultLv.setSelection(0);
			break;
		case R.id.searchBtn:
			String content = inputKeyword.getText().toString().trim();
			if (!StringUtils.isEmpty(content)) {
				searchKeyword=content;
				intentFlag="febm_theme";
				loadThemeData(true, 1, resultLvHandler, UIHelper.ACTION_INIT,selectParams(intentFlag));
			} else {
				Toast.makeText(FebmThemeResultActivity.this, "请输入主题词",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.treeLinear:
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
				drawerLayout.closeDrawer(Gravity.RIGHT);
			else
				drawerLayout.openDrawer(Gravity.RIGHT);
			break;
		case R.id.selectViceThemeLinear:
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT))
				drawerLayout.closeDrawer(Gravity.RIGHT);
			else
				drawerLayout.openDrawer(Gravity.RIGHT);
			break;
		case R.id.noExpansionLinear:
			// Tapping anywhere on the row toggles its checkbox, not just on the box itself.
			noExpansionCheck.setChecked(noExpansionCheck.isChecked() ? false : true);
			break;
		case R.id.justMainLinear:
			justMainCheck.setChecked(justMainCheck.isChecked() ? false : true);
			break;
		case R.id.contentSearchBtn:
			if(themeBean!=null){
				String viceThemeStr="";
				// Joins the arg1 of the checked sub-headings with commas. With three rows where 0
				// and 2 are checked as "a" and "c", the result is "a," then "a,c". If only row 0
				// is checked, "a," is left, and the trim below turns it into "a".
				for (int i = 0; i < viceThemeData.size(); i++) {
					if(viceThemeData.get(i).isSelected()){
						if(i==viceThemeData.size()-1)
						viceThemeStr += viceThemeData.get(i).getArg1();
						else
							viceThemeStr += viceThemeData.get(i).getArg1()+",";
					}
				}
				if(viceThemeStr.endsWith(",")){
					viceThemeStr = viceThemeStr.substring(0, viceThemeStr.length()-1);
				}
				// The shared IntentData map is cleared and refilled for the next screen; this
				// screen's own paging uses its private intentParams copy, so it is unaffected. The
				// checkboxes are sent as "true" or "false".
				IntentData.getInstance().getParamMap().clear();
				IntentData.getInstance().getParamMap().put("GoName", "mesh_detail");
				IntentData.getInstance().getParamMap().put("post_words", themeBean.getWordEn());
				IntentData.getInstance().getParamMap().put("Post_tp", themeBean.getFlag());
				IntentData.getInstance().getParamMap().put("post_ds", themeBean.getCategoryNo());
				IntentData.getInstance().getParamMap().put("Post_AQ", viceThemeStr);
				IntentData.getInstance().getParamMap().put("post_Maj", justMainCheck.isChecked()+"");
				IntentData.getInstance().getParamMap().put("post_NoExp", noExpansionCheck.isChecked()+"");
			
				Intent intent=new Intent();
				intent.setClass(this, ClinicalSearchResultActivity.class);
				intent.putExtra("intent", "clinical_theme_result");
				intent.putExtra("keyword", themeBean.getWordEn());
				intent.putExtra("title", "主题词查询");
				startActivity(intent);
			}
			
			break;
		}
	}
	/**
	 * 抽屉状态监听类
	 */
	private class DrawerLayoutStateListener extends
			android.support.v4.widget.DrawerLayout.SimpleDrawerListener {
		@Override
		public void onDrawerClosed(View drawerView) {
		}

		@Override
		public void onDrawerOpened(View drawerView) {
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}
	}
	/**
	 * 自动补全填值
	 */
	class LoadAutoData extends AsyncTask<String, String, String> {
		private ArrayList<String> tempList;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			FebmThemeResultActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					// A skipped or failed fetch keeps the previous suggestions.
					if (tempList != null) {
						autoData.clear();
						autoData.addAll(tempList);
					}
					autoAdapter = new AutocomAdapter(
							FebmThemeResultActivity.this, autoData);
					inputKeyword.setAdapter(autoAdapter);
					inputKeyword.requestLayout();
					autoAdapter.notifyDataSetChanged();
					lock = false;
				}
			});
		}

		@Override
		protected String doInBackground(String... key) {
			// The result list goes into tempList for onPostExecute; the return value is always
			// null.
			String newText = key[0].trim();

			try {
				if (!lock) {
					lock = true;
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("format", "json");
					paramMap.put("q", newText);
					tempList = Parse.getAutoCompleteList1(
							FebmThemeResultActivity.this, ConstVar.AUTO_COMPLETE,
							paramMap, newText);
				}
			} catch (Exception e) {
				// Errors are only logged; onPostExecute still runs and clears the lock.
				Debugs.debug("ClinicalSearchActivity....." + "LoadAutoData..."
						+ e.toString());
			}
			return null;
		}
	}
}
