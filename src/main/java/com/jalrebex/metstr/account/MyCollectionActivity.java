/*
 * Shows the user's saved items on four swipeable tabs: saved articles, saved journals in a grid
 * and saved document requests, all paged from the server, plus PDF files on external storage that
 * have a download record in the local database. Each tab has its own view, adapter, footer and
 * Handler. A load method runs on a new thread and posts a Message with the row count (or -1) in
 * what, the action in arg1 and the tab number in arg2. The Handler merges it through handleLvData
 * and stores a more/full/empty state in the list's tag. Long-press turns on check mode for
 * selecting and deleting rows; each deletion ends in a broadcast of the saved-count change.
 */
package com.jalrebex.metstr.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.CollectDocAdapter;
import com.jalrebex.metstr.adapter.CollectJournalAdapter;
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
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

//我的收藏界面
public class MyCollectionActivity extends Activity implements OnPageChangeListener {
	private LinearLayout backLinear; //返回按钮
	private TextView title; //显示标题
	
	private ArrayList<View> pageViews; //页卡视图集合
	private LinearLayout headLinear; //头部导航栏视图集合
	private ViewPager viewPager; //页卡内容
	private TextView[] selectPage; //头部导航栏的选中效果
	/**
	 * Pager position of the highlighted header tab. The header click handler compares against it
	 * to skip re-selecting the page already shown, and onPageSelected keeps it in step with
	 * swipes.
	 */
	private int curSelect = 0; //记录当前选中的项
	
	private View firstPageview,secondPageview,thirdPageview,forthPageview; //页卡视图
	private ArrayList<CollectDoc> firstData=new ArrayList<CollectDoc>(); //第一页卡数据
	/**
	 * Rows received from the server on this tab, less rows deleted here. The scroll listener
	 * divides it by the page size to get the next page. handleLvData uses the remainder to skip
	 * rows of that page that are already shown.
	 */
	private int firstSum = 0; //第一页卡数据总个数
	/**
	 * Written by the load thread from the server reply. The scroll listener stops fetching once
	 * the computed page index passes it.
	 */
	private int firstTotalPage = 0; //第一页卡数据总页数
	private List<CollectJournal> secondData=new ArrayList<CollectJournal>(); //第2页卡数据
	private int secondSum = 0; //第2页卡数据总个数
	private int secondTotalPage = 0; //第2页卡数据总页数
	private ArrayList<CollectDoc> thirdData=new ArrayList<CollectDoc>(); //第3页卡数据
	private int thirdSum = 0; //第3页卡数据总个数
	private int thirdTotalPage = 0; //第3页卡数据总页数
	private ArrayList<CollectDoc> forthData=new ArrayList<CollectDoc>(); //第4页卡数据
	private int forthSum = 0; //第4页卡数据总个数
	private int forthTotalPage = 0; //第4页卡数据总页数
	
	private ListView firstLv,thirdLv,forthLv; //第1/3/4页卡的listview列表
	private ListenBottomScrollView secondScrollView; //第2页卡的scrollview
	private NoScrollGridView gridView; //第2页卡的gridview
	private CollectDocAdapter firstAdapter,thirdAdapter,forthAdapter; //第1/3/4页卡的ListView适配器
	private CollectJournalAdapter secondAdapter; //第2页卡的GridView适配器
	private View first_footer, second_footer, third_footer,forth_footer;  //第1/2/3/4页卡的页脚视图
	private TextView first_foot_more, second_foot_more, third_foot_more ,forth_foot_more;//第1/2/3/4页卡的页脚“加载更多”
	private ProgressBar first_foot_progress, second_foot_progress, third_foot_progress ,forth_foot_progress; //第1/2/3/4页卡的页脚“加载进度条”
	private Handler lvFirstHandler,lvSecondHandler,lvThirdHandler,lvForthHandler; //第1/2/3/4页卡的列表Handler
	private LinearLayout firstFootLinear,secondFootLinear,thirdFootLinear,forthFootLinear; //第1/2/3/4页卡 删除按钮的底部视图
	private Button firstRemoveBtn,secondRemoveBtn,thirdRemoveBtn,forthRemoveBtn,firstSelectAllBtn,secondSelectAllBtn,thirdSelectAllBtn,forthSelectAllBtn; //第1/2/3/4页卡的删除及全选按钮
	
	/**
	 * A single dialog shared by all loads and deletions. It is built on first use with that
	 * caller's text and reused after that; the list Handlers and the delete Handler dismiss it.
	 */
	private Dialog loadingDialog;
	/**
	 * These stay empty unless onCreate finds both a phone number and a password. The list load
	 * threads send them as the UserName and PassWord parameters.
	 */
	private String userAccount=""; //用户账号
	private String pwd=""; //用户密码
	/**
	 * Used by the download tab to look up the record for each file id and, on delete, to remove
	 * those records.
	 */
	private DBManager dbManager; //数据库操作类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection);
		MyApplication.getInstance().addActivity(this);
		// Pager position to show on start, 0 when the extra is absent. Because the pages go first,
		// second, fourth, third, a value of 2 opens the request tab and 3 the download tab.
		int intentFlag = getIntent().getIntExtra("intent", 0);
		dbManager = new DBManager(this);
		// The four page views and their Handlers must exist before initView puts the views into
		// the pager and before any load call posts to a Handler.
		initFirstPageview(); //初始化第1页卡
		initSecondPageview(); //初始化第2页卡
		initThirdPageview(); //初始化第3页卡
		initForthPageview(); //初始化第4页卡
		initView(); //初始化界面和监听器
		//获取并存储用户账号、密码
		UserInfo userInfo = UserInfoManager.getUserInfo(this);
		if(userInfo!=null&&!StringUtils.isEmpty(userInfo.getUserPhone())&&!StringUtils.isEmpty(userInfo.getPwd())) {
			userAccount = userInfo.getUserPhone();
			pwd = userInfo.getPwd();
		}
		//判断网络是否已经连接，若是则加载数据并显示视图，否则不做处理
		if (NetworkUtils.isNetworkConnected(this)) {
			// setCurrentItem(0) on a pager already at 0 raises no onPageSelected, so the first tab
			// is loaded here directly; any other flag relies on onPageSelected to load its tab.
			// Without a network nothing loads and the pager stays at position 0.
			if(intentFlag==0){ //如果是第1页卡
				loadFirstData(false, 1, lvFirstHandler, UIHelper.ACTION_INIT); //加载第1页卡数据
			}
			viewPager.setCurrentItem(intentFlag); //显示指定的页卡视图
		}
	}
	
	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		title = (TextView) findViewById(R.id.showTitle);
		pageViews = new ArrayList<View>();
		
		headLinear = (LinearLayout) findViewById(R.id.headLinear);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The views go into the pager in the order first, second, fourth, third. So pager
		// position 2 shows the fourth tab's list, and onPageSelected follows the same mapping.
		pageViews.add(firstPageview);
		pageViews.add(secondPageview);
		pageViews.add(forthPageview);
		pageViews.add(thirdPageview);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(this);
		// One entry per header child. Each child is a RelativeLayout whose first child is the tab
		// label, and the label is tagged with its pager position so a click maps straight to
		// setCurrentItem.
		selectPage = new TextView[headLinear.getChildCount()];
		for(int i=0;i<headLinear.getChildCount();i++){
			RelativeLayout relativeLayout = (RelativeLayout)headLinear.getChildAt(i);
			selectPage[i] = (TextView)relativeLayout.getChildAt(0);
			selectPage[i].setTag(i);
			selectPage[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer)v.getTag();
					if(curSelect!=position){
						curSelect = position;
						viewPager.setCurrentItem(position);
					}
				}
			});
		}
		//设置标题
		title.setText("我的收藏");
		//返回监听器
		backLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initFirstPageview(){
		// Builds the saved-article tab: a ListView with a footer showing the load state, a bottom
		// bar with select-all and delete buttons, and listeners for check mode, opening an item,
		// deleting and paging on scroll.
		firstPageview = getLayoutInflater().inflate(R.layout.collect_listview, null);
		firstLv = (ListView) firstPageview.findViewById(R.id.listview);
		firstAdapter = new CollectDocAdapter(this, firstData); //生成适配器
		//初始化页脚组件
		first_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		first_foot_more = (TextView) first_footer.findViewById(R.id.listview_foot_more);
		first_foot_progress = (ProgressBar) first_footer.findViewById(R.id.listview_foot_progress);
		//初始化删除按钮功能
		firstFootLinear = (LinearLayout) firstPageview.findViewById(R.id.footLinear);
		firstSelectAllBtn = (Button)  firstPageview.findViewById(R.id.selectAllBtn);
		firstRemoveBtn = (Button) firstPageview.findViewById(R.id.removeBtn);
		// The footer is added before setAdapter so it is part of the list from the start. Its text
		// is set by the Handler to more, loading, full or empty.
		firstLv.addFooterView(first_footer); //设置列表底部视图
		firstLv.setAdapter(firstAdapter); //设置适配器
		// Full pages are UIHelper.PAGE_SIZE rows, so a reply of exactly that many marks the list
		// as having more, and a shorter reply marks it full.
		lvFirstHandler = getLvHandler(firstLv, firstAdapter, first_foot_more, first_foot_progress, UIHelper.PAGE_SIZE); //初始化Handler
		firstSelectAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label doubles as state. When it reads 全选, every row is selected and the
				// label switches to 反选; otherwise every row is cleared and the label returns to
				// 全选.
				if(firstSelectAllBtn.getText().toString().equals("全选")){
					for(int i=0;i<firstData.size();i++){
						firstData.get(i).setSelected(true);
					}
					firstSelectAllBtn.setText("反选");
				}else{
					for(int i=0;i<firstData.size();i++){
						firstData.get(i).setSelected(false);
					}
					firstSelectAllBtn.setText("全选");
				}
				firstAdapter.notifyDataSetChanged();
			}
		});
		firstRemoveBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Selected rows are dropped from firstData through the iterator, which allows
				// removal during the loop, and their collect ids are joined with commas. For
				// example, two rows give "a,b," before the trailing comma is cut to "a,b".
				String ids = "";
				int count=0;
				for(Iterator<CollectDoc> iter=firstData.iterator();iter.hasNext();){
					CollectDoc cd = iter.next();
					if(cd.isSelected()){
						ids += cd.getCollectId() + ",";
						iter.remove();
						count++;
					}
				}
				if(ids.contains(",")){ //处理删除的项的ID字符串
					ids = ids.substring(0,ids.length()-1);
				}
				// With no selection, ids stays empty, so only a toast is shown and nothing is
				// sent.
				if(StringUtils.isEmpty(ids)) {
					Toast.makeText(MyCollectionActivity.this, "您尚未选择删除项", Toast.LENGTH_SHORT).show();
				} else {
					firstSum -= count; //删除的项使服务器的分页前移
					deleteCollectDoc(ids); //提交到服务器请求执行删除
					//判断列表除删除项之外的项数是否为0，且加载状态为可加载更多状态，若是则重新加载数据
					if(firstAdapter.getCount()==0&&(Integer)firstLv.getTag()==UIHelper.LISTVIEW_DATA_MORE){ 
						loadFirstData(true, 1, lvFirstHandler, UIHelper.ACTION_INIT);
					}
				}
				// Redraws right away so removed rows vanish before the server replies; the delete
				// Handler redraws again once the request returns.
				firstAdapter.notifyDataSetChanged();
			}
		});
		firstLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// Clicks on the footer row are ignored. The list has no header, so pos is the
				// index into firstData.
				if(view != first_footer){ 
					//判断列表是否处在删除选择项的状态
					if(firstAdapter.isShowCheck()){
						firstData.get(pos).setSelected(!firstData.get(pos).isSelected());
						firstAdapter.notifyDataSetChanged();
						// Counts up for each selected row and down for each cleared one. The sum
						// equals the size only when all rows are selected, and its negative only
						// when none are. For example, 3 rows with 2 selected give 1, which leaves
						// the label unchanged.
						int selected = 0;
						for(int i=0;i<firstData.size();i++){
							if(firstData.get(i).isSelected()){
								selected++;
							}else{
								selected--;
							}
						}
						if(selected==firstData.size()){
							firstSelectAllBtn.setText("反选");
						}else if(selected==-firstData.size()){
							firstSelectAllBtn.setText("全选");
						}
					}else{
						//进入该学术文章摘要界面
						Intent intent = new Intent(MyCollectionActivity.this,AbstractActivity.class);
						// Opens the abstract screen by the article id, not by the collect id used
						// for deletion.
						intent.putExtra("id",firstData.get(pos).getId());
						startActivity(intent);
					}
				}
			}
		});
		firstLv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A long-press on any row toggles check mode and shows or hides the
				// select-all/delete bar to match. Returning true keeps the press from also firing
				// a click.
				firstAdapter.setCheckVisible(!firstAdapter.isShowCheck());
				if(firstAdapter.isShowCheck()){
					firstFootLinear.setVisibility(View.VISIBLE);
				}else{
					firstFootLinear.setVisibility(View.GONE);
				}
				return true;
			}
		});
		firstLv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging only continues an existing list; an empty tab is first filled by
				// onPageSelected or onCreate.
				if(!firstData.isEmpty()){
					boolean scrollEnd = false;
					try {
						// The end is reached when the footer is the last visible row; any
						// exception here counts as not at the end.
						if(view.getPositionForView(first_footer) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					int lvDataState = StringUtils.toInt(firstLv.getTag());
					// The next page comes from the rows received so far, e.g. 30 rows at 15 per
					// page gives page 3. firstSum counts received rows less deleted ones, as the
					// server's pages move up by the rows deleted.
					int pageIndex = firstSum/UIHelper.PAGE_SIZE+1;
					// Only the MORE state passes this check, so the LOADING tag set next blocks
					// repeat requests while this one runs. The Handler sets the tag again when the
					// reply arrives.
					if(scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE && pageIndex<=firstTotalPage){
						firstLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						first_foot_more.setText(R.string.load_ing);
						first_foot_progress.setVisibility(View.VISIBLE);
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
	
	private void initSecondPageview(){
		// Builds the saved-journal tab much like the first tab, but as a grid inside a
		// ListenBottomScrollView whose bottom callback drives paging. The footer comes from the
		// layout instead of being added to the grid.
		secondPageview = getLayoutInflater().inflate(R.layout.collect_image_gridview, null);
		secondScrollView = (ListenBottomScrollView)secondPageview.findViewById(R.id.scrollView);
		gridView = (NoScrollGridView) secondPageview.findViewById(R.id.journalGrid);
		secondAdapter = new CollectJournalAdapter(this, secondData); //生成适配器
		//初始化页脚组件
		second_footer = (LinearLayout)secondPageview.findViewById(R.id.loadFooter);
		second_foot_more = (TextView) second_footer.findViewById(R.id.listview_foot_more);
		second_foot_progress = (ProgressBar) second_footer.findViewById(R.id.listview_foot_progress);
		//初始化删除按钮功能
		secondFootLinear = (LinearLayout) secondPageview.findViewById(R.id.footLinear);
		secondSelectAllBtn = (Button)  secondPageview.findViewById(R.id.selectAllBtn);
		secondRemoveBtn = (Button) secondPageview.findViewById(R.id.removeBtn);
		gridView.setAdapter(secondAdapter);
		// The GridView overload of getLvHandler keeps this tab's more/full/empty state in the
		// grid's tag.
		lvSecondHandler = getLvHandler(gridView, secondAdapter, second_foot_more, second_foot_progress, UIHelper.PAGE_SIZE); //初始化Handler
		secondSelectAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(secondSelectAllBtn.getText().toString().equals("全选")){
					for(int i=0;i<secondData.size();i++){
						secondData.get(i).setSelected(true);
					}
					secondSelectAllBtn.setText("反选");
				}else{
					for(int i=0;i<secondData.size();i++){
						secondData.get(i).setSelected(false);
					}
					secondSelectAllBtn.setText("全选");
				}
				secondAdapter.notifyDataSetChanged();
			}
		});
		secondRemoveBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String ids = "";
				int count=0;
				// Same removal and comma join as the first tab; the server is then told through
				// deleteCollectJournal.
				for(Iterator<CollectJournal> iter=secondData.iterator();iter.hasNext();){
					CollectJournal cj = iter.next();
					if(cj.isSelected()){
						ids += cj.getCollectId() + ",";
						iter.remove();
						count++;
					}
				}
				if(ids.contains(",")){ //处理删除的项的ID字符串
					ids = ids.substring(0,ids.length()-1);
				}
				if(StringUtils.isEmpty(ids)) {
					Toast.makeText(MyCollectionActivity.this, "您尚未选择删除项", Toast.LENGTH_SHORT).show();
				} else {
					secondSum -= count; //删除的项使服务器的分页前移
					deleteCollectJournal(ids); //提交到服务器请求执行删除
					//判断列表除删除项之外的项数是否为0，且加载状态为可加载更多状态，若是则重新加载数据
					if(secondAdapter.getCount()==0&&(Integer)gridView.getTag()==UIHelper.LISTVIEW_DATA_MORE){
						loadSecondData(false, 1, lvSecondHandler, UIHelper.ACTION_INIT);
					}
				}
				secondAdapter.notifyDataSetChanged();
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				if(view!=second_footer){
					//判断列表是否处在删除选择项的状态
					if(secondAdapter.isShowCheck()){
						secondData.get(pos).setSelected(!secondData.get(pos).isSelected());
						secondAdapter.notifyDataSetChanged();
						// Same count-up/count-down check as the first tab, to keep the select-all
						// label in step.
						int selected = 0;
						for(int i=0;i<secondData.size();i++){
							if(secondData.get(i).isSelected()){
								selected++;
							}else{
								selected--;
							}
						}
						if(selected==secondData.size()){
							secondSelectAllBtn.setText("反选");
						}else if(selected==-secondData.size()){
							secondSelectAllBtn.setText("全选");
						}
					}else{
						//进入该期刊详情界面
						Intent intent = new Intent(MyCollectionActivity.this,JournalInfoActivity.class);
						intent.putExtra("id",secondData.get(pos).getId());
						startActivity(intent);
					}
				}
			}
		});
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Toggles check mode for the whole grid; which cell was pressed does not matter.
				secondAdapter.setCheckVisible(!secondAdapter.isShowCheck());
				if(secondAdapter.isShowCheck()){
					secondFootLinear.setVisibility(View.VISIBLE);
				}else{
					secondFootLinear.setVisibility(View.GONE);
				}
				return true;
			}
		});
		// The grid does not scroll by itself, so reaching the bottom of the outer scroll view is
		// the signal to fetch the next page. The rest matches the first tab's scroll check.
		secondScrollView.setScrollBottomListener(new ListenBottomScrollView.ScrollBottomListener() {
			@Override
			public void scrollBottom() {
				if(!secondData.isEmpty()){
					int lvDataState = StringUtils.toInt(gridView.getTag());
					int pageIndex = secondSum/UIHelper.PAGE_SIZE+1;
					if(lvDataState == UIHelper.LISTVIEW_DATA_MORE && pageIndex<=secondTotalPage){
						gridView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						second_foot_more.setText(R.string.load_ing);
						second_foot_progress.setVisibility(View.VISIBLE);
						loadSecondData(false, pageIndex, lvSecondHandler, UIHelper.ACTION_SCROLL);
					}
				}
			}
		});
	}

	private void initThirdPageview(){
		// Builds the download tab from PDF files on external storage. Unlike the other tabs it has
		// no server paging, and deleting removes local files and database records instead of
		// calling the server.
		thirdPageview = getLayoutInflater().inflate(R.layout.collect_listview, null);
		thirdLv = (ListView) thirdPageview.findViewById(R.id.listview);
		thirdAdapter = new CollectDocAdapter(this, thirdData); //生成适配器。
		//初始化页脚组件
		third_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		third_foot_more = (TextView) third_footer.findViewById(R.id.listview_foot_more);
		third_foot_progress = (ProgressBar) third_footer.findViewById(R.id.listview_foot_progress);
		//初始化删除按钮功能
		thirdFootLinear = (LinearLayout) thirdPageview.findViewById(R.id.footLinear);
		thirdSelectAllBtn = (Button)  thirdPageview.findViewById(R.id.selectAllBtn);
		thirdRemoveBtn = (Button) thirdPageview.findViewById(R.id.removeBtn);
		thirdLv.addFooterView(third_footer); //设置列表底部视图
		thirdLv.setAdapter(thirdAdapter); //设置适配器
		// A page size of Integer.MAX_VALUE makes any successful scan count as fewer than a page.
		// The Handler then marks the list full, so the scroll listener does not ask for more after
		// a successful load.
		lvThirdHandler = getLvHandler(thirdLv, thirdAdapter, third_foot_more, third_foot_progress, Integer.MAX_VALUE); //初始化Handler
		thirdSelectAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(thirdSelectAllBtn.getText().toString().equals("全选")){
					for(int i=0;i<thirdData.size();i++){
						thirdData.get(i).setSelected(true);
					}
					thirdSelectAllBtn.setText("反选");
				}else{
					for(int i=0;i<thirdData.size();i++){
						thirdData.get(i).setSelected(false);
					}
					thirdSelectAllBtn.setText("全选");
				}
				thirdAdapter.notifyDataSetChanged();
			}
		});
		thirdRemoveBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Collects article ids, which come from the record's abstractId and name both the
				// database record and the PDF file.
				final ArrayList<String> tempList = new ArrayList<String>();
				int count = 0;
				for(Iterator<CollectDoc> iter=thirdData.iterator();iter.hasNext();){
					CollectDoc cd = iter.next();
					if(cd.isSelected()){ //如果某项被选中，则添加至临时集合tempList中
						tempList.add(cd.getId()); 
						iter.remove();
						count++;
					}
				}
				if(tempList.size()==0) { //判断是否有选中的项
					Toast.makeText(MyCollectionActivity.this, "您尚未选择删除项", Toast.LENGTH_SHORT).show();
				} else {
					// File and record removal runs on a plain thread and reports nothing back. The
					// rows are already gone from thirdData, and the broadcast below goes out
					// without waiting for the thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							//循环删除文件及删除数据库记录
							for(int i=0;i<tempList.size();i++){
								// getPdfPath rebuilds the same metstr_<id>.pdf name the scan
								// parsed. It returns null when storage is not mounted, and then
								// only the record is removed.
								dbManager.removeDownloadRecord(tempList.get(i)); //移除数据库记录
								String path = getPdfPath(tempList.get(i));
								if(!StringUtils.isEmpty(path)){
									File file = new File(path);
									if(file.exists()){
										file.delete();
									}
								}
							}
						}
					}).start();
					//发送更新总收藏数的广播
					sendBroadcast(3, count);
				}
				thirdAdapter.notifyDataSetChanged();
			}
		});
		thirdLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				if(view != third_footer){
					//是否处于删除选择项状态
					if(thirdAdapter.isShowCheck()){
						thirdData.get(pos).setSelected(!thirdData.get(pos).isSelected());
						thirdAdapter.notifyDataSetChanged();
						int selected = 0;
						for(int i=0;i<thirdData.size();i++){
							if(thirdData.get(i).isSelected()){
								selected++;
							}else{
								selected--;
							}
						}
						if(selected==thirdData.size()){
							thirdSelectAllBtn.setText("反选");
						}else if(selected==-thirdData.size()){
							thirdSelectAllBtn.setText("全选");
						}
					}else{
						//获取该PDF文件的路径。
						String path = getPdfPath(thirdData.get(pos).getId());
						if(!StringUtils.isEmpty(path)){
							Intent intent = new Intent(MyCollectionActivity.this,ShowPdfActivity.class);
							// The viewer receives the full path built from the article id.
							intent.putExtra("path", path);
							startActivity(intent);
						}else{
							Toast.makeText(MyCollectionActivity.this, "未找到该文件", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
		thirdLv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				thirdAdapter.setCheckVisible(!thirdAdapter.isShowCheck());
				if(thirdAdapter.isShowCheck()){
					thirdFootLinear.setVisibility(View.VISIBLE);
				}else{
					thirdFootLinear.setVisibility(View.GONE);
				}
				return true;
			}
		});
		thirdLv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(!thirdData.isEmpty()){  //判断数据是否为空
					boolean scrollEnd = false;
					try {
						//判断是否滚动到底部 
						if(view.getPositionForView(third_footer) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					int lvDataState = StringUtils.toInt(thirdLv.getTag());
					// The tag is MORE here only after a failed scan left earlier rows in the list;
					// a successful scan marks the list full.
					if(scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE){
						thirdLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						third_foot_more.setText(R.string.load_ing);
						third_foot_progress.setVisibility(View.VISIBLE);
						int pageIndex = thirdSum/UIHelper.PAGE_SIZE+1; //计算所要加载的数据页数。
						loadThirdData(false, pageIndex, lvThirdHandler, UIHelper.ACTION_SCROLL); //加载更多数据。
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initForthPageview(){
		// Builds the request tab like the first tab, as a paged server list in a ListView, but
		// against the request endpoint. Its deletions go through deleteCollectRequestDoc and
		// broadcast category 2.
		forthPageview = getLayoutInflater().inflate(R.layout.collect_listview, null);
		forthLv = (ListView) forthPageview.findViewById(R.id.listview);
		forthAdapter = new CollectDocAdapter(this, forthData); //生成适配器
		//初始化页脚组件
		forth_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		forth_foot_more = (TextView) forth_footer.findViewById(R.id.listview_foot_more);
		forth_foot_progress = (ProgressBar) forth_footer.findViewById(R.id.listview_foot_progress);
		//初始化删除按钮功能
		forthFootLinear = (LinearLayout) forthPageview.findViewById(R.id.footLinear);
		forthSelectAllBtn = (Button)  forthPageview.findViewById(R.id.selectAllBtn);
		forthRemoveBtn = (Button) forthPageview.findViewById(R.id.removeBtn);
		forthLv.addFooterView(forth_footer); //设置列表底部视图
		forthLv.setAdapter(forthAdapter); //设置适配器
		lvForthHandler = getLvHandler(forthLv, forthAdapter, forth_foot_more, forth_foot_progress, UIHelper.PAGE_SIZE); //初始化Handler
		forthSelectAllBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(forthSelectAllBtn.getText().toString().equals("全选")){
					for(int i=0;i<forthData.size();i++){
						forthData.get(i).setSelected(true);
					}
					forthSelectAllBtn.setText("反选");
				}else{
					for(int i=0;i<forthData.size();i++){
						forthData.get(i).setSelected(false);
					}
					forthSelectAllBtn.setText("全选");
				}
				forthAdapter.notifyDataSetChanged();
			}
		});
		forthRemoveBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Collect ids are joined and trimmed as on the first tab.
				String ids = "";
				int count = 0;
				for(Iterator<CollectDoc> iter = forthData.iterator(); iter.hasNext(); ) {
					CollectDoc cd = iter.next();
					if(cd.isSelected()){
						ids += cd.getCollectId() + ",";
						iter.remove();
						count++;
					}
				}
				if(ids.contains(",")){ //处理删除的项的ID字符串
					ids = ids.substring(0,ids.length()-1);
				}
				if(StringUtils.isEmpty(ids)) {
					Toast.makeText(MyCollectionActivity.this, "您尚未选择删除项", Toast.LENGTH_SHORT).show();
				} else {
					forthSum -= count; //删除的项使服务器的分页前移
					deleteCollectRequestDoc(ids); //提交到服务器请求执行删除收藏操作
					//判断列表除删除项之外的项数是否为0，且加载状态为可加载更多状态，若是则重新加载数据
					if(forthAdapter.getCount()==0&&(Integer)forthLv.getTag()==UIHelper.LISTVIEW_DATA_MORE){ 
						// Reloads page 1 after the list empties, as on the first tab, but without
						// asking for a dialog.
						loadForthData(false, 1, lvForthHandler, UIHelper.ACTION_INIT);
					}
				}
				forthAdapter.notifyDataSetChanged();
			}
		});
		forthLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				if(view!=forth_footer){
					//判断列表是否处在删除选择项的状态
					if(forthAdapter.isShowCheck()){
						forthData.get(pos).setSelected(!forthData.get(pos).isSelected());
						forthAdapter.notifyDataSetChanged();
						int selected = 0;
						for(int i=0;i<forthData.size();i++){
							if(forthData.get(i).isSelected()){
								selected++;
							}else{
								selected--;
							}
						}
						if(selected==forthData.size()){
							forthSelectAllBtn.setText("反选");
						}else if(selected==-forthData.size()){
							forthSelectAllBtn.setText("全选");
						}
					}else{
						//进入该学术文章摘要界面
						Intent intent = new Intent(MyCollectionActivity.this,AbstractActivity.class);
						intent.putExtra("id",forthData.get(pos).getId());
						startActivity(intent);
					}
				}
			}
		});
		forthLv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				forthAdapter.setCheckVisible(!forthAdapter.isShowCheck());
				if(forthAdapter.isShowCheck()){
					forthFootLinear.setVisibility(View.VISIBLE);
				}else{
					forthFootLinear.setVisibility(View.GONE);
				}
				return true;
			}
		});
		forthLv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(!forthData.isEmpty()){
					//判断是否滚动到底部
					boolean scrollEnd = false;
					try {
						if(view.getPositionForView(forth_footer) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					int lvDataState = StringUtils.toInt(forthLv.getTag());
					int pageIndex = forthSum/UIHelper.PAGE_SIZE+1; //根据现有数据预算下一分页数
					//滚动到底部、可加载更多且未超过总页数时加载下一页
					if(scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE && pageIndex<=forthTotalPage){
						forthLv.setTag(UIHelper.LISTVIEW_DATA_LOADING); 
						forth_foot_more.setText(R.string.load_ing);
						forth_foot_progress.setVisibility(View.VISIBLE);
						loadForthData(false, pageIndex, lvForthHandler, UIHelper.ACTION_SCROLL); //加载更多数据
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	//设置头部导航栏视图
	private void setTextViewBg(int index){
		// Highlights the label at the given pager position and resets the rest. The loop walks
		// headLinear's children, so selectPage must have one entry per child, as initView builds
		// it.
		for(int j=0;j<headLinear.getChildCount();j++){
			if(j==index){
				selectPage[j].setTextColor(getResources().getColor(R.color.orange));
				selectPage[j].setBackgroundResource(R.drawable.tabbg_select);
			}else{
				selectPage[j].setBackgroundResource(R.drawable.tabbg_normal);
				selectPage[j].setTextColor(getResources().getColor(R.color.tab_black));
			}
		}
	}

	//加载第1页卡数据
	private void loadFirstData(boolean isShowDialog, final int pageIndex, final Handler handler, final int action){
		// Fetches one page of saved articles on a new thread. isShowDialog opens the shared
		// loading dialog first, and the Handler dismisses it. The reply carries the row count in
		// what (or -1 with the exception in obj), the action in arg1 and tab number 1 in arg2,
		// matching the cases in handleLvData.
		if(isShowDialog){
			if(loadingDialog==null){
				loadingDialog= DialogWidget.createLoadingDialog(MyCollectionActivity.this, "正在加载...");
			}
			loadingDialog.show();
		}
		new Thread(){
			@Override
			public void run(){
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("GoName", "list");
					paramMap.put("UserName", userAccount);
					paramMap.put("PassWord", pwd);
					paramMap.put("PageNo", pageIndex+"");
					paramMap.put("PageSize", UIHelper.PAGE_SIZE+"");
					paramMap.put("class", "");
					TextList textList = Parse.parseCollectDocList(MyCollectionActivity.this,ConstVar.COLLECT_DOC_URL,paramMap);	
					// Total pages are stored before the message is sent; the scroll listener
					// compares the next page index against this value.
					firstTotalPage = textList.getTotalPage(); //获取总页数。	
					msg.what = textList.getTextList().size();
					msg.obj = textList.getTextList();
				} catch (Exception e) {
					e.printStackTrace();
					// A failure of any kind becomes what = -1. The Handler shows it as a load
					// error and sets MORE, so a later scroll can retry.
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; //标识加载的是初始化数据还是更多数据。
				msg.arg2 = 1; //标识加载数据的页卡
				handler.sendMessage(msg); //发送信息通知Handler更新列表。
			}
		}.start();
	}

	//获取第2页卡的数据
	private void loadSecondData(boolean isShowDialog, final int pageIndex, final Handler handler, final int action){
		// Same flow as loadFirstData, against the journal endpoint, with no class parameter, tab
		// number 2 and secondTotalPage updated.
		if(isShowDialog){
			if(loadingDialog==null){
				loadingDialog= DialogWidget.createLoadingDialog(MyCollectionActivity.this, "正在加载...");
			}
			loadingDialog.show();
		}
		new Thread(){
			@Override
			public void run(){
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("GoName", "list");
					paramMap.put("UserName", userAccount);
					paramMap.put("PassWord", pwd);
					paramMap.put("PageNo", pageIndex+"");
					paramMap.put("PageSize", UIHelper.PAGE_SIZE+"");
					JournalList journalList = Parse.getCollectJournalList(MyCollectionActivity.this, ConstVar.COLLECT_JOURNAL_URL, paramMap);
					secondTotalPage = journalList.getTotalPage(); //获取总页数。
					msg.what = journalList.getJournalList().size();
					msg.obj = journalList.getJournalList();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; //标识加载的是初始化数据还是更多数据。
				msg.arg2 = 2; //标识加载数据的页卡
				handler.sendMessage(msg); //发送信息通知Handler更新列表
			}
		}.start();
	}
	
	//获取第3页卡的数据
	private void loadThirdData(boolean isShowDialog, final int pageIndex, final Handler handler, final int action){
		Log.i("duqu","1");
		// Builds the download list without the network. It lists the PDF folder on external
		// storage and keeps files whose names start with metstr and end in pdf and that have a
		// download record in the database. The whole folder is read in one pass.
		if(isShowDialog){
			if(loadingDialog==null){
				loadingDialog= DialogWidget.createLoadingDialog(MyCollectionActivity.this, "正在加载...");
			}
			loadingDialog.show();
		}
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Log.i("duqu","下载");
					TextList textList = new TextList(); //生成数据集合
					//判断存储卡是否已挂载
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/metstr/pdf/";
						File file = new File(savePath);
						if(file.exists()&&file.isDirectory()){ //判断该目录是否存在。
							String[] filelist = file.list();
							for(int i=0;i<filelist.length;i++){ // 判断文件名是否符合要求。
								if(filelist[i].endsWith("pdf")&&filelist[i].startsWith("metstr")){
									String abstractId = null;
									// A name such as metstr_<id>.pdf splits on the underscore into
									// the prefix and <id>.pdf, and removing .pdf leaves the id. A
									// name without an underscore leaves abstractId null.
									if(filelist[i].split("_").length>1){
										abstractId = filelist[i].split("_")[1].replace(".pdf", ""); 
									}
									HashMap<String, String> map = dbManager.queryDownloadRecord(abstractId); //获得由文件名匹配到的数据库记录
									// Files with no matching record are left out of the list.
									if(map != null){
										CollectDoc data = new CollectDoc();
										data.setId(map.get("abstractId"));
										data.setTitle(map.get("title"));
										data.setCollectTime(map.get("time"));
										data.setCategory(map.get("category"));
										textList.getTextList().add(data); //添加至数据集合中
									}
								}
							}
						}
					}
					msg.what=textList.getTextList().size(); //获取数据更新个数
					msg.obj = textList.getTextList(); //存取数据集合至消息对象
					Log.i("duqu","下载"+msg.what);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; //标识加载的是初始化数据还是加载更多数据
				msg.arg2 = 3; //标识加载的是3号页卡的数据
				handler.sendMessage(msg); //发送信息通知Handler更新列表
			};
		}.start();
	}
	
	//获取第4页卡的数据
	private void loadForthData(boolean isShowDialog, final int pageIndex, final Handler handler, final int action){
		// Same flow as loadFirstData, against the request endpoint, with tab number 4 and
		// forthTotalPage updated.
		if(isShowDialog){
			if(loadingDialog==null){
				loadingDialog= DialogWidget.createLoadingDialog(MyCollectionActivity.this, "正在加载...");
			}
			loadingDialog.show();
		}
		new Thread(){
			@Override
			public void run(){
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("GoName", "list");
					paramMap.put("UserName", userAccount);
					paramMap.put("PassWord", pwd);
					paramMap.put("PageNo", pageIndex+"");
					paramMap.put("PageSize", UIHelper.PAGE_SIZE+"");
					TextList textList = Parse.parseCollectDocList(MyCollectionActivity.this,ConstVar.REQUEST_DOC_URL,paramMap);
					forthTotalPage = textList.getTotalPage(); //获取总页数。	
					msg.what = textList.getTextList().size();
					msg.obj = textList.getTextList();
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; //标识加载的是初始化数据还是更多数据。
				msg.arg2 = 4; //标识加载数据的页卡
				handler.sendMessage(msg); //发送信息通知Handler更新列表。
			}
		}.start();
	}
	
	//第2页卡GridView的数据更新Handler
	private Handler getLvHandler(final GridView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		// Same logic as the ListView overload below, applied to the journal grid.
		return new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what >= 0){
					handleLvData(msg); 
					if(msg.what<pageSize){
						lv.setTag(UIHelper.LISTVIEW_DATA_FULL);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what==pageSize){
						lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				if(adapter.getCount()==0){
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(ProgressBar.GONE);
				if(msg.arg1==UIHelper.ACTION_REFRESH)
					lv.setSelection(0);
				dialogDismiss(loadingDialog);
			};
		};
	}
	
	//第1/3/4页卡ListView的数据更新Handler
	private Handler getLvHandler(final ListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize){
		// Handles one tab's replies on the main thread. A non-negative what is merged first. A
		// reply shorter than pageSize marks the list full and exactly pageSize marks it as having
		// more; with pageSize 15, a reply of 15 allows another page and 9 ends paging. An error
		// sets MORE and shows the error text without touching the data. An empty adapter then
		// overrides either state with EMPTY, which also blocks scroll paging.
		return new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what >= 0){
					handleLvData(msg); //处理列表更新情况
					//判断加载数据的情况，分别为“已全部加载”“加载更多”
					if(msg.what<pageSize){ 
						lv.setTag(UIHelper.LISTVIEW_DATA_FULL);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					}else if(msg.what==pageSize){
						lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				if(adapter.getCount()==0){
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
				}
				// The footer spinner and the shared dialog are cleared on every reply, whatever
				// its outcome.
				progress.setVisibility(ProgressBar.GONE);
				if(msg.arg1==UIHelper.ACTION_REFRESH)
					lv.setSelection(0);
				dialogDismiss(loadingDialog);
			};
		};
	}

	//Handler更新数据
	@SuppressWarnings("unchecked")
	private void handleLvData(Message msg){
		// Actions 1 and 2 replace the tab's rows and received count; action 3 appends to both,
		// leaving out the page's first rows already shown when deletions moved the pages up. Any
		// other action changes nothing.
		switch(msg.arg1){
			case UIHelper.ACTION_INIT: //初始化数据。
			case UIHelper.ACTION_REFRESH: //刷新数据。
				switch(msg.arg2){
					case 1: //第1页卡列表
						ArrayList<CollectDoc> tempFirstlist = (ArrayList<CollectDoc>)msg.obj; //获取数据。
						// Callers pair ACTION_INIT with page 1, so the received count restarts at
						// this reply's size.
						firstSum = msg.what; //获取新数据的条数。
						firstData.clear(); //清除原始数据。
						firstData.addAll(tempFirstlist); //添加新数据。
						break;
					case 2: //第2页卡列表
						ArrayList<CollectJournal> tempSecondlist =(ArrayList<CollectJournal>)msg.obj;
						secondSum = msg.what;
						secondData.clear();
						secondData.addAll(tempSecondlist);
						break;
					case 3: //第3页卡列表
						ArrayList<CollectDoc> tempThirdlist = (ArrayList<CollectDoc>)msg.obj;
						thirdSum = msg.what;
						thirdData.clear();
						thirdData.addAll(tempThirdlist);
						break;
					case 4: //第4页卡列表
						ArrayList<CollectDoc> tempForthlist = (ArrayList<CollectDoc>)msg.obj;
						forthSum = msg.what;
						forthData.clear();
						forthData.addAll(tempForthlist);
						break;
				}
				break;
			case UIHelper.ACTION_SCROLL: //加载更多数据
				switch(msg.arg2){
					case 1:
						ArrayList<CollectDoc> tempFirstlist = (ArrayList<CollectDoc>)msg.obj;
						// Rows of this page already shown equal firstSum mod the page size. With
						// pages of 15, receiving 30 rows and deleting 2 gives firstSum 28, page
						// 28/15+1 = 2, and 28 mod 15 = 13 rows shown. A full reply of 15 then
						// appends rows 13 and 14, and firstSum returns to 30. min caps the skip
						// when the reply is shorter.
						int firstShown = Math.min(firstSum%UIHelper.PAGE_SIZE, msg.what);
						firstSum += msg.what - firstShown;
						firstData.addAll(tempFirstlist.subList(firstShown, msg.what));
						break;
					case 2:
						ArrayList<CollectJournal> tempSecondlist = (ArrayList<CollectJournal>)msg.obj;
						int secondShown = Math.min(secondSum%UIHelper.PAGE_SIZE, msg.what);
						secondSum += msg.what - secondShown;
						secondData.addAll(tempSecondlist.subList(secondShown, msg.what));
						break;
					case 3:
						// The download tab has no server pages, so the reply is appended whole.
						ArrayList<CollectDoc> tempThirdlist = (ArrayList<CollectDoc>)msg.obj;
						thirdSum += msg.what;
						thirdData.addAll(tempThirdlist);
						break;
					case 4:
						ArrayList<CollectDoc> tempForthlist = (ArrayList<CollectDoc>)msg.obj;
						int forthShown = Math.min(forthSum%UIHelper.PAGE_SIZE, msg.what);
						forthSum += msg.what - forthShown;
						forthData.addAll(tempForthlist.subList(forthShown, msg.what));
						break;
				}
				break;
		}
	}
	
	
	/**
	 * Receives results from the three server delete threads. Codes 1, 3 and 4 mean the request
	 * returned for the article, journal and request tabs; 2 means it threw. On success the tab is
	 * redrawn and its category is broadcast with a count of 0. Every message closes the shared
	 * dialog.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case 1: //删除收藏PDF文件成功。
					firstAdapter.notifyDataSetChanged(); //更新第1卡页列表
					sendBroadcast(0, 0); //发送更新总收藏数的广播
					break;
				case 2: //链接服务器出错，请稍候后重试!
					Toast.makeText(MyCollectionActivity.this, "数据请求错误", Toast.LENGTH_SHORT).show();
					break;
				case 3: //删除收藏期刊成功。
					secondAdapter.notifyDataSetChanged(); //更新第2卡页列表
					sendBroadcast(1, 0); //发送更新总收藏数的广播
					break;
				case 4: //删除收藏PDF请求成功。
					forthAdapter.notifyDataSetChanged(); //更新第4卡页列表
					sendBroadcast(2, 0); //发送更新总收藏数的广播。
					break;
			}
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	};
	
	//告诉我的界面收藏数更新。
	private void sendBroadcast(int category, int deleteNum){
		Intent mIntent = new Intent("update_collect_num"); //发送action为更新收藏数的广播
		mIntent.putExtra("category", category);  //0/1/2/3分别代表PDF/期刊/请求/下载。
		mIntent.putExtra("num", deleteNum);      //被删除项的个数  
		sendBroadcast(mIntent); 
	}
	
	//删除我的收藏中的PDF记录
	private void deleteCollectDoc(final String deleteIds){
		// Asks the server to delete saved articles by their comma-joined collect ids. Credentials
		// come from the object stored under "user", not from the userAccount and pwd fields.
		// Without a network only a toast is shown; otherwise the result reaches handler as what 1
		// or 2.
		final UserInfo userInfo = (UserInfo)Tool.readObject(MyCollectionActivity.this, "user");
		if(!NetworkUtils.isNetworkConnected(MyCollectionActivity.this)){
			Toast.makeText(MyCollectionActivity.this,"网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
			if(loadingDialog==null){
				loadingDialog= DialogWidget.createLoadingDialog(MyCollectionActivity.this, "正在操作中...");
			}
			loadingDialog.show();
			new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "delete"); //用户操作类型
						paramMap.put("UserName", userInfo.getUserPhone()); //用户名
						paramMap.put("PassWord", userInfo.getPwd()); //用户密码
						paramMap.put("vid", deleteIds); //删除项ids
						ReceiveMessage reMsg = Parse.parseResult(MyCollectionActivity.this, ConstVar.COLLECT_DOC_URL, paramMap); //获取反馈数据
						msg.what = 1; //生成信息
						msg.obj = reMsg.getMsg();
					} catch (Exception e) {
						// Any exception, including one from a missing stored user, becomes what 2
						// and shows a request error toast.
						msg.what = 2;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	//删除我的收藏中的期刊记录
	private void deleteCollectJournal(final String deleteIds){
		// Same as deleteCollectDoc, for journals against the journal endpoint, reporting what 3 on
		// success.
		final UserInfo userInfo = (UserInfo)Tool.readObject(MyCollectionActivity.this, "user");
		if(!NetworkUtils.isNetworkConnected(MyCollectionActivity.this)){
			Toast.makeText(MyCollectionActivity.this,"网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
			if(loadingDialog==null){
				loadingDialog= DialogWidget.createLoadingDialog(MyCollectionActivity.this, "正在操作中...");
			}
			loadingDialog.show();
			new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "delete"); //用户操作类型
						paramMap.put("UserName", userInfo.getUserPhone()); //用户名
						paramMap.put("PassWord", userInfo.getPwd()); //用户密码
						paramMap.put("vid", deleteIds); //删除项ids
						ReceiveMessage reMsg = Parse.parseResult(MyCollectionActivity.this, ConstVar.COLLECT_JOURNAL_URL, paramMap); //获取反馈数据
						msg.what = 3; //生成信息
						msg.obj = reMsg.getMsg();
					} catch (Exception e) {
						msg.what = 2;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	//删除我的收藏中的PDF文件请求记录
	private void deleteCollectRequestDoc(final String deleteIds){
		// Same as deleteCollectDoc, for document requests against the request endpoint, reporting
		// what 4 on success.
		final UserInfo userInfo = (UserInfo)Tool.readObject(MyCollectionActivity.this, "user");
		if(!NetworkUtils.isNetworkConnected(MyCollectionActivity.this)){
			Toast.makeText(MyCollectionActivity.this,"网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
			if(loadingDialog==null){
				loadingDialog= DialogWidget.createLoadingDialog(MyCollectionActivity.this, "正在操作中...");
			}
			loadingDialog.show();
			new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "delete");
						paramMap.put("UserName", userInfo.getUserPhone());
						paramMap.put("PassWord", userInfo.getPwd());
						paramMap.put("vid", deleteIds);
						ReceiveMessage reMsg = Parse.parseResult(MyCollectionActivity.this, ConstVar.REQUEST_DOC_URL, paramMap);
						msg.what = 4;
						msg.obj = reMsg.getMsg();
					} catch (Exception e) {
						msg.what = 2;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	//获得PDF文件路径
	private String getPdfPath(String abstractId){
		// Builds the download path for an article id as <external
		// storage>/metstr/pdf/metstr_<id>.pdf, the same names loadThirdData parses. Returns null
		// for an empty id or when storage is not mounted; the file itself is not checked.
		String pdfFilePath = null;
		if(!StringUtils.isEmpty(abstractId)){
			String pdfName = "metstr_" + abstractId + ".pdf";
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/metstr/pdf/";
				pdfFilePath = savePath + pdfName;
			}
		}
		return pdfFilePath;
	}
	
	
	//页卡适配器    
	class GuidePageAdapter extends PagerAdapter{  
	    /**
	     * Serves the four prebuilt page views from pageViews by position. Each view is its own
	     * key, so isViewFromObject is an identity check; instantiateItem attaches the view to the
	     * pager and destroyItem detaches it. No state is saved or restored.
	     */
	    @Override  
	    public int getCount() {  
	        return pageViews.size();  
	    }  
	  
	  
	    @Override  
	    public boolean isViewFromObject(View arg0, Object arg1) {  
	        return arg0==arg1;  
	    }
	    
	    @Override
	    public int getItemPosition(Object object) {
	    	return super.getItemPosition(object);
	    }
	  
	    @Override  
	    public void destroyItem(View arg0, int arg1, Object arg2) {  
	        ((ViewPager)arg0).removeView(pageViews.get(arg1));  
	    }  
	  
	    @Override  
	    public void finishUpdate(View arg0) {  
	    }  
	    
	  
	    @Override  
	    public Object instantiateItem(View arg0, int arg1){  
	        ((ViewPager)arg0).addView(pageViews.get(arg1));  
	        return pageViews.get(arg1);  
	    }  
	  
	    @Override
	    public void restoreState(Parcelable arg0, ClassLoader arg1) {
	    }
	  
	    @Override
	    public Parcelable saveState() {  
	        return null;  
	    }  
	  
	  
	    @Override  
	    public void startUpdate(View arg0) {  
	  
	    }  
	}
	
	
	//关闭对话框
	private void dialogDismiss(Dialog dialog){
		// Checks for null because the shared dialog is only built once some call has asked for it.
		if(dialog!=null){
			dialog.dismiss();
		}
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}


	/**
	 * Highlights the header, records the position and loads a tab's first page only while its data
	 * is empty, so returning to a filled tab does not refetch. Positions map to the first, second,
	 * fourth and third tabs, matching the order in initView.
	 */
	@Override
	public void onPageSelected(int position) {
		setTextViewBg(position);
		curSelect = position;
		switch(position){
			case 0:
				if(firstData.isEmpty()){
					loadFirstData(false, 1, lvFirstHandler, UIHelper.ACTION_INIT);
				}
				break;
			case 1:
				if(secondData.isEmpty()){
					loadSecondData(false, 1, lvSecondHandler, UIHelper.ACTION_INIT);
				}
				break;
			case 2:
				if(forthData.isEmpty()){
					loadForthData(false, 1, lvForthHandler, UIHelper.ACTION_INIT);
				}
				break;
			case 3:
				if(thirdData.isEmpty()){
					loadThirdData(false, 1, lvThirdHandler, UIHelper.ACTION_INIT);
				}
				break;
		}
	}
}
