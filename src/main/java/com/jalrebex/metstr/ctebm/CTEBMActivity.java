/*
 * Shows two pages of expandable category trees in a ViewPager, plus a keyword search box with
 * server-driven suggestions, and opens CTEBMResultActivity for a search or a chosen node. Each
 * page keeps its visible rows in a flat list: expanding a row fetches its children on a background
 * thread and inserts them right below it, and collapsing removes every loaded descendant by tree
 * id. Loader threads hand results back through the shared handler, whose message codes (1 and 2
 * for the first page, 3 and 4 for the second) update load flags, node state and the state layout.
 * Only the first page loads at creation; the second loads when it is first selected.
 */
package com.jalrebex.metstr.ctebm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.AutocomAdapter;
import com.jalrebex.metstr.adapter.FebmTreeAdapter;
import com.jalrebex.metstr.bean.TreeBean;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Receives its own page-change and click callbacks, so the tab headers, the back button and the
 * search button all route through onClick, and page swipes through onPageSelected.
 */
public class CTEBMActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private LinearLayout backLinear;
	private TextView showTitle;// 标题
	private AutoCompleteTextView inputKeyword;
	private Button searchBtn;
	private TextView showFirstTab;// 显示第一页标签
	private TextView showSecondTab;// 显示第二页标签
	private ArrayList<View> pageViews;
	private ViewPager viewPager;
	private AutocomAdapter autoAdapter;
	/**
	 * Replaced wholesale by each suggestion response; the item-click listener reads entries from
	 * it by dropdown position.
	 */
	private Vector<String> autoData = new Vector<String>();// 自动补全内容
	/**
	 * Updated in onPageSelected, so it follows both swipes and tab clicks, and onClick uses it to
	 * skip switching to the page already shown.
	 */
	private int curSelect = 0;// 当前选中位置0第一页，1第二页
	// 第一页
	private View firstPageview;// parent子页面
	private StateLayout firstState;
	private ListView firstLv;
	private FebmTreeAdapter firstAdapter;
	/**
	 * Changed only in place and never reassigned, since firstAdapter was built with this list;
	 * every change is followed by notifyDataSetChanged.
	 */
	private ArrayList<TreeBean> firstData = new ArrayList<TreeBean>();// 当前listview显示数据（可显示子树或隐藏子树）
	/**
	 * Set when a root load starts and cleared by message 1, so onPageSelected does not start a
	 * second root load while one is running.
	 */
	private boolean firstLoading = false;// 根树加载中
	/**
	 * Scratch list that getFirstRemoveId fills; it is cleared before each collapse.
	 */
	private ArrayList<String> firstAllChildrenId = new ArrayList<String>();// 当前父树下所有子树节点ID
	// 第二页
	private View secondPageview;// parent子页面
	private StateLayout secondState;
	private ListView secondLv;
	private FebmTreeAdapter secondAdapter;
	private ArrayList<TreeBean> secondData = new ArrayList<TreeBean>();// 当前listview显示数据
	private boolean secondLoading = false;// 根树加载中
	private ArrayList<String> secondAllChildrenId = new ArrayList<String>();// 当前父树下所有子树节点ID
	
	/**
	 * Created lazily on the first child load and shared by both pages; the handler dismisses it
	 * after every message.
	 */
	private Dialog loadingDialog;
	/**
	 * True from when a suggestion task starts fetching until some task's onPostExecute runs.
	 */
	private boolean lock = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctebm);
		MyApplication.getInstance().addActivity(this);
		// 初始化view
		initFirstPageview();
		initSecondPageview();
		// Must run after both page inits, because it adds firstPageview and secondPageview to
		// pageViews; run earlier, it would add null pages.
		initView();
		// 加载第一页数据
		if (NetworkUtils.isNetworkConnected(this)) {
			// Only the first page loads here. The placeholder's empty tree id makes loadFirstData
			// report message 1, which fills the list from row 0 and sets the state layout.
			if (firstData.isEmpty()) {
				firstState.setStateType(2);
				firstLoading = true;
				TreeBean treeBean = new TreeBean();
				treeBean.setTreeId("");
				treeBean.setLevel(-1);
				loadFirstData(false, treeBean, 0);
			}
		} else {
			firstState.setStateType(1);
		}

	}

	/**
	 * view界面
	 */
	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		inputKeyword = (AutoCompleteTextView) findViewById(R.id.inputKeyword);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		showFirstTab = (TextView) findViewById(R.id.showFirstTab);
		showSecondTab = (TextView) findViewById(R.id.showSecondTab);
		pageViews = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// 把所有需要滑动的Page
		pageViews.add(firstPageview);
		pageViews.add(secondPageview);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(this);
		// 设置文本按钮事件
		inputKeyword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action is handled and consumed; returning
						// false for other actions leaves their default handling in place.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) inputKeyword
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
							String content = inputKeyword.getText().toString()
									.trim();
							if (!StringUtils.isEmpty(content)) {
								Intent intent = new Intent(
										CTEBMActivity.this,
										CTEBMResultActivity.class);
								intent.putExtra("flag", 0);
								intent.putExtra("keyword", content);
								startActivity(intent);
							} else {
								Toast.makeText(CTEBMActivity.this, "请输入检索内容",
										Toast.LENGTH_SHORT).show();
							}
							return true;
						}
						return false;
					}

				});// 输入监听
		// Each non-empty change, after trimming, starts a new LoadAutoData task; blank text leaves
		// the current suggestions in place.
		inputKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newText = s.toString().trim();
				if (!StringUtils.isEmpty(newText)) {
					new LoadAutoData().execute(newText);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});// 自动提示
		inputKeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Keeps the text before the first "(" of the chosen suggestion, so "x(y)" puts "x"
				// in the box.
				String subStr = autoData.get(position).substring(0,autoData.get(position).indexOf("("));
				// setText fires the text watcher again, so picking a suggestion also starts a
				// suggestion fetch for the picked text.
				inputKeyword.setText(subStr);
				inputKeyword.setSelection(subStr.length());
			}
		});
		showTitle.setText("CTEBM");
		backLinear.setOnClickListener(this);
		showFirstTab.setOnClickListener(this);
		showSecondTab.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
	}

	/**
		 * 第一页listview
		 */
	private void initFirstPageview() {
		firstPageview = getLayoutInflater().inflate(R.layout.state_listview,
				null);
		firstLv = (ListView) firstPageview.findViewById(R.id.listview);
		firstState = (StateLayout) firstPageview
				.findViewById(R.id.state_layout);
		firstAdapter = new FebmTreeAdapter(CTEBMActivity.this, firstData);
		firstLv.setAdapter(firstAdapter);
		// A tap takes one of three paths. A row with children that are not loaded fetches them. A
		// row that is expanded and loaded collapses. A row without children but with an id opens
		// its results.
		firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 单击树形
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						//has unloaded children 
						if (!firstData.get(position).isLoadedChildren() && firstData.get(position).isHaveChildren()) {
							//加载子树
							loadFirstData(true, firstData.get(position), 
									position + 1);
						} else {
							//if is loaded and is expanded
							if ((firstData.get(position).isExpanded()
									&& firstData.get(position).isLoadedChildren())) {
								//移除子树内容
								firstAllChildrenId.clear();// 先清空
								// Collects the ids of all visible descendants, not only the direct
								// children, so nested expanded subtrees also leave the list.
								getFirstRemoveId(firstData.get(position));
								// Removes every row whose tree id equals any collected id; the
								// tapped row itself stays.
								Iterator<TreeBean> iter = firstData.iterator();
								while (iter.hasNext()) {
									TreeBean treeBean = iter.next();
									for (int i = 0; i < firstAllChildrenId.size(); i++) {
										if (treeBean.getTreeId().equals(
												firstAllChildrenId.get(i))) {
											iter.remove();
										}
									}
								}
								// Clearing both flags makes the next tap on this row go down the
								// load path and fetch the children again from the server.
								firstData.get(position).setLoadedChildren(false);
								firstData.get(position).setExpanded(false);
								// Message 1 refreshes the list and resets the state layout; for an
								// empty list it shows state 3.
								handler.sendEmptyMessage(1);
							}
							//只有树或者是最末端树有id内容
							if (!firstData.get(position).isHaveChildren()&& !StringUtils.isEmpty(firstData.get(position).getId())) {
								// Leaf rows open the result screen with flag 1 and the node id as
								// keyword, unlike a typed search, which sends flag 0.
								Intent intent = new Intent(
										CTEBMActivity.this,
										CTEBMResultActivity.class);
								intent.putExtra("flag", 1);
								intent.putExtra("keyword", firstData.get(position)
										.getId());
								startActivity(intent);
								Parse.userAction("20");
							}
						}
					}

				});
		firstLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {// 长按总有内容的树，直接展示文献列表

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// A long press opens results for any row with an id, parents included,
						// without expanding or collapsing it.
						if(!StringUtils.isEmpty(firstData.get(position).getId())){
							Intent intent = new Intent(
									CTEBMActivity.this,
									CTEBMResultActivity.class);
							intent.putExtra("flag", 1);
							intent.putExtra("keyword", firstData.get(position)
									.getId());
							startActivity(intent);
							Parse.userAction("20");
						}
						return true;
					}
				});
	}

	/**
	 * 第二页listview
	 */
	private void initSecondPageview() {
		secondPageview = getLayoutInflater().inflate(R.layout.state_listview,
				null);
		secondLv = (ListView) secondPageview.findViewById(R.id.listview);
		secondState = (StateLayout) secondPageview
				.findViewById(R.id.state_layout);
		// Mirrors the first page, but loads with class "2", reports through messages 3 and 4, and
		// logs user action "21".
		secondAdapter = new FebmTreeAdapter(CTEBMActivity.this, secondData);
		secondLv.setAdapter(secondAdapter);
		secondLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 单击树形
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						if (!secondData.get(position).isLoadedChildren() && secondData.get(position).isHaveChildren()) {
							//加载子树
							loadSecondData(true, secondData.get(position), 
									position + 1);
						} else {
							if ((secondData.get(position).isExpanded()
									&& secondData.get(position).isLoadedChildren())) {
								//移除子树内容
								secondAllChildrenId.clear();// 先清空
								getSecondRemoveId(secondData.get(position));
								Iterator<TreeBean> iter = secondData.iterator();
								while (iter.hasNext()) {
									TreeBean treeBean = iter.next();
									for (int i = 0; i < secondAllChildrenId.size(); i++) {
										if (treeBean.getTreeId().equals(
												secondAllChildrenId.get(i))) {
											iter.remove();
										}
									}
								}
								secondData.get(position).setLoadedChildren(false);
								secondData.get(position).setExpanded(false);
								handler.sendEmptyMessage(3);
							}
							//只有树或者是最末端树有id内容
							if (!secondData.get(position).isHaveChildren()&& !StringUtils.isEmpty(secondData.get(position).getId())&& !StringUtils.isEmpty(secondData.get(position).getId())) {
								Intent intent = new Intent(
										CTEBMActivity.this,
										CTEBMResultActivity.class);
								intent.putExtra("flag", 1);
								intent.putExtra("keyword", secondData.get(position)
										.getId());
								startActivity(intent);
								Parse.userAction("21");
							}
						}
					}

				});// 单击树形
		secondLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {// 长按总有内容的树，直接展示文献列表

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						if(!StringUtils.isEmpty(secondData.get(position).getId())){
							Intent intent = new Intent(
									CTEBMActivity.this,
									CTEBMResultActivity.class);
							intent.putExtra("flag", 1);
							intent.putExtra("keyword", secondData.get(position)
									.getId());
							startActivity(intent);
							Parse.userAction("21");
						}
						return true;
					}
				});
	}

	/**
	 * 获取树选中项的以下所有子树id
	 * 
	 * @param treeBeanP
	 */
	private void getFirstRemoveId(TreeBean treeBeanP) {
		// Stops at rows that are collapsed or not loaded, since their children are not in the
		// visible list.
		if (!treeBeanP.isExpanded() || !treeBeanP.isLoadedChildren()) {
			return;
		} else {
			// Recurses before adding each child, so ids are gathered depth-first: for a child A
			// with its own child A1, A1 is added before A.
			for (int i = 0; i < treeBeanP.getChildrenList().size(); i++) {
				getFirstRemoveId(treeBeanP.getChildrenList().get(i));
				firstAllChildrenId.add(treeBeanP.getChildrenList().get(i)
						.getTreeId());
			}
		}
	}

	private void getSecondRemoveId(TreeBean treeBeanP) {
		if (!treeBeanP.isExpanded() || !treeBeanP.isLoadedChildren()) {
			return;
		} else {
			for (int i = 0; i < treeBeanP.getChildrenList().size(); i++) {
				getSecondRemoveId(treeBeanP.getChildrenList().get(i));
				secondAllChildrenId.add(treeBeanP.getChildrenList().get(i)
						.getTreeId());
			}
		}
	}

	/**
	 * parentPosition is the row just below the parent when it was tapped. For the root it is 0.
	 */
	private void loadFirstData(final boolean isShowDialog, final TreeBean parentTree,
			final int parentPosition) {
		// Only child loads show the dialog; root loads pass false and rely on the state layout
		// instead.
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
			}
			loadingDialog.show();
		}
		// The request runs off the UI thread, and all list changes are posted back through the
		// handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					// The tree id picks the node whose children are fetched; an empty id asks for
					// the root rows. Class "1" is what sets this page's request apart from the
					// second page's.
					paramMap.put("tree", parentTree.getTreeId());
					paramMap.put("class", "1");
					ArrayList<TreeBean> list = Parse.parseCtebmTreeList(CTEBMActivity.this,ConstVar.CTEBM_TREE_URL,paramMap, parentTree);
					// Inserting below the parent's row as it stands now places the children immediately
					// under it. The root placeholder is not in the list, so the root rows go in at 0.
					handler.post(new Runnable() { public void run() { firstData.addAll(firstData.indexOf(parentTree) + 1, list); firstAdapter.notifyDataSetChanged(); } });
					// A non-empty tree id means a child load (message 2, which flags the parent as
					// loaded and expanded). An empty one means a root load (message 1, which sets
					// the state layout).
					if (parentTree.getTreeId() != null && parentTree.getTreeId().length() > 0) {
						msg.what = 2;
					} else {
						msg.what = 1;
					}
					// The parent itself, which message 2 flags wherever its row now is. Message 1
					// ignores it.
					msg.obj = parentTree;
				} catch (Exception e) {
					e.printStackTrace();
					// A failed root load posts 1 like an empty reply, so the state layout leaves 2.
					// The handler has no case for -1, so after a failed child load the list and
					// flags stay unchanged and only the dialog is dismissed.
					msg.what = parentPosition == 0 ? 1 : -1;
					msg.obj = e;
				}
				// The insert was posted to the same handler before this message, so the rows are
				// in the list by the time the handler marks the parent expanded.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Same flow as loadFirstData for the second page's list, with class "2" and messages 4 and 3
	 * for child and root loads.
	 */
	private void loadSecondData(final boolean isShowDialog, final TreeBean parentTree,
			final int parentPosition) {
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
			}
			loadingDialog.show();
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("tree", parentTree.getTreeId());
					paramMap.put("class", "2");
					ArrayList<TreeBean> list = Parse.parseCtebmTreeList(CTEBMActivity.this,ConstVar.CTEBM_TREE_URL,paramMap, parentTree);
					handler.post(new Runnable() { public void run() { secondData.addAll(secondData.indexOf(parentTree) + 1, list); secondAdapter.notifyDataSetChanged(); } });
					if (parentTree.getTreeId() != null && parentTree.getTreeId().length() > 0) {
						msg.what = 4;
					} else {
						msg.what = 3;
					}
					msg.obj = parentTree;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = parentPosition == 0 ? 3 : -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 刷新界面
	 */
	private Handler handler = new Handler() {
		// Runs on the main thread, so every change to the row lists and adapters is made on the UI
		// thread.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Sent both when a root load ends and after a collapse on the first page.
				firstLoading = false;
				firstAdapter.notifyDataSetChanged();
				if(firstData.size()>0){
					firstState.setStateType(4);
				}else{
					firstState.setStateType(3);
				}
				break;
			// msg.obj is the parent node, which may now sit at a different row than the one
			// tapped.
			case 2:
				((TreeBean) msg.obj).setLoadedChildren(true);
				((TreeBean) msg.obj).setExpanded(true);
				firstAdapter.notifyDataSetChanged();
				break;
			case 3:
				secondLoading = false;
				secondAdapter.notifyDataSetChanged();
				if(secondData.size()>0){
					secondState.setStateType(4);
				}else{
					secondState.setStateType(3);
				}
				break;
			case 4:
				((TreeBean) msg.obj).setLoadedChildren(true);
				((TreeBean) msg.obj).setExpanded(true);
				secondAdapter.notifyDataSetChanged();
				break;
			}
			// Runs for every message, including -1 and root loads where no dialog was shown.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	};

	// 顶部切换tab
	@SuppressLint("NewApi")
	private void setTextViewBg(int index) {
		// 0 highlights the left tab and 1 the right; any other index changes nothing.
		if (index == 0) {
			showFirstTab.setTextColor(getResources().getColor(R.color.white));
			showFirstTab.setBackgroundResource(R.drawable.left_tab_press);
			showSecondTab.setTextColor(getResources().getColor(R.color.content_black));
			showSecondTab.setBackgroundResource(R.drawable.right_tab_normal);
		} else if (1 == index) {
			showFirstTab.setTextColor(getResources().getColor(R.color.content_black));
			showFirstTab.setBackgroundResource(R.drawable.left_tab_normal);
			showSecondTab.setTextColor(getResources().getColor(R.color.white));
			showSecondTab.setBackgroundResource(R.drawable.right_tab_press);
		}
	}

	/**
	 * Serves the two fixed page views from pageViews; the pages are inflated once and reused, not
	 * rebuilt.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so an identity check
			// matches a key to its view.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {

			((ViewPager) arg0).removeView(pageViews.get(arg1));

		}

		/**
		 * 载入viewpager内容
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));

			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager keeps no adapter state of its own across restores.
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
		// Tab clicks reach here through setCurrentItem, so highlighting and loading happen in one
		// place.
		setTextViewBg(position);
		curSelect = position;
		// Each page loads only while its list is empty and its root load is not running, so
		// switching back keeps expanded rows and starts no second root load.
		switch (position) {
		case 0:
			if (NetworkUtils.isNetworkConnected(this)) {
				if (firstData.isEmpty() && !firstLoading) {
					firstState.setStateType(2);
					firstLoading = true;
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
				if (secondData.isEmpty() && !secondLoading) {
					secondState.setStateType(2);
					secondLoading = true;
					TreeBean treeBean = new TreeBean();
					treeBean.setTreeId("");
					treeBean.setLevel(-1);
					loadSecondData(false, treeBean, 0);
				}
			} else {
				secondState.setStateType(1);
			}
			break;
		}

	}

	// 搜索框自动补全
	class LoadAutoData extends AsyncTask<String, String, ArrayList<String>> {
		@Override
		protected synchronized void onPostExecute(final ArrayList<String> result) {
			super.onPostExecute(result);
			CTEBMActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Suggestions are replaced as a whole with the latest response, in the
						// same step that rebinds the adapter.
						if (result != null) {
							autoData.clear();
							autoData.addAll(result);
						}
						autoAdapter = new AutocomAdapter(CTEBMActivity.this,
								autoData);
						inputKeyword.setAdapter(autoAdapter);
						autoAdapter.notifyDataSetChanged();
						// Any finished task clears the lock, including one that skipped its fetch
						// because the lock was set.
						lock = false;
					} catch (Exception e) {
						Debugs.debug("LoadAutoData...CTEBMActivity...err...."
								+ e.toString());
					}
				}
			});
		}

		@Override
		protected synchronized ArrayList<String> doInBackground(String... key) {
			// Each text change creates a new task instance, so synchronized here only locks that
			// instance; the activity's lock field is what coordinates the tasks.
			String newText = key[0].trim();
			try {
				// A task that finds the lock set returns null without fetching. onPostExecute
				// still rebinds the adapter to the existing autoData.
				if (!lock) {
					lock = true;
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("format", "json");
						paramMap.put("q", newText);
						// Requests JSON suggestions for the trimmed text under the "q" parameter.
						return Parse.getAutoCompleteList1(CTEBMActivity.this,ConstVar.AUTO_COMPLETE,paramMap, newText);
				}
			} catch (Exception e) {
				Debugs.debug("CTEBMActivity.....LoadAutoData..."
						+ e.toString());
			}
			// Reached when the lock was set or the fetch threw; onPostExecute then keeps the
			// current autoData.
			return null;
		}
	}


	
	@Override
	public void onClick(View v) {
		// The search button repeats the keyboard search action: a non-empty trimmed keyword opens
		// results with flag 0, and an empty one shows a toast.
		switch (v.getId()) {
		case R.id.backLinear:
			finish();
			break;
		case R.id.searchBtn:
			String content = inputKeyword.getText().toString().trim();
			if (!StringUtils.isEmpty(content)) {
				Intent intent = new Intent(CTEBMActivity.this,
						CTEBMResultActivity.class);
				intent.putExtra("flag", 0);
				intent.putExtra("keyword", content);
				startActivity(intent);
			} else {
				Toast.makeText(CTEBMActivity.this, "请输入检索内容", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.showFirstTab:
			// setCurrentItem to a different page triggers onPageSelected, which updates the tab
			// colours, curSelect and loading.
			if (curSelect != 0) {
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.showSecondTab:
			if (curSelect != 1) {
				viewPager.setCurrentItem(1);
			}
			break;
		}
	}
}
