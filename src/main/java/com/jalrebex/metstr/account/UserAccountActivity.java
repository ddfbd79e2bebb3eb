/*
 * Runs the account center screen, which swaps one content area between a login form, a
 * registration form, a four-tab collection pager, a case-sharing web page and a feature
 * introduction list. Each network or disk job runs on its own new thread and reports back through
 * a Message. List loads go to a per-tab handler built by getLvHandler, which merges rows through
 * handleLvData and keeps the paging state in the list view's tag. Login, registration, deletions
 * and the introduction list report to the shared handler field instead. The userAccount and pwd
 * fields hold the credentials for the three server list requests; they are filled in onCreate,
 * after a login, or on an activity result. Each tab keeps a row list, a running row count that
 * picks the next page, and a total page count written by its loader thread.
 */
package com.jalrebex.metstr.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.CollectDocAdapter;
import com.jalrebex.metstr.adapter.CollectJournalAdapter;
import com.jalrebex.metstr.adapter.IntroduceAdapter;
import com.jalrebex.metstr.bean.CollectDoc;
import com.jalrebex.metstr.bean.CollectJournal;
import com.jalrebex.metstr.bean.JournalList;
import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.bean.TextList;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UIHelper;
import com.jalrebex.metstr.common.UserInfoManager;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstr.fmrs.AbstractActivity;
import com.jalrebex.metstr.fmrs.JournalInfoActivity;
import com.jalrebex.metstr.fmrs.ShowPdfActivity;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.ListenBottomScrollView;
import com.jalrebex.metstr.ui.NoScrollGridView;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.R;
import com.jalrebex.metstrhd.WebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 用户账号中心
 */
public class UserAccountActivity extends Activity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	// 标题栏控件
	private LinearLayout backLinear;// 返回主页面
	private LinearLayout accountLinear;// 登录/注册
	private TextView showAccount;// 账号名
	private ImageView headImage;// 头像
	private LinearLayout btnLinear;// 登录/注册按钮
	private Button loginBtn;// 登录
	private Button registerBtn;// 注册
	
	// 外围Layout
	private LinearLayout dataLinear;// 数据显示
	private LinearLayout collectDocLinear;// 文献库
	private LinearLayout collectJournalLinear;// 期刊库
	private LinearLayout requestDocLinear;// 申请原文库
	private LinearLayout shareLinear;// 案例分享
	private LinearLayout introduceLinear;// 功能介绍
	private LinearLayout loginoutLinear;// 退出登录

	// 显示数量
	private TextView showCollectDocNum;// 收藏文献数量
	private TextView showCollectJournalNum;// 收藏期刊数量
	private TextView showRequestDocNum;// 申领原文数量

	
	private ArrayList<View> pageViews;
	private ViewPager viewPager;// 页卡内容
	private LinearLayout headLinear;
	/**
	 * Index of the tab now shown. The header tap handler compares against it to skip a page change
	 * to the same tab, and onPageSelected updates it when the user swipes.
	 */
	private int curSelect = 0;
	/**
	 * One label per child of headLinear, indexed like the pager pages. Each label carries its own
	 * index as its tag, and setTextViewBg restyles all of them.
	 */
	private TextView[] selectPage;// 页卡头标
	
	private View firstPageview;
	private ListView firstLv;
	private CollectDocAdapter firstAdapter;
	private View first_footer;
	private TextView first_foot_more;// 更多
	private ProgressBar first_foot_progress;// 进度条
	private LinearLayout firstFootLinear;
	private Button firstSelectAllBtn;
	private Button firstRemoveBtn;

	private CollectDocAdapter thirdAdapter;
	private Button thirdSelectAllBtn;
	private Button thirdRemoveBtn;
	private LinearLayout thirdFootLinear;
	private View thirdPageview;
	private ListView thirdLv;
	private View third_footer;
	private TextView third_foot_more;// 更多
	private ProgressBar third_foot_progress;// 进度条
	
	private CollectDocAdapter forthAdapter;
	private Button forthSelectAllBtn;
	private Button forthRemoveBtn;
	private LinearLayout forthFootLinear;
	private View forthPageview;
	private ListView forthLv;
	private View forth_footer;
	private TextView forth_foot_more;// 更多
	private ProgressBar forth_foot_progress;// 进度条
	
	private View secondPageview;
	private NoScrollGridView gridView;
	private CollectJournalAdapter secondAdapter;
	private View second_footer;
	private TextView second_foot_more;// 更多
	private ProgressBar second_foot_progress;// 进度条
	private LinearLayout secondFootLinear;
	private ListenBottomScrollView secondScrollView;
	private Button secondSelectAllBtn;
	private Button secondRemoveBtn;
	
	private ArrayList<CollectDoc> firstData = new ArrayList<CollectDoc>();
	/**
	 * Number of document rows received, minus rows deleted locally. Integer division by the page
	 * size, plus one, gives the next page to request. The remainder tells handleLvData how many
	 * rows of that page are already on screen.
	 */
	private int firstSum = 0;// 列表中项的总个数
	/**
	 * Written by the loader thread from the server response and read by the scroll listener, which
	 * stops requesting past the last page. It stays 0 until a load returns, so the check pageIndex
	 * <= firstTotalPage fails until then.
	 */
	private int firstTotalPage = 0;// 总页数
	private List<CollectJournal> secondData = new ArrayList<CollectJournal>();
	private int secondSum = 0;// 列表中项的总个数
	private int secondTotalPage = 0;// 总页数
	private ArrayList<CollectDoc> thirdData = new ArrayList<CollectDoc>();
	/**
	 * Count of download rows. Its page index feeds loadThirdData, which lists the whole folder
	 * whatever page it is given.
	 */
	private int thirdSum = 0;// 列表中项的总个数
	private int thirdTotalPage = 0;// 总页数
	private ArrayList<CollectDoc> forthData = new ArrayList<CollectDoc>();
	private int forthSum = 0;// 列表中项的总个数
	private int forthTotalPage = 0;// 总页数
	
	/**
	 * Result handlers created by getLvHandler while each page is built. Each one is bound to its
	 * own list view, adapter, footer text and progress bar, so a loader must be given the handler
	 * of the tab whose rows it fetches.
	 */
	private Handler lvFirstHandler;
	private Handler lvSecondHandler;
	private Handler lvThirdHandler;
	private Handler lvForthHandler;

	/**
	 * Sent as UserName and PassWord in the document, journal and request list calls. They stay
	 * empty strings until a stored account, a login or a login result fills them.
	 */
	private String userAccount = "";
	private String pwd = "";
	
	/**
	 * Holds the download records. The folder scans query it to keep only files that have a record,
	 * and the downloads tab removes records through it.
	 */
	private DBManager dbManager;

	private Intent intent;// 跳转意图
	/**
	 * Created by whichever operation needs it first and reused by every later load, deletion,
	 * login and registration. Its text therefore stays the one from that first creation.
	 */
	private Dialog loadingDialog;// 加载对话框

	private RelativeLayout introduceLayout;
	private ListView introduceListView;
	private StateLayout introduceStateLayout;// 请在web页面所在布局中添加该控件
	private ArrayList<HashMap<String, String>> introduceDataList;
	private IntroduceAdapter introduceAdapter;

	private LinearLayout loginLayout;//登录布局
	private LinearLayout registerLayout;//注册布局
	private LinearLayout myCollectLayout;//收藏布局
	private RelativeLayout webLayout;//网页WebView布局
	
	private TextView loginRegisterBtn;//登录页面注册按钮
	private Button loginLoginBtn;//登录页面登录按钮
	private TextView getbackBtn;// 登录页面忘记密码
	private EditText inputName;// 登录账号
	private EditText inputPwd;// 登录密码
	
	private WebView webView;
	private StateLayout stateLayout;
	
	private Button registerRegisterBtn;// 注册页面注册按钮
	private TextView showDeclaration;// 免责声明
	private EditText registerInputAccount;// 注册账号
	private EditText registerInputPwd;// 注册密码
	private EditText registerInputName;// 注册姓名
	private EditText registerInputOffice;// 注册工作单位
	private EditText registerInputEmail;// 注册邮箱
	private EditText registerInputPublicAccount;// 绑定公众号
	private CheckBox checkBox;//同意免责声明
	
	
	/**
	 * 已下载的文件数量
	 */
	private int downloadNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useraccount);
		// The database manager must exist before checkDownloadNum starts, because that thread
		// queries it straight away.
		dbManager = new DBManager(this);
		
		// initView runs first because the later init methods attach listeners to views it looks
		// up, such as backLinear.
		initView();
		initMyCollect();
		initShareView();	//案例分享
		initIntroduceView();	//功能介绍
		initLoginView();
		initRegisterView();
		
		// Counts the downloaded files on a background thread; the result comes back to the shared
		// handler as message 2.
		checkDownloadNum();
		
		// 获取保存在本地的用户信息
		UserInfo user = UserInfoManager.getUserInfo(this);
		// Only a stored account with both a phone and a password fills the request credentials. A
		// stored login name alone just pre-fills the login field.
		if(user!=null){
			if (!StringUtils.isEmpty(user.getUserPhone())
					&& !StringUtils.isEmpty(user.getPwd())) {
				userAccount = user.getUserPhone();
				pwd = user.getPwd();
			}
			if (!StringUtils.isEmpty(user.getLoginAccount())) {
				inputName.setText(user.getLoginAccount());
			}
		}
		// 检查是否存在网络连接
		if (NetworkUtils.isNetworkConnected(this)) {
			// With no network nothing loads here. The document tab loads later, when a login
			// succeeds, when a login result returns, or when its page is selected while empty.
			loadFirstData(false, 1, lvFirstHandler, UIHelper.ACTION_INIT);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		accountLinear = (LinearLayout) findViewById(R.id.accountLinear);
		showAccount = (TextView) findViewById(R.id.showAccount);
		headImage = (ImageView) findViewById(R.id.headImage);
		btnLinear = (LinearLayout) findViewById(R.id.btnLinear);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		
		
		dataLinear = (LinearLayout) findViewById(R.id.dataLinear);
		collectDocLinear = (LinearLayout) findViewById(R.id.collectDocLinear);
		showCollectDocNum = (TextView) findViewById(R.id.showCollectDocNum);
		collectJournalLinear = (LinearLayout) findViewById(R.id.collectJournalLinear);
		showCollectJournalNum = (TextView) findViewById(R.id.showCollectJournalNum);
		requestDocLinear = (LinearLayout) findViewById(R.id.requestDocLinear);
		showRequestDocNum = (TextView) findViewById(R.id.showRequestDocNum);
		shareLinear = (LinearLayout) findViewById(R.id.shareLinear);
		introduceLinear = (LinearLayout) findViewById(R.id.introduceLinear);
		loginoutLinear = (LinearLayout) findViewById(R.id.loginoutLinear);
		

		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
		registerLayout = (LinearLayout) findViewById(R.id.registerLayout);
		myCollectLayout = (LinearLayout) findViewById(R.id.myCollectLayout);
		webLayout = (RelativeLayout) findViewById(R.id.webLayout);
		introduceLayout = (RelativeLayout) findViewById(R.id.introduceLayout);

		// Queued on the main looper, so it is handled after onCreate finishes and every view is
		// ready. Case 4 shows the logged-in header only when the stored user is logged in;
		// otherwise the message changes nothing.
		handler.sendEmptyMessage(4);
		
		// These clicks all reach onClick, which switches on the view id.
		accountLinear.setOnClickListener(this);
		backLinear.setOnClickListener(this);
		collectDocLinear.setOnClickListener(this);
		collectJournalLinear.setOnClickListener(this);
		requestDocLinear.setOnClickListener(this);
		shareLinear.setOnClickListener(this);
		introduceLinear.setOnClickListener(this);
		loginoutLinear.setOnClickListener(this);
		
		
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		
	}

	/**
	 * 初始化我的收藏界面
	 */
	private void initMyCollect() {

		// The four page views must exist before they go into pageViews, because the pager adapter
		// adds and removes these exact view objects.
		initFirstPageview();
		initSecondPageview();
		initThirdPageview();
		initForthPageview();

		pageViews = new ArrayList<View>();

		// 获取头标
		headLinear = (LinearLayout) findViewById(R.id.headLinear);
		// 获取页卡内容
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// 向内容页卡中填充四个布局
		pageViews.add(firstPageview);
		// Page positions are 0 documents, 1 journals, 2 requested originals, 3 downloads.
		// onPageSelected and the setCurrentItem calls in onClick rely on this order.
		pageViews.add(secondPageview);
		pageViews.add(forthPageview);
		pageViews.add(thirdPageview);

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(this);

		// 初始化页标题
		selectPage = new TextView[headLinear.getChildCount()];

		// Each header child is cast to RelativeLayout and its first child is taken as the tab
		// label, so the layout must nest them that way.
		for (int i = 0; i < headLinear.getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) headLinear
					.getChildAt(i);
			selectPage[i] = (TextView) relativeLayout.getChildAt(0);
			selectPage[i].setTag(i);
			selectPage[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Tapping another tab only moves the pager. onPageSelected then restyles the
					// header and loads the tab if it is still empty.
					if (curSelect != position) {
						curSelect = position;
						viewPager.setCurrentItem(position);
					}
				}
			});
		}
		// Other set calls on backLinear replace this listener later in onCreate. The listener that
		// remains also finishes the activity.
		backLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 文献库
	 */
	private void initFirstPageview() {
		// 获取填充布局
		firstPageview = getLayoutInflater()
				.inflate(R.layout.collect_listview, null);
		// 获取布局中的控件
		firstLv = (ListView) firstPageview.findViewById(R.id.listview);
		firstAdapter = new CollectDocAdapter(this, firstData);
		first_footer = getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		first_foot_more = (TextView) first_footer
				.findViewById(R.id.listview_foot_more);
		first_foot_progress = (ProgressBar) first_footer
				.findViewById(R.id.listview_foot_progress);
		firstFootLinear = (LinearLayout) firstPageview
				.findViewById(R.id.footLinear);
		firstSelectAllBtn = (Button) firstPageview
				.findViewById(R.id.selectAllBtn);
		firstRemoveBtn = (Button) firstPageview.findViewById(R.id.removeBtn);
		// The footer is added before setAdapter, an order that older ListView versions require. It
		// holds the load-more text and the progress bar that the handler updates.
		firstLv.addFooterView(first_footer);
		firstLv.setAdapter(firstAdapter);
		// 创建处理列表数据的Handler
		lvFirstHandler = getLvHandler(firstLv, firstAdapter, first_foot_more,
				first_foot_progress, UIHelper.PAGE_SIZE);
		
		// 全选按钮
		firstSelectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label doubles as the state. While it reads 全选, a click selects every
				// loaded row and flips the label; otherwise it clears every row and flips the
				// label back.
				if (firstSelectAllBtn.getText().toString().equals("全选")) {
					for (int i = 0; i < firstData.size(); i++) {
						firstData.get(i).setSelected(true);
					}
					firstSelectAllBtn.setText("反选");
				} else {
					for (int i = 0; i < firstData.size(); i++) {
						firstData.get(i).setSelected(false);
					}
					firstSelectAllBtn.setText("全选");
				}
				firstAdapter.notifyDataSetChanged();
			}
		});
		// 删除按钮
		firstRemoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected rows are removed from the list at once and their collect ids are joined
				// with commas. With collect ids 7 and 9 selected the loop builds 7,9, and the
				// check below cuts the trailing comma.
				String ids = "";
				int count = 0;
				for (Iterator<CollectDoc> iter = firstData.iterator(); iter
						.hasNext();) {
					CollectDoc cd = iter.next();
					if (cd.isSelected()) {
						ids += cd.getCollectId() + ",";
						iter.remove();
						count++;
					}
				}
				if (ids.contains(",")) {
					ids = ids.substring(0, ids.length() - 1);
				}

				// An empty id string means no row was selected, so nothing is sent and the count
				// is left alone.
				if (StringUtils.isEmpty(ids)) {
					Toast.makeText(UserAccountActivity.this, "您尚未选择删除项",Toast.LENGTH_SHORT).show();
				} else {
					firstSum -= count; // 删除的项使服务器的分页前移
					// 调用删除接口
					deleteCollectDoc(ids);
					// 当数据库数据为0且列表未加载完全时，重新加载
					if (firstAdapter.getCount() == 0
							&& (Integer) firstLv.getTag() == UIHelper.LISTVIEW_DATA_MORE) {
						// This reload replaces the list with page 1 and shows the loading dialog
						// while it runs.
						loadFirstData(true, 1, lvFirstHandler, UIHelper.ACTION_INIT);
					}
				}
				// Runs in both branches, so removed rows disappear at once, before the server
				// answers the delete.
				firstAdapter.notifyDataSetChanged();
			}
		});

		firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// 判断是否是footerView
				if (view != first_footer) {
					// In check mode a tap toggles the row's selection. Otherwise the tap opens the
					// row.
					if (firstAdapter.isShowCheck()) {
						firstData.get(pos).setSelected(
								!firstData.get(pos).isSelected());
						firstAdapter.notifyDataSetChanged();
						// Adds one for each selected row and subtracts one for each unselected
						// row. The total equals the size only when every row is selected, and
						// equals minus the size only when none is.
						int selected = 0;
						for (int i = 0; i < firstData.size(); i++) {
							if (firstData.get(i).isSelected()) {
								selected++;
							} else {
								selected--;
							}
						}
						// Only the all-selected and none-selected cases change the label. With 3
						// rows and 2 selected the total is 2 - 1 = 1, so the label stays as it
						// was.
						if (selected == firstData.size()) {
							// 则为全选状态,此时应用作反选
							firstSelectAllBtn.setText("反选");
						} else if (selected == -firstData.size()) {
							firstSelectAllBtn.setText("全选");
						}
					} else {
						Intent intent = new Intent(UserAccountActivity.this,
								AbstractActivity.class);
						intent.putExtra("id", firstData.get(pos).getId());
						startActivity(intent);
					}
				}
			}
		});
		firstLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 打开多选框
				firstAdapter.setCheckVisible(!firstAdapter.isShowCheck());
				if (firstAdapter.isShowCheck()) {
					firstFootLinear.setVisibility(View.VISIBLE);
				} else {
					firstFootLinear.setVisibility(View.GONE);
				}
				return true;
			}
		});

		firstLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断数据集是否为空
				if (!firstData.isEmpty()) {
					// 判断是否滚动到底部
					boolean scrollEnd = false;
					try {
						// Any exception from the position lookup leaves scrollEnd false, so no
						// load starts on that event.
						if (view.getPositionForView(first_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}

					// 若当前ListView状态为没有加载全部数据（更多），且数据为滑动到底部时，继续加载更多数据
					int lvDataState = StringUtils.toInt(firstLv.getTag());
					// With a page size of 10 and 20 rows held, the next page is 3. After two
					// deletions the sum is 18, so page 2 is fetched again, because the server has
					// moved its rows up by two.
					int pageIndex = firstSum / UIHelper.PAGE_SIZE + 1;
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE
							&& pageIndex <= firstTotalPage) {
						// The tag changes to loading before the request, so further scroll events
						// fail the MORE check until the handler sets the tag again.
						firstLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						first_foot_more.setText(R.string.load_ing);
						first_foot_progress.setVisibility(View.VISIBLE);
						// 获取数据源
						loadFirstData(false, pageIndex, lvFirstHandler, UIHelper.ACTION_SCROLL);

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
	 * 期刊库
	 */
	private void initSecondPageview() {
		secondPageview = getLayoutInflater().inflate(
				R.layout.collect_image_gridview, null);
		secondScrollView = (ListenBottomScrollView) secondPageview
				.findViewById(R.id.scrollView);
		gridView = (NoScrollGridView) secondPageview
				.findViewById(R.id.journalGrid);
		secondAdapter = new CollectJournalAdapter(this, secondData);
		// Here the footer is part of the inflated page layout, not a list footer. Paging is driven
		// by the scroll view's bottom callback rather than by the grid's scroll state.
		second_footer = (LinearLayout) secondPageview
				.findViewById(R.id.loadFooter);
		second_foot_more = (TextView) second_footer
				.findViewById(R.id.listview_foot_more);
		second_foot_progress = (ProgressBar) second_footer
				.findViewById(R.id.listview_foot_progress);
		secondFootLinear = (LinearLayout) secondPageview
				.findViewById(R.id.footLinear);
		secondSelectAllBtn = (Button) secondPageview
				.findViewById(R.id.selectAllBtn);
		secondRemoveBtn = (Button) secondPageview.findViewById(R.id.removeBtn);
		gridView.setAdapter(secondAdapter);
		// 创建处理列表数据的Handler
		lvSecondHandler = getLvHandler(gridView, secondAdapter,
				second_foot_more, second_foot_progress, UIHelper.PAGE_SIZE1);
		
		// 全选按钮
		secondSelectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (secondSelectAllBtn.getText().toString().equals("全选")) {
					for (int i = 0; i < secondData.size(); i++) {
						secondData.get(i).setSelected(true);
					}
					secondSelectAllBtn.setText("反选");
				} else {
					for (int i = 0; i < secondData.size(); i++) {
						secondData.get(i).setSelected(false);
					}
					secondSelectAllBtn.setText("全选");
				}
				secondAdapter.notifyDataSetChanged();
			}
		});
		// 删除按钮
		secondRemoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ids = "";
				int count = 0;
				for (Iterator<CollectJournal> iter = secondData.iterator(); iter
						.hasNext();) {
					CollectJournal cj = iter.next();
					if (cj.isSelected()) {
						// The journals are deleted by collect id, the same way as the documents
						// tab.
						ids += cj.getCollectId() + ",";
						iter.remove();
						count++;
					}
				}
				if (ids.contains(",")) {
					ids = ids.substring(0, ids.length() - 1);
				}

				if (StringUtils.isEmpty(ids)) {
					Toast.makeText(UserAccountActivity.this, "您尚未选择删除项",Toast.LENGTH_SHORT).show();
				} else {
					secondSum -= count; // 删除的项使服务器的分页前移
					// 调用删除接口
					deleteCollectJournal(ids);
					// 当数据库数据为0且列表未加载完全时，重新加载
					if (secondAdapter.getCount() == 0
							&& (Integer) gridView.getTag() == UIHelper.LISTVIEW_DATA_MORE) {
						// Unlike the documents tab, this page-1 reload shows no dialog.
						loadSecondData(false, 1, lvSecondHandler, UIHelper.ACTION_INIT);
					}
				}
				secondAdapter.notifyDataSetChanged();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// 判断是否是footerView
				if (view != second_footer) {
					if (secondAdapter.isShowCheck()) {
						secondData.get(pos).setSelected(
								!secondData.get(pos).isSelected());
						secondAdapter.notifyDataSetChanged();
						int selected = 0;
						for (int i = 0; i < secondData.size(); i++) {
							if (secondData.get(i).isSelected()) {
								selected++;
							} else {
								selected--;
							}
						}
						if (selected == secondData.size()) {
							// 则为全选状态,此时应用作反选
							secondSelectAllBtn.setText("反选");
						} else if (selected == -secondData.size()) {
							secondSelectAllBtn.setText("全选");
						}
					} else {
						Intent intent = new Intent(UserAccountActivity.this,
								JournalInfoActivity.class);
						// Outside check mode a tap opens the journal screen with the item's id.
						intent.putExtra("id", secondData.get(pos).getId());
						startActivity(intent);
					}
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 打开多选框
				secondAdapter.setCheckVisible(!secondAdapter.isShowCheck());
				if (secondAdapter.isShowCheck()) {
					secondFootLinear.setVisibility(View.VISIBLE);
				} else {
					secondFootLinear.setVisibility(View.GONE);
				}
				return true;
			}
		});

		secondScrollView
				.setScrollBottomListener(new ListenBottomScrollView.ScrollBottomListener() {

					@Override
					public void scrollBottom() {
						// Called when the scroll view reaches its bottom. The same MORE and
						// last-page checks as the list tabs guard it, but there is no
						// footer-position test.
						if (!secondData.isEmpty()) {
							// 若数据没有加载完全，且当前页码有数据的返回
							int lvDataState = StringUtils.toInt(gridView
									.getTag());
							// Uses PAGE_SIZE1, matching the page size loadSecondData sends and
							// handleLvData's remainder for this tab.
							int pageIndex = secondSum / UIHelper.PAGE_SIZE1 + 1;

							if (lvDataState == UIHelper.LISTVIEW_DATA_MORE
									&& pageIndex <= secondTotalPage) {
								gridView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
								second_foot_more.setText(R.string.load_ing);
								second_foot_progress
										.setVisibility(View.VISIBLE);
								// 获取数据源
								loadSecondData(false, pageIndex,
										lvSecondHandler, 3);
							}
						}
					}
				});
	}

	/**
	 * 已下载文献
	 */
	private void initThirdPageview() {
		// 获取填充布局
		thirdPageview = getLayoutInflater()
				.inflate(R.layout.collect_listview, null);
		// 获取布局中的控件
		thirdLv = (ListView) thirdPageview.findViewById(R.id.listview);
		thirdAdapter = new CollectDocAdapter(this, thirdData);
		third_footer = getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		third_foot_more = (TextView) third_footer
				.findViewById(R.id.listview_foot_more);
		third_foot_progress = (ProgressBar) third_footer
				.findViewById(R.id.listview_foot_progress);
		thirdFootLinear = (LinearLayout) thirdPageview
				.findViewById(R.id.footLinear);
		thirdSelectAllBtn = (Button) thirdPageview
				.findViewById(R.id.selectAllBtn);
		thirdRemoveBtn = (Button) thirdPageview.findViewById(R.id.removeBtn);
		thirdLv.addFooterView(third_footer);
		thirdLv.setAdapter(thirdAdapter);
		// 创建处理列表数据的Handler
		lvThirdHandler = getLvHandler(thirdLv, thirdAdapter, third_foot_more,
				third_foot_progress, Integer.MAX_VALUE);
		
		// 全选按钮
		thirdSelectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (thirdSelectAllBtn.getText().toString().equals("全选")) {
					for (int i = 0; i < thirdData.size(); i++) {
						thirdData.get(i).setSelected(true);
					}
					thirdSelectAllBtn.setText("反选");
				} else {
					for (int i = 0; i < thirdData.size(); i++) {
						thirdData.get(i).setSelected(false);
					}
					thirdSelectAllBtn.setText("全选");
				}
				thirdAdapter.notifyDataSetChanged();
			}
		});
		// 删除按钮
		thirdRemoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the local ids of the selected rows rather than collect ids, because they
				// name the database record and the PDF file to remove.
				final ArrayList<String> tempList = new ArrayList<String>();
				int count = 0;
				for (Iterator<CollectDoc> iter = thirdData.iterator(); iter.hasNext();) {
					CollectDoc cd = iter.next();
					if (cd.isSelected()) {
						tempList.add(cd.getId());
						iter.remove();
						count++;
					}
				}

				// 若文章列表为0，则提示用户要先选择文章列表
				if (tempList.size() == 0) {
					Toast.makeText(UserAccountActivity.this, "您尚未选择删除项",Toast.LENGTH_SHORT).show();
				} else {
					// The record and file removals run on a worker thread. The list rows are
					// already gone, and the broadcast below does not wait for the thread to
					// finish.
					new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < tempList.size(); i++) {
								// 从数据库中删除文章记录
								dbManager.removeDownloadRecord(tempList.get(i));
								// 获取文件绝对路径
								String path = getPdfPath(tempList.get(i));
								// getPdfPath returns null when storage is not mounted; in that
								// case only the database record is removed.
								if (!StringUtils.isEmpty(path)) {
									File file = new File(path);
									if (file.exists()) {
										// 文件存在，删除文件
										file.delete();
									}
								}
							}
						}
					}).start();
					// 发送广播
					sendBroadcast(3,count);
				}
				thirdAdapter.notifyDataSetChanged();
			}
		});

		thirdLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// 判断是否是footerView
				if (view != third_footer) {
					if (thirdAdapter.isShowCheck()) {
						thirdData.get(pos).setSelected(
								!thirdData.get(pos).isSelected());
						thirdAdapter.notifyDataSetChanged();
						int selected = 0;
						for (int i = 0; i < thirdData.size(); i++) {
							if (thirdData.get(i).isSelected()) {
								selected++;
							} else {
								selected--;
							}
						}
						if (selected == thirdData.size()) {
							// 则为全选状态,此时应用作反选
							thirdSelectAllBtn.setText("反选");
						} else if (selected == -thirdData.size()) {
							thirdSelectAllBtn.setText("全选");
						}
					} else {
						Intent intent = new Intent(UserAccountActivity.this, ShowPdfActivity.class);
						// Opens the PDF viewer with the file path built from the row's id. The
						// path is null if external storage is not mounted.
						intent.putExtra("path", getPdfPath(thirdData.get(pos).getId()));
						startActivity(intent);
					}
				}
			}
		});
		thirdLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 打开多选框
				thirdAdapter.setCheckVisible(!thirdAdapter.isShowCheck());
				if (thirdAdapter.isShowCheck()) {
					thirdFootLinear.setVisibility(View.VISIBLE);
				} else {
					thirdFootLinear.setVisibility(View.GONE);
				}
				return true;
			}
		});

		thirdLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断数据集是否为空
				if (!thirdData.isEmpty()) {
					// 判断是否滚动到底部
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(third_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}

					// 若当前ListView状态为没有加载全部数据（更多），且数据为滑动到底部时，继续加载更多数据
					int lvDataState = StringUtils.toInt(thirdLv.getTag());
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						thirdLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						third_foot_more.setText(R.string.load_ing);
						third_foot_progress.setVisibility(View.VISIBLE);
						// The page index is computed only after the checks, but loadThirdData
						// lists the whole folder whatever page it is given.
						int pageIndex = thirdSum / UIHelper.PAGE_SIZE + 1;
						// 获取数据源
						loadThirdData(false, pageIndex, lvThirdHandler, UIHelper.ACTION_SCROLL);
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
	 * 申请原文库
	 */
	private void initForthPageview() {
		// 获取填充布局
		forthPageview = getLayoutInflater()
				.inflate(R.layout.collect_listview, null);
		// 获取布局中的控件
		forthLv = (ListView) forthPageview.findViewById(R.id.listview);
		forthAdapter = new CollectDocAdapter(this, forthData);
		forth_footer = getLayoutInflater()
				.inflate(R.layout.listview_footer, null);
		forth_foot_more = (TextView) forth_footer
				.findViewById(R.id.listview_foot_more);
		forth_foot_progress = (ProgressBar) forth_footer
				.findViewById(R.id.listview_foot_progress);
		forthFootLinear = (LinearLayout) forthPageview
				.findViewById(R.id.footLinear);
		forthSelectAllBtn = (Button) forthPageview
				.findViewById(R.id.selectAllBtn);
		forthRemoveBtn = (Button) forthPageview.findViewById(R.id.removeBtn);
		forthLv.addFooterView(forth_footer);
		forthLv.setAdapter(forthAdapter);
		// 创建处理列表数据的Handler
		lvForthHandler = getLvHandler(forthLv, forthAdapter, forth_foot_more,
				forth_foot_progress, UIHelper.PAGE_SIZE);
		
		// 全选按钮
		forthSelectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (forthSelectAllBtn.getText().toString().equals("全选")) {
					for (int i = 0; i < forthData.size(); i++) {
						forthData.get(i).setSelected(true);
					}
					forthSelectAllBtn.setText("反选");
				} else {
					for (int i = 0; i < forthData.size(); i++) {
						forthData.get(i).setSelected(false);
					}
					forthSelectAllBtn.setText("全选");
				}
				forthAdapter.notifyDataSetChanged();
			}
		});
		// 删除按钮
		forthRemoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String docIds = "";
				int count = 0;
				for (Iterator<CollectDoc> iter = forthData.iterator(); iter
						.hasNext();) {
					CollectDoc cd = iter.next();
					if (cd.isSelected()) {
						// Requested originals are also deleted by collect id and joined the same
						// way as the documents tab.
						docIds += cd.getCollectId() + ",";
						iter.remove();
						count++;
					}
				}
				if (docIds.contains(",")) {
					docIds = docIds.substring(0, docIds.length() - 1);
				}

				if (StringUtils.isEmpty(docIds)) {
					Toast.makeText(UserAccountActivity.this, "您尚未选择删除项",Toast.LENGTH_SHORT).show();
				} else {
					forthSum -= count; // 删除的项使服务器的分页前移
					// 调用删除接口
					deleteCollectRequestDoc(docIds);
					// 当数据库数据为0且列表未加载完全时，重新加载
					if (forthAdapter.getCount() == 0
							&& (Integer) forthLv.getTag() == UIHelper.LISTVIEW_DATA_MORE) {
						// Reloads page 1 without a dialog when the deletion emptied the tab and
						// more pages remain.
						loadForthData(false, 1, lvForthHandler, UIHelper.ACTION_INIT);
					}
				}
				forthAdapter.notifyDataSetChanged();
			}
		});

		forthLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// 判断是否是footerView
				if (view != forth_footer) {
					if (forthAdapter.isShowCheck()) {
						forthData.get(pos).setSelected(
								!forthData.get(pos).isSelected());
						forthAdapter.notifyDataSetChanged();
						int selected = 0;
						for (int i = 0; i < forthData.size(); i++) {
							if (forthData.get(i).isSelected()) {
								selected++;
							} else {
								selected--;
							}
						}
						if (selected == forthData.size()) {
							// 则为全选状态,此时应用作反选
							forthSelectAllBtn.setText("反选");
						} else if (selected == -forthData.size()) {
							forthSelectAllBtn.setText("全选");
						}
					} else {
						Intent intent = new Intent(UserAccountActivity.this,
								AbstractActivity.class);
						// Requested originals open the same abstract screen as saved documents,
						// keyed by the row id.
						intent.putExtra("id", forthData.get(pos).getId());
						startActivity(intent);
					}
				}
			}
		});
		forthLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 打开多选框
				forthAdapter.setCheckVisible(!forthAdapter.isShowCheck());
				if (forthAdapter.isShowCheck()) {
					forthFootLinear.setVisibility(View.VISIBLE);
				} else {
					forthFootLinear.setVisibility(View.GONE);
				}
				return true;
			}
		});

		forthLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断数据集是否为空
				if (!forthData.isEmpty()) {
					// 判断是否滚动到底部
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(forth_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
					}

					// 若当前ListView状态为没有加载全部数据（更多），且数据为滑动到底部时，继续加载更多数据
					int lvDataState = StringUtils.toInt(forthLv.getTag());
					// Same paging arithmetic as the documents tab, using forthSum and
					// forthTotalPage.
					int pageIndex = forthSum / UIHelper.PAGE_SIZE + 1;
					// 若数据没有加载完全，且当前页码有数据的返回
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE
							&& pageIndex <= forthTotalPage) {
						forthLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						forth_foot_more.setText(R.string.load_ing);
						forth_foot_progress.setVisibility(View.VISIBLE);
						// 获取数据源
						loadForthData(false, pageIndex, lvForthHandler, UIHelper.ACTION_SCROLL);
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
	 * Highlights the label at index and resets every other label. onPageSelected calls it, so the
	 * header follows both taps and swipes.
	 */
	private void setTextViewBg(int index) {

		for (int i = 0; i < headLinear.getChildCount(); i++) {

			if (i == index) {
				selectPage[i].setTextColor(getResources().getColor(
						R.color.orange));
				selectPage[i].setBackgroundResource(R.drawable.tabbg_select);
			} else {
				selectPage[i].setBackgroundResource(R.drawable.tabbg_normal);
				selectPage[i].setTextColor(getResources().getColor(
						R.color.tab_black));
			}
		}
	}

	/**
	 * 加载收藏文献数据
	 */
	private void loadFirstData(boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action) {
		// The dialog is shown only when the caller asks for it. Calls made from worker threads
		// pass false, so they never touch the dialog.
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在加载...");
			}
			loadingDialog.show();
		}

		// 另启动一个线程读取收藏列表
		new Thread() {
			@Override
			public void run() {
				// 创建一个消息对象，并将它发送给主线程
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("GoName", "list");
					paramMap.put("UserName", userAccount);
					paramMap.put("PassWord", pwd);
					paramMap.put("PageNo", pageIndex + "");
					paramMap.put("PageSize", UIHelper.PAGE_SIZE + "");
					// The class filter is sent empty.
					paramMap.put("class", "");
					TextList list = Parse.parseCollectDocList(
							UserAccountActivity.this, ConstVar.COLLECT_DOC_URL,
							paramMap);
					// Written on the worker thread before the message is sent.
					firstTotalPage = list.getTotalPage();
					// msg.what carries the row count, which the list handler compares with the
					// page size; -1 stands for failure. arg1 carries the action and arg2 the tab
					// number that handleLvData switches on.
					msg.what = list.getTextList().size();
					msg.obj = list.getTextList();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadSecondData(boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action) {
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在加载...");
			}
			loadingDialog.show();
		}

		// 另启动一个线程读取收藏列表
		new Thread() {
			@Override
			public void run() {
				// 创建一个消息对象，并将它发送给主线程
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("GoName", "list");
					paramMap.put("UserName", userAccount);
					paramMap.put("PassWord", pwd);
					paramMap.put("PageNo", pageIndex + "");
					// The journal list requests PAGE_SIZE1 items per page.
					paramMap.put("PageSize", UIHelper.PAGE_SIZE1 + "");
					JournalList list = Parse.getCollectJournalList(
							UserAccountActivity.this,
							ConstVar.COLLECT_JOURNAL_URL, paramMap);
					secondTotalPage = list.getTotalPage();
					msg.what = list.getJournalList().size();
					msg.obj = list.getJournalList();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Tab 2 in handleLvData is the journal list.
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载已下载文献数据
	 */
	private void loadThirdData(boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action) {
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在加载...");
			}
			loadingDialog.show();
		}

		// 另启动一个线程读取下载列表
		new Thread() {
			@Override
			public void run() {
				// 创建一个消息对象，并将它发送给主线程
				Message msg = new Message();
				// pageIndex is not used. Each call lists the whole download folder, so a scroll
				// load would repeat rows already shown.
				try {
					Log.i("duqu", "下载");
					TextList textList = new TextList();
					// If external storage is not mounted the list stays empty, and the handler
					// then marks the tab empty.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// 获取文件夹路径
						String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/metstr/pdf/";
						File file = new File(savePath);
						if (file.exists()) {
							if (file.isDirectory()) {
								String[] filelist = file.list();
								for (int i = 0; i < filelist.length; i++) {
									if (filelist[i].endsWith("pdf")
											&& filelist[i].startsWith("metstr")) {
										//获取文件名称
										String abstractId = null;
										// Takes the text after the first underscore, minus .pdf.
										// For example, metstr_42.pdf yields 42, the same form that
										// getPdfPath builds. A name with no underscore leaves the
										// id null.
										if (filelist[i].split("_").length > 1) {
											abstractId = filelist[i].split("_")[1].replace(".pdf", "");
										}
										//从数据库查询下载记录
										HashMap<String, String> map = dbManager.queryDownloadRecord(abstractId);
										if (map != null) {
											CollectDoc cd = new CollectDoc();
											cd.setId(map.get("abstractId"));
											cd.setTitle(map.get("title"));
											cd.setCollectTime(map.get("time"));
											cd.setCategory(map.get("category"));
											textList.getTextList().add(cd);
										}
									}
								}
							}
						}
					}
					msg.what = textList.getTextList().size();
					msg.obj = textList.getTextList();
					Log.i("duqu", "下载"+msg.what);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Tab 3 in handleLvData is the downloads list.
				msg.arg2 = 3;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadForthData(boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action) {
		if (isShowDialog) {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在加载...");
			}
			loadingDialog.show();
		}

		// 另启动一个线程读取申请列表
		new Thread() {
			@Override
			public void run() {
				// 创建一个消息对象，并将它发送给主线程
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("GoName", "list");
					paramMap.put("UserName", userAccount);
					paramMap.put("PassWord", pwd);
					paramMap.put("PageNo", pageIndex + "");
					paramMap.put("PageSize", UIHelper.PAGE_SIZE + "");
					// Requested originals use the same parser and row type as saved documents, but
					// a different URL.
					TextList list = Parse.parseCollectDocList(
							UserAccountActivity.this,
							ConstVar.REQUEST_DOC_URL, paramMap);
					forthTotalPage = list.getTotalPage();
					msg.what = list.getTextList().size();
					msg.obj = list.getTextList();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// Tab 4 in handleLvData is the requested-originals list.
				msg.arg2 = 4;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Builds the main-thread handler for the journal grid. It follows the same steps as the
	 * ListView version below, but tags and scrolls the grid.
	 */
	private Handler getLvHandler(final GridView gridView,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					handleLvData(msg);

					// 状态为3代表数据加载完毕
					if (msg.what < pageSize) {
						gridView.setTag(UIHelper.LISTVIEW_DATA_FULL);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						gridView.setTag(UIHelper.LISTVIEW_DATA_MORE);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错
					gridView.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				if (adapter.getCount() == 0) {
					gridView.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);

				// 如果是刷新数据
				if (msg.arg1 == UIHelper.ACTION_REFRESH) {
					gridView.setSelection(0);
				}

				dialogDismiss(loadingDialog);
			}
		};
	}

	/**
	 * Builds the main-thread handler for one list tab. The list view's tag stores that tab's
	 * paging state, which the scroll listeners read.
	 */
	private Handler getLvHandler(final ListView listView,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final int pageSize) {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					// Rows are merged before the tag is set, so an empty result is caught by the
					// count check below.
					handleLvData(msg);

					// 状态为3代表数据加载完毕
					if (msg.what < pageSize) {
						listView.setTag(UIHelper.LISTVIEW_DATA_FULL);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						listView.setTag(UIHelper.LISTVIEW_DATA_MORE);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错
					listView.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				// Runs after both branches and overrides them. Once no rows are left the footer
				// shows the empty text, even after an error.
				if (adapter.getCount() == 0) {
					listView.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);

				// 如果是刷新数据
				if (msg.arg1 == UIHelper.ACTION_REFRESH) {
					listView.setSelection(0);
				}

				// Every list result closes the shared dialog, whichever operation showed it.
				dialogDismiss(loadingDialog);
			}
		};
	}

	/**
	 * Merges a finished load into one of the four lists. arg1 is the action: 1 and 2 replace the
	 * list and reset its sum, and 3 appends and adds to the sum, leaving out the page's first rows
	 * already shown when deletions moved the pages up. arg2 picks the list: 1 documents,
	 * 2 journals, 3 downloaded files, 4 requested originals. msg.obj must be an ArrayList of the
	 * matching bean type, or the cast fails.
	 */
	private void handleLvData(Message msg) {
		switch (msg.arg1) {
		case UIHelper.ACTION_INIT: // 初始化数据
		case UIHelper.ACTION_REFRESH:

			// 处理listview数据
			switch (msg.arg2) {
			case 1:
				// Init and refresh throw away the old rows and set the count to the size of the
				// page just received.
				ArrayList<CollectDoc> tempFirstlist = (ArrayList<CollectDoc>) msg.obj;
				firstSum = msg.what;
				firstData.clear();
				firstData.addAll(tempFirstlist);
				break;
			case 2:
				ArrayList<CollectJournal> tempSecondlist = (ArrayList<CollectJournal>) msg.obj;
				secondSum = msg.what;
				secondData.clear();
				secondData.addAll(tempSecondlist);
				break;
			case 3:
				ArrayList<CollectDoc> tempThirdlist = (ArrayList<CollectDoc>) msg.obj;
				thirdSum = msg.what;
				thirdData.clear();
				thirdData.addAll(tempThirdlist);
				break;
			case 4:
				ArrayList<CollectDoc> tempForthlist = (ArrayList<CollectDoc>) msg.obj;
				forthSum = msg.what;
				forthData.clear();
				forthData.addAll(tempForthlist);
				break;
			}
			break;
		case UIHelper.ACTION_SCROLL:
			// 处理listview数据
			switch (msg.arg2) {
			case 1:
				ArrayList<CollectDoc> tempFirstlist = (ArrayList<CollectDoc>) msg.obj;
				// Appending keeps the earlier pages, so the sum grows by the new rows of the page.
				// For example, 15 + 15 = 30 after the second page, or 13 + 2 after two deletions.
				int firstShown = Math.min(firstSum % UIHelper.PAGE_SIZE, msg.what);
				firstSum += msg.what - firstShown;
				firstData.addAll(tempFirstlist.subList(firstShown, msg.what));
				break;
			case 2:
				ArrayList<CollectJournal> tempSecondlist = (ArrayList<CollectJournal>) msg.obj;
				// The journal tab takes its remainder by PAGE_SIZE1, the page size it was
				// requested with.
				int secondShown = Math.min(secondSum % UIHelper.PAGE_SIZE1, msg.what);
				secondSum += msg.what - secondShown;
				secondData.addAll(tempSecondlist.subList(secondShown, msg.what));
				break;
			case 3:
				ArrayList<CollectDoc> tempThirdlist = (ArrayList<CollectDoc>) msg.obj;
				// Downloads are appended whole with no overlap trimming, because no deletion in
				// this tab changes thirdSum.
				thirdSum += msg.what;
				thirdData.addAll(tempThirdlist);
				break;
			case 4:
				ArrayList<CollectDoc> tempForthlist = (ArrayList<CollectDoc>) msg.obj;
				// With a page size of 10, a forthSum of 18 and a reply of 10 rows, the first 8
				// rows are skipped, 2 are appended, and the sum becomes 20.
				int forthShown = Math.min(forthSum % UIHelper.PAGE_SIZE, msg.what);
				forthSum += msg.what - forthShown;
				forthData.addAll(tempForthlist.subList(forthShown, msg.what));
				break;
			}
			break;
		}
	}

	/**
	 * 删除收藏文献
	 */
	private void deleteCollectDoc(final String deleteIds) {
		// The credentials come from the object stored under user, not from the userAccount and pwd
		// fields.
		final UserInfo user = (UserInfo) Tool.readObject(UserAccountActivity.this,
				"user");
		// The rows are already removed locally. Without a network the user gets a toast, but the
		// server still holds those items.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
			if (null == loadingDialog) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在操作中...");
			}
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "delete");
						// If the stored user is missing, these calls throw inside the try, and the
						// result is reported as -1.
						paramMap.put("UserName", user.getUserPhone());
						paramMap.put("PassWord", user.getPwd());
						paramMap.put("vid", deleteIds);
						ReceiveMessage reMsg = Parse.parseResult(
								UserAccountActivity.this,
								ConstVar.COLLECT_DOC_URL, paramMap);
						// Code 5 makes the shared handler toast the server's message text.
						msg.what = 5;
						msg.obj = reMsg.getMsg();

					} catch (Exception e) {
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 删除收藏期刊
	 */
	private void deleteCollectJournal(final String deleteIds) {
		// Same flow as deleteCollectDoc, sent to the journal collection URL.
		final UserInfo user = (UserInfo) Tool.readObject(UserAccountActivity.this,
				"user");
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
			if (null == loadingDialog) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在操作中...");
			}
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "delete");
						paramMap.put("UserName", user.getUserPhone());
						paramMap.put("PassWord", user.getPwd());
						paramMap.put("vid", deleteIds);
						ReceiveMessage reMsg = Parse.parseResult(
								UserAccountActivity.this,
								ConstVar.COLLECT_JOURNAL_URL, paramMap);
						msg.what = 5;
						msg.obj = reMsg.getMsg();

					} catch (Exception e) {
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 删除收藏原文
	 */
	private void deleteCollectRequestDoc(final String deleteIds) {
		// Same flow as deleteCollectDoc, sent to the requested-originals URL.
		final UserInfo user = (UserInfo) Tool.readObject(UserAccountActivity.this,
				"user");
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
			if (null == loadingDialog) {
				loadingDialog = DialogWidget.createLoadingDialog(this,
						"正在操作中...");
			}
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "delete");
						paramMap.put("UserName", user.getUserPhone());
						paramMap.put("PassWord", user.getPwd());
						paramMap.put("vid", deleteIds);
						ReceiveMessage reMsg = Parse.parseResult(
								UserAccountActivity.this,
								ConstVar.REQUEST_DOC_URL, paramMap);
						msg.what = 5;
						msg.obj = reMsg.getMsg();

					} catch (Exception e) {
						msg.what = -1;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 获取pdf全路径
	 * 
	 * @return 文件绝对路径
	 */
	private String getPdfPath(String abstractId) {
		// For id 42 with storage mounted, this returns the storage root followed by
		// /metstr/pdf/metstr_42.pdf. An empty id or unmounted storage gives null.
		String pdfFilePath = null;
		if (!StringUtils.isEmpty(abstractId)) {
			String pdfName = "metstr_" + abstractId + ".pdf";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 获取文件夹路径
				String savePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/metstr/pdf/";
				// 获取文件存放全路径
				pdfFilePath = savePath + pdfName;
			}
		}
		return pdfFilePath;
	}

	/**
	 * 关闭对话框
	 * 
	 * @param dialog
	 */
	private void dialogDismiss(Dialog dialog) {
		// A null check is needed because the dialog is created only on first use.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 发送广播
	 * @param category 标签名
	 * @param deleteNum 删除数目
	 */
	private void sendBroadcast(int category, int deleteNum) {
		// The category extra names the tab, as 3 does for downloads, and the num extra gives how
		// many items were removed.
		Intent mIntent = new Intent("update_collect_num");
		mIntent.putExtra("category", category);
		mIntent.putExtra("num", deleteNum);
		sendBroadcast(mIntent);
	}
	
	/**
	 * 初始化功能介绍
	 */
	private void initIntroduceView() {
		introduceListView = (ListView) findViewById(R.id.introduceListview);
		introduceStateLayout = (StateLayout) findViewById(R.id.state_layout_introduce);
		introduceDataList = new ArrayList<HashMap<String, String>>();
		introduceAdapter = new IntroduceAdapter(this, introduceDataList);
		introduceListView.setAdapter(introduceAdapter);
		// A tap opens the web screen with the url stored in that row's map.
		introduceListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(UserAccountActivity.this,
								WebActivity.class);
						intent.putExtra("url",
								introduceDataList.get(position).get("url"));
						intent.putExtra("title", "功能价值介绍");
						startActivity(intent);
					}
				});
	}

	private void loadData() {
		// Runs on each introduction click. The state layout is set before any request, so the
		// panel shows its state at once.
		if (!NetworkUtils.isNetworkConnected(this)) {
			// 加载出错
			introduceStateLayout.setStateType(1);
		} else {
			// 请求网络数据
			introduceStateLayout.setStateType(2);

			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						ArrayList<HashMap<String, String>> list = Parse
								.parseIntroduce(UserAccountActivity.this,
										ConstVar.INTRODUCE_URL);
						// An empty list is treated like a failure and ends in a toast.
						if (list.size() == 0) {
							msg.what = 5;
							msg.obj = "数据加载出错";
						} else {
							msg.what = 3;
							// The list swap is posted before message 3 is sent, and both run in
							// order on the main thread. The adapter data is therefore replaced
							// before case 3 sets the state and notifies the adapter.
							handler.post(new Runnable() { public void run() { introduceDataList.clear(); introduceDataList.addAll(list); introduceAdapter.notifyDataSetChanged(); } });
						}
					} catch (Exception e) {
						msg.what = 5;
						msg.obj = "数据加载出错";
					}
					handler.sendMessage(msg);
				}
			}).start();

		}
	}

	/**
	 * 初始化登录界面
	 */
	private void initLoginView() {
		loginRegisterBtn = (TextView) findViewById(R.id.loginRegisterBtn);
		loginLoginBtn = (Button) findViewById(R.id.loginLoginBtn);
		getbackBtn = (TextView) findViewById(R.id.getbackBtn);
		inputName = (EditText) findViewById(R.id.inputName);
		inputPwd = (EditText) findViewById(R.id.inputPwd);

		// This is the last listener set on backLinear during onCreate, so onClick's backLinear
		// case is the one that runs.
		backLinear.setOnClickListener(this);
		loginRegisterBtn.setOnClickListener(this);
		loginLoginBtn.setOnClickListener(this);
		getbackBtn.setOnClickListener(this);
	}

	/**
	 * 登录
	 */
	private void login(final String name, final String pwd) {
		// Login is refused without a network; only a toast is shown and no thread is started.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络没有连接,请检查后重试", Toast.LENGTH_SHORT).show();
		} else {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在登陆...");
			}
			loadingDialog.show();
			new Thread() {
				@Override
				public void run() {
					// 创建一个消息对象，并将它发送给主线程
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("username", name);
						paramMap.put("password", pwd);

						ReceiveMessage reMsg = Parse.parseLoginResult(
								UserAccountActivity.this, ConstVar.LOGIN_URL,
								paramMap);
						if (reMsg.isSuccess()) {
							msg.what = 4;
							msg.obj = reMsg.getMsg();
							// After a successful login the account is read back from the stored
							// user info. The pwd parameter hides the field of the same name, hence
							// the qualified assignment.
							userAccount = UserInfoManager.getUserInfo(UserAccountActivity.this).getUserPhone();
							UserAccountActivity.this.pwd = pwd;
							
							// Called from this worker thread with no dialog, so the call only
							// starts another loader thread and touches no view.
							loadFirstData(false, 1, lvFirstHandler, UIHelper.ACTION_INIT);
						}else{
							msg.what = 5;
							msg.obj = reMsg.getMsg();
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	// 处理登陆
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message codes: 1 resets the header to logged out, 3 shows the loaded introduction
			// list, 4 shows the logged-in header and the collections, 5 shows msg.obj, which
			// must be a String, as a toast, and -1 (a request that failed) says so. Any other
			// code only dismisses the loading dialog below.
			switch (msg.what) {
			// Logging out hides the counts and collections and shows the login form. The register,
			// web and introduction panels keep their current visibility.
			case 1:// 退出登录
				dataLinear.setVisibility(View.GONE);
				showAccount.setText("");
				btnLinear.setVisibility(View.VISIBLE);
				headImage.setImageResource(R.drawable.account_msg_logout);
				loginoutLinear.setVisibility(View.INVISIBLE);
				myCollectLayout.setVisibility(View.GONE);
				loginLayout.setVisibility(View.VISIBLE);
				break;
			case 3: // 功能介绍
				introduceStateLayout.setStateType(4);
				introduceAdapter.notifyDataSetChanged();
				break;
			case 4:// 登陆
				// Reads the stored user again and changes nothing unless it exists and is logged
				// in.
				UserInfo user = UserInfoManager.getUserInfo(UserAccountActivity.this);
				if(user != null && user.isLogin()){
					dataLinear.setVisibility(View.VISIBLE);
					btnLinear.setVisibility(View.GONE);
					showAccount.setText(user.getUserName());
					// The counts come from the stored user info, not from the lists loaded in the
					// tabs.
					showCollectDocNum.setText("(" + user.getCollectDocNum()+ ")");
					showCollectJournalNum.setText("(" + user.getCollectJournalNum()+ ")");
					showRequestDocNum.setText("(" + user.getRequestDocNum() + ")");
					headImage.setImageResource(R.drawable.account_msg_login);
					loginoutLinear.setVisibility(View.VISIBLE);
					// 显示 我的收藏
					loginLayout.setVisibility(View.GONE);
					registerLayout.setVisibility(View.GONE);
					myCollectLayout.setVisibility(View.VISIBLE);
					webLayout.setVisibility(View.GONE);
					introduceLayout.setVisibility(View.GONE);
				}
				break;
			case 5:
				Toast.makeText(UserAccountActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(UserAccountActivity.this, "数据请求错误", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every message, including code 2 from checkDownloadNum, so any shown dialog
			// is closed.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * 页卡适配器
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The pager always has the four prebuilt page views, in the order they were added to
			// pageViews.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Page keys are the views themselves, so identity alone matches a key to its view.
			return view == (object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		/**
		 * Adds the prebuilt view for the position and returns that view as the key; no view is
		 * ever inflated here.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Restyles the header first, then loads the page only if its list is still empty, so
		// revisiting a tab keeps its rows.
		setTextViewBg(position);
		curSelect = position;
		// Position 2 holds the requested originals and position 3 the downloads, matching the
		// order of pageViews.
		switch (position) {
		case 0:
			if (firstData.isEmpty()) {
				loadFirstData(false, 1, lvFirstHandler, UIHelper.ACTION_INIT);
			}
			break;
		case 1:
			if (secondData.isEmpty()) {
				loadSecondData(false, 1, lvSecondHandler, UIHelper.ACTION_INIT);
			}
			break;
		case 2:
			if (forthData.isEmpty()) {
				loadForthData(false, 1, lvForthHandler, UIHelper.ACTION_INIT);
			}
			break;
		case 3:
			if (thirdData.isEmpty()) {
				loadThirdData(false, 1, lvThirdHandler, UIHelper.ACTION_INIT);
			}
			break;
		}
	}
	
	/**
	 * 检查已下载文件
	 */
	private void checkDownloadNum(){
		// Uses the same folder scan and record lookup as loadThirdData, but only counts the
		// matches.
		new Thread(){
			@Override
			public void run(){
				int count = 0;
				Message msg = new Message();
				try {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						//获取文件夹路径
						String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/metstr/pdf/";
						//创建文件
						File file = new File(savePath);
						if (file.exists()) {
							//判断是否为文件夹
							if (file.isDirectory()) {
								//获取文件列表
								String[] filelist = file.list();
								for (int i = 0; i < filelist.length; i++) {
									// Only names that start with metstr and end with pdf count,
									// and each one also needs a database record.
									if (filelist[i].endsWith("pdf") && filelist[i].startsWith("metstr")) {
										//获取文件名称
										String abstractId = null;
										if (filelist[i].split("_").length>1) {
											abstractId = filelist[i].split("_")[1].replace(".pdf", "");
										}
										//从数据库查询下载记录
										HashMap<String, String> map = dbManager.queryDownloadRecord(abstractId);
										if (map != null) {
											count++;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Code 2 is sent even after a failure; in that case the count holds the matches
				// found up to that point.
				msg.what = 2;
				downloadNum = count;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 初始化案例分享
	 */
	private void initShareView() {
		webView = (WebView) findViewById(R.id.webView);
		stateLayout = (StateLayout) findViewById(R.id.state_layout);
		WebSettings webSettings = webView.getSettings();
		// Single-column layout and JavaScript are set up before any page loads in the case-sharing
		// panel.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(mWebClient);
		// onCreate later calls initLoginView, which replaces this listener with the activity
		// itself.
		backLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 初始化注册界面
	 */
	private void initRegisterView() {
		// 注册页面元素
		registerInputAccount = (EditText) findViewById(R.id.registerInputAccount);
		registerInputPwd = (EditText) findViewById(R.id.registerInputPwd);
		registerInputName = (EditText) findViewById(R.id.registerInputName);
		registerInputOffice = (EditText) findViewById(R.id.registerInputOffice);
		registerInputEmail = (EditText) findViewById(R.id.registerInputEmail);
		registerInputPublicAccount = (EditText) findViewById(R.id.registerInputPublicAccount);
		registerRegisterBtn = (Button) findViewById(R.id.registerRegisterBtn);
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		showDeclaration = (TextView) findViewById(R.id.showDeclaration);

		// Both clicks go to onClick. The declaration click opens the disclaimer for a result,
		// which onActivityResult applies to the checkbox.
		registerRegisterBtn.setOnClickListener(this);
		showDeclaration.setOnClickListener(this);
	}

	/**
	 * 注册账号
	 */
	private void register(final String account, final String pwd, final String name, final String office, final String email, final String publicAccount) {
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络没有连接,请检查后重试", Toast.LENGTH_SHORT).show();
		} else {
			if (null == loadingDialog) {
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在注册...");
			}
			loadingDialog.show();
			new Thread() {
				@Override
				public void run() {
					// 创建一个消息对象，并将它发送给主线程
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("Post_zwfd", account);
						paramMap.put("Post_oaiq", pwd);
						paramMap.put("Post_lomr", name);
						paramMap.put("Post_yfjk", office);
						paramMap.put("Post_vcgh", email);
						paramMap.put("Post_uxej", publicAccount);
						ReceiveMessage reMsg = Parse.parseResult(UserAccountActivity.this, ConstVar.REGISTER_URL, paramMap);
						msg.what = 5;
						// Both outcomes use code 5, so the handler shows either a fixed success
						// text or the server's message as a toast.
						msg.obj = reMsg.isSuccess() ? "注册成功" : reMsg.getMsg();

					} catch (Exception e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	
	/**
	 * 销毁WebView资源
	 */
	protected void recycleWebView() {
		// The field is cleared after destroy, so a second call does nothing.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
	
	protected WebViewClient mWebClient = new WebViewClient() {
		// Set by onReceivedError and reset at each page start. onPageFinished reads it to choose
		// between the error state and the loaded state.
		private boolean receivedError = false;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps link navigation inside this WebView.
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page starts with no error and shows state 2, the value loadData also sets
			// before its request.
			receivedError = false;
			stateLayout.setStateType(2);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Shows state 1 after an error and state 4 otherwise; case 3 of the shared handler
			// also sets 4 when the introduction data arrives.
			if (stateLayout != null) {
				if (receivedError) {
					stateLayout.setStateType(1);
				} else {
					stateLayout.setStateType(4);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			receivedError = true;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. Both the disclaimer and the login screen are started
		// with request code 0.
		switch (resultCode) {
		case 1://同意免责声明
			// Result code 1 carries the disclaimer choice; a missing isChecked extra counts as
			// agreed. LoginActivity also returns 1, with no data: the login succeeded.
			if (data == null) {
				UserInfo user = UserInfoManager.getUserInfo(this);
				userAccount = user.getUserPhone();
				pwd = user.getPwd();
				loadFirstData(false, 1, lvFirstHandler, UIHelper.ACTION_INIT);
				handler.sendEmptyMessage(4);
				break;
			}
			// If the intent has no isChecked extra, the checkbox ends up checked.
			boolean isChecked = data.getBooleanExtra("isChecked", true);
			checkBox.setChecked(isChecked);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the activity's own teardown.
		recycleWebView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLinear:
			finish();
			break;
		case R.id.loginBtn://登录
			// Each panel button shows one of the five content layouts and hides the other four.
			loginLayout.setVisibility(View.VISIBLE);
			registerLayout.setVisibility(View.GONE);
			myCollectLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.GONE);
			introduceLayout.setVisibility(View.GONE);
			break;
		// The braces scope a local intent so it does not clash with the intent field or the later
		// cases.
		case R.id.getbackBtn: {
			Intent intent = new Intent(this, GetbackPwdActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.registerBtn://注册
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.VISIBLE);
			myCollectLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.GONE);
			introduceLayout.setVisibility(View.GONE);
			break;
		case R.id.showDeclaration: {
			Intent intent = new Intent(this, DeclareActivity.class);
			intent.putExtra("url", "file:///android_asset/rule.html");
			startActivityForResult(intent, 0);
			break;
		}
		case R.id.shareLinear:
			// Loads the case-sharing page on every click before showing its panel.
			webView.loadUrl(ConstVar.CASE_SHARE_URL);
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.GONE);
			myCollectLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.VISIBLE);
			introduceLayout.setVisibility(View.GONE);
			break;
		case R.id.accountLinear://账号
			// The login screen opens only when no login is stored. Its result comes back through
			// onActivityResult with result code 1.
			if (!UserInfoManager.isLoginSuccess(this)) {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.collectDocLinear://文献库
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.GONE);
			myCollectLayout.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.GONE);
			introduceLayout.setVisibility(View.GONE);
			// Pages 0, 1 and 2 are documents, journals and requested originals, matching the order
			// of pageViews.
			viewPager.setCurrentItem(0);
			break;
		case R.id.collectJournalLinear://期刊库
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.GONE);
			myCollectLayout.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.GONE);
			introduceLayout.setVisibility(View.GONE);
			viewPager.setCurrentItem(1);
			break;
		case R.id.requestDocLinear://申请原文
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.GONE);
			myCollectLayout.setVisibility(View.VISIBLE);
			webLayout.setVisibility(View.GONE);
			introduceLayout.setVisibility(View.GONE);
			viewPager.setCurrentItem(2);
			break;
		case R.id.introduceLinear://使用帮助
			loginLayout.setVisibility(View.GONE);
			registerLayout.setVisibility(View.GONE);
			myCollectLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.GONE);
			introduceLayout.setVisibility(View.VISIBLE);
			// Introduction data is requested again on every click.
			loadData();
			break;
		case R.id.loginoutLinear://退出登录
			UserInfo user = UserInfoManager.getUserInfo(UserAccountActivity.this);
			// Clears the login flag and password, saves the stored user, then sends message 1 to
			// update the header.
			user.setLogin(false);
			user.setPwd("");
			UserInfoManager.saveUserInfo(this, user);
			handler.sendEmptyMessage(1);
			break;
		case R.id.loginLoginBtn://登录
			// 获取输入的用户名和密码
			String nameStr = inputName.getText().toString().trim();
			String pwdStr = inputPwd.getText().toString().trim();

			if (StringUtils.isEmpty(nameStr)) {
				Toast.makeText(this, "输入账号不能为空", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(pwdStr)) {
				Toast.makeText(this, "输入密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				login(nameStr, pwdStr);
			}
			break;
		case R.id.loginRegisterBtn: {//注册
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.registerRegisterBtn://注册按钮
			// Returns at once when the disclaimer is unchecked, before any field is read.
			if (!checkBox.isChecked()) {
				Toast.makeText(this, "您尚未同意免责声明", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String accountStr = registerInputAccount.getText().toString().trim();
			String registerPwdStr = registerInputPwd.getText().toString().trim();
			String registerNameStr = registerInputName.getText().toString().trim();
			String officeStr = registerInputOffice.getText().toString().trim();
			String emailStr = registerInputEmail.getText().toString().trim();
			String publicAccountStr = registerInputPublicAccount.getText().toString().trim();
			// The checks run in order: every field must be filled, then the account must be a
			// phone number or an email, the name must be Chinese, and the email field must be a
			// valid email. Only the first failing check shows a toast.
			if (StringUtils.isEmpty(accountStr)
					|| StringUtils.isEmpty(registerPwdStr)
					|| StringUtils.isEmpty(registerNameStr)
					|| StringUtils.isEmpty(officeStr)
					|| StringUtils.isEmpty(emailStr)
					|| StringUtils.isEmpty(publicAccountStr)) {
				Toast.makeText(UserAccountActivity.this, "输入不能有空",Toast.LENGTH_SHORT).show();
			} else if(!(StringUtils.isPhoneNumber(accountStr) || StringUtils.isEmail(accountStr))){
				Toast.makeText(UserAccountActivity.this, "账号应为邮箱或手机号码", Toast.LENGTH_SHORT).show();
			} else if(!StringUtils.isChinese(registerNameStr)){
				Toast.makeText(UserAccountActivity.this, "姓名输入应为中文", Toast.LENGTH_SHORT).show();
			}else if(!StringUtils.isEmail(emailStr)){
				Toast.makeText(UserAccountActivity.this, "邮箱格式错误", Toast.LENGTH_SHORT).show();
			} else {
				register(accountStr, registerPwdStr, registerNameStr, officeStr, emailStr, publicAccountStr);
			}
			break;
		}
	}
}
