/*
 * Shows search results in six swipeable tabs, each a paged list loaded on a background thread,
 * plus a separate content list that fills when a result row is tapped. Each tab owns a row list, a
 * running row count, an adapter, a footer and a Handler built by getLvHandler. A load method posts
 * a Message whose what is the page's row count (or -1 on failure), arg1 the action and arg2 the
 * tab index, and handleLvData uses arg2 to pick the list to fill. The filter code in dispSort is
 * shared by all tabs and copied at the moment each request starts. Tapping a row stores its id in
 * searchId and calls loadContentData, whose handler writes the English and Chinese title and
 * abstract headers and fills lvData, while the translate button switches the Chinese parts on or
 * off.
 */
package com.jalrebex.metstr.ctebm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrebex.metstr.adapter.CtebmAdapter;
import com.jalrebex.metstr.adapter.CtebmContentAdapter;
import com.jalrebex.metstr.bean.CtebmBean;
import com.jalrebex.metstr.bean.CtebmBeanList;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UIHelper;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.NewToast;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CTEBMResultActivity extends Activity implements
		OnClickListener, OnPageChangeListener{

	/**
	 * Index of the highlighted tab. Tab clicks compare against it to skip re-selecting the current
	 * page, and onPageSelected updates it after swipes.
	 */
	private int curSelect = 0;
	private LinearLayout backLinear;
	private TextView title;
	/**
	 * Page order here is the pager position, 0 to 5, and GuidePageAdapter reads it for every page
	 * it creates or removes.
	 */
	private ArrayList<View> pageViews;
	/**
	 * One TextView per child of headLinear, indexed by tab position; each holds its own index as
	 * its tag so a click handler can find its page.
	 */
	private TextView[] selectPage;
	private ViewPager viewPager;
	private LinearLayout headLinear;

	private Button translateBtn, totopBtn;
	/**
	 * Created lazily by a load method only when that method is asked to show it, then reused;
	 * getLvHandler dismisses it after each tab reply.
	 */
	private Dialog loadingDialog;

	// 第一页面
	private View firstPageview;
	/**
	 * Wraps firstData itself, so rows added to or cleared from that list appear after
	 * notifyDataSetChanged without handing the adapter a new list.
	 */
	private CtebmAdapter firstAdapter;
	private ListView firstLv;
	private View first_footer;
	private TextView first_foot_more;
	private ProgressBar first_foot_progress;
	/**
	 * Rows of tab 0; handleLvData fills it when a reply carries arg2 0.
	 */
	private ArrayList<CtebmBean> firstData = new ArrayList<CtebmBean>();
	/**
	 * Rows loaded so far in tab 0, used to derive the next page number: with 40 rows and a page
	 * size of 20, 40 / 20 + 1 asks for page 3.
	 */
	private int firstSum = 0;

	// 第二页面
	private View secondPageview;
	/**
	 * Same role as firstAdapter, for tab 1.
	 */
	private CtebmAdapter secondAdapter;
	private ListView secondLv;
	private View second_footer;
	private TextView second_foot_more;
	private ProgressBar second_foot_progress;
	/**
	 * Rows of tab 1, filled from replies that carry arg2 1.
	 */
	private ArrayList<CtebmBean> secondData = new ArrayList<CtebmBean>();
	private int secondSum = 0;

	// 第三页面
	private View thirdPageview;
	/**
	 * Same role as firstAdapter, for tab 2.
	 */
	private CtebmAdapter thirdAdapter;
	private ListView thirdLv;
	private View third_footer;
	private TextView third_foot_more;
	private ProgressBar third_foot_progress;
	/**
	 * Rows of tab 2, filled from replies that carry arg2 2.
	 */
	private ArrayList<CtebmBean> thirdData = new ArrayList<CtebmBean>();
	private int thirdSum = 0;

	// 第四页面
	private View forthPageview;
	/**
	 * Same role as firstAdapter, for tab 3.
	 */
	private CtebmAdapter forthAdapter;
	private ListView forthLv;
	private View forth_footer;
	private TextView forth_foot_more;
	private ProgressBar forth_foot_progress;
	/**
	 * Rows of tab 3, filled from replies that carry arg2 3.
	 */
	private ArrayList<CtebmBean> forthData = new ArrayList<CtebmBean>();
	private int forthSum = 0;

	// 第五页面
	private View fifthPageview;
	/**
	 * Same role as firstAdapter, for tab 4.
	 */
	private CtebmAdapter fifthAdapter;
	private ListView fifthLv;
	private View fifth_footer;
	private TextView fifth_foot_more;
	private ProgressBar fifth_foot_progress;
	/**
	 * Rows of tab 4, filled from replies that carry arg2 4.
	 */
	private ArrayList<CtebmBean> fifthData = new ArrayList<CtebmBean>();
	private int fifthSum = 0;

	// 第六页面
	private View sixthPageview;
	/**
	 * Same role as firstAdapter, for tab 5.
	 */
	private CtebmAdapter sixthAdapter;
	private ListView sixthLv;
	private View sixth_footer;
	private TextView sixth_foot_more;
	private ProgressBar sixth_foot_progress;
	/**
	 * Rows of tab 5, filled from replies that carry arg2 5.
	 */
	private ArrayList<CtebmBean> sixthData = new ArrayList<CtebmBean>();
	private int sixthSum = 0;

	/**
	 * One Handler per tab, each bound by getLvHandler to that tab's list view, adapter and footer;
	 * which data list gets the rows is still chosen by arg2 in handleLvData, not by the handler.
	 */
	private Handler lvFirstHandler, lvSecondHandler, lvThirdHandler,
			lvForthHandler, lvFifthHandler, lvSixthHandler;
	/**
	 * Built by getContentLvHandler; every row tap and every content scroll load posts its reply
	 * here.
	 */
	private Handler resultLvHandler;
	
	/**
	 * Hidden as soon as a content reply arrives without error, even one with zero rows.
	 */
	private LinearLayout norecordLinear;
	/**
	 * Filter code of the selected tab, empty for tab 0; the load methods copy it into the request.
	 */
	private String dispSort = "";
	/**
	 * Read from the intent extra "flag", default 0. With 0 the keyword goes out as word1; any
	 * other value sends it as Tree together with GoName "search".
	 */
	private int intentFlag=0;//0-查询
	/**
	 * Rows of the content list, shared with adapter and filled by handleContentLvData.
	 */
	private List<CtebmBean> lvData = new ArrayList<CtebmBean>();
	private ListView resultLv;
	private CtebmContentAdapter adapter;
	private View lv_footer;
	private TextView lv_foot_more;
	/**
	 * Rows loaded so far in the content list; the next content page number is derived from it the
	 * same way as for the tabs.
	 */
	private int allSum = 0;
	/**
	 * searchId holds the id of the last tapped result row. loadContentData's thread reads it when
	 * building the request, so it must be set before that call.
	 */
	private String keyWord,searchId="";
	private ProgressBar lv_foot_progress;
	/**
	 * Result of the last content parse, with keys such as enTitle, cnTitle, abstractStrEn,
	 * abstractStrCn and list. It stays null until a content load succeeds and keeps its old value
	 * when a later load fails; the translate button does nothing while it is null.
	 */
	private HashMap<String, Object> mapData;
	private View lv_header;
	private TextView header_showQuestionEn;
	private TextView header_showAnswerEn;
	private TextView header_showQuestionCn;
	private TextView header_showAnswerCn;
	/**
	 * True while the Chinese header lines and Chinese row text are shown; flipped by each press of
	 * the translate button.
	 */
	private boolean isCn = false;
	/**
	 * The six pages are built before initView because initView puts those page fields into
	 * pageViews. Only tab 0 is loaded here, because the pager does not call onPageSelected for the
	 * page it starts on; the other tabs load when first selected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctebm_result);
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addActivity(this);
		// Defaults to 0 when the extra is missing.
		intentFlag=getIntent().getIntExtra("flag", 0);
		keyWord=getIntent().getStringExtra("keyword");
		
		initFirstPageview();
		initSecondPageview();
		initThirdPageview();
		initForthPageview();
		initFifthPageview();
		initSixthPageview();
		initContentListview();
		initView();

		// Without a connection nothing is requested, and tab 0 stays empty until it is selected
		// again.
		if (NetworkUtils.isNetworkConnected(this))
			loadFirstData(false, 1, lvFirstHandler, UIHelper.ACTION_INIT,intentFlag);
		
			
	}

	/**
	 * Must run after the six page builders, otherwise pageViews would receive nulls. Tabs come
	 * from headLinear in the layout: each child must be a RelativeLayout whose first child is the
	 * TextView label.
	 */
	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		title = (TextView) findViewById(R.id.showTitle);

		pageViews = new ArrayList<View>();
		headLinear = (LinearLayout) findViewById(R.id.headLinear);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		pageViews.add(firstPageview);
		pageViews.add(secondPageview);
		pageViews.add(thirdPageview);
		pageViews.add(forthPageview);
		pageViews.add(fifthPageview);
		pageViews.add(sixthPageview);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(this);
		// The array is sized from the layout's child count, so a layout with a different number of
		// tabs than pageViews still builds labels, one per child.
		selectPage = new TextView[headLinear.getChildCount()];
		for (int i = 0; i < headLinear.getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) headLinear
					.getChildAt(i);
			selectPage[i] = (TextView) relativeLayout.getChildAt(0);
			selectPage[i].setTag(i);
			selectPage[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Only a different tab moves the pager; setCurrentItem then triggers
					// onPageSelected, which highlights the tab and loads its data.
					if (curSelect != position) {
						curSelect = position;
						viewPager.setCurrentItem(position);
					}
				}
			});
		}

		// Fixed title text for this screen.
		title.setText("CTEBM");

		backLinear.setOnClickListener(this);
		translateBtn = (Button) findViewById(R.id.translateBtn);
		totopBtn = (Button) findViewById(R.id.totopBtn);
		

		// Looked up here so the content handler can hide it once content arrives.
		norecordLinear = (LinearLayout) findViewById(R.id.norecordLinear);

		translateBtn.setOnClickListener(this);
		totopBtn.setOnClickListener(this);
	}

	/**
	 * 加载页面Listview
	 */
	private void initFirstPageview() {
		// Each tab page is a fresh inflation of the shared list layout, so every tab gets its own
		// ListView with the same id inside its own view tree.
		firstPageview = getLayoutInflater().inflate(R.layout.listview, null);
		firstLv = (ListView) firstPageview.findViewById(R.id.listview);
		firstLv.setDivider(null);
		
		firstAdapter = new CtebmAdapter(CTEBMResultActivity.this, firstData);
		first_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		first_foot_more = (TextView) first_footer
				.findViewById(R.id.listview_foot_more);
		first_foot_progress = (ProgressBar) first_footer
				.findViewById(R.id.listview_foot_progress);
		// The footer is added before setAdapter, which older Android versions require.
		firstLv.addFooterView(first_footer);
		firstLv.setAdapter(firstAdapter);

		// Binds the handler to this tab's own views, so replies to loadFirstData update only tab
		// 0's footer and tag.
		lvFirstHandler = getLvHandler(firstLv, firstAdapter, first_foot_more,
				first_foot_progress, UIHelper.PAGE_SIZE);

		firstLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// The footer is clickable too and is filtered out by identity. The list has no
				// header, so pos is a direct index into firstData.
				if (view != first_footer) {
						searchId=firstData.get(pos).getId();
						loadContentData(false, 1, resultLvHandler, UIHelper.ACTION_INIT);
				}
			}
		});
		firstLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Nothing is requested while the list is empty, so scrolling cannot load page 2
				// before page 1 has arrived.
				if (!firstData.isEmpty()) {
					boolean scrollEnd = false;
					// scrollEnd is true only when the footer is the last visible position; any
					// exception counts as not at the end.
					try {
						if (view.getPositionForView(first_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					// The tag holds the paging state written by the handler. Setting it to LOADING
					// before the request stops further scroll events from sending the same page
					// again until the reply resets it.
					int lvDataState = StringUtils.toInt(firstLv.getTag());
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						firstLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						first_foot_more.setText(R.string.load_ing);
						first_foot_progress.setVisibility(View.VISIBLE);

						// Example: 20 rows loaded and a page size of 20 gives page 2. After a
						// failed page, firstSum is unchanged, so the next scroll retries the same
						// page.
						int pageIndex = firstSum / UIHelper.PAGE_SIZE + 1;
						loadFirstData(false, pageIndex, lvFirstHandler, UIHelper.ACTION_SCROLL,intentFlag);
					}
				}
			}
		});

	}

	/**
	 * Builds tab 1 the same way as tab 0, tied to secondData, secondSum and lvSecondHandler.
	 */
	private void initSecondPageview() {
		secondPageview = getLayoutInflater().inflate(R.layout.listview, null);
		secondLv = (ListView) secondPageview.findViewById(R.id.listview);
		secondLv.setDivider(null);
		
		secondAdapter = new CtebmAdapter(CTEBMResultActivity.this, secondData);
		second_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		second_foot_more = (TextView) second_footer
				.findViewById(R.id.listview_foot_more);
		second_foot_progress = (ProgressBar) second_footer
				.findViewById(R.id.listview_foot_progress);
		secondLv.addFooterView(second_footer);
		secondLv.setAdapter(secondAdapter);

		lvSecondHandler = getLvHandler(secondLv, secondAdapter, second_foot_more,
				second_foot_progress, UIHelper.PAGE_SIZE);

		secondLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// No header here either, so pos indexes secondData directly.
				if (view != second_footer) {
					searchId=secondData.get(pos).getId();
					loadContentData(false, 1, resultLvHandler, UIHelper.ACTION_INIT);
				}
			}
		});
		secondLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!secondData.isEmpty()) {
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(second_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					int lvDataState = StringUtils.toInt(secondLv.getTag());
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						secondLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						second_foot_more.setText(R.string.load_ing);
						second_foot_progress.setVisibility(View.VISIBLE);

						// Next page for tab 1 comes from secondSum, e.g. 60 rows with page size 20
						// gives page 4.
						int pageIndex = secondSum / UIHelper.PAGE_SIZE + 1;
						loadSecondData(false, pageIndex, lvSecondHandler, UIHelper.ACTION_SCROLL,intentFlag);
					}
				}
			}
		});

	}

	/**
	 * Builds tab 2 the same way as tab 0, tied to thirdData, thirdSum and lvThirdHandler.
	 */
	private void initThirdPageview() {
		thirdPageview = getLayoutInflater().inflate(R.layout.listview, null);
		thirdLv = (ListView) thirdPageview.findViewById(R.id.listview);
		thirdLv.setDivider(null);
		
		thirdAdapter = new CtebmAdapter(CTEBMResultActivity.this, thirdData);
		third_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		third_foot_more = (TextView) third_footer
				.findViewById(R.id.listview_foot_more);
		third_foot_progress = (ProgressBar) third_footer
				.findViewById(R.id.listview_foot_progress);
		thirdLv.addFooterView(third_footer);
		thirdLv.setAdapter(thirdAdapter);

		lvThirdHandler = getLvHandler(thirdLv, thirdAdapter, third_foot_more,
				third_foot_progress, UIHelper.PAGE_SIZE);

		thirdLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				if (view != third_footer) {
					
					searchId=thirdData.get(pos).getId();
					loadContentData(false, 1, resultLvHandler, UIHelper.ACTION_INIT);
				}
			}
		});
		thirdLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!thirdData.isEmpty()) {
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(third_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					int lvDataState = StringUtils.toInt(thirdLv.getTag());
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						thirdLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						third_foot_more.setText(R.string.load_ing);
						third_foot_progress.setVisibility(View.VISIBLE);

						// Next page for tab 2, derived from thirdSum as in tab 0.
						int pageIndex = thirdSum / UIHelper.PAGE_SIZE + 1;
						loadThirdData(false, pageIndex, lvThirdHandler, UIHelper.ACTION_SCROLL,intentFlag);
					}
				}
			}
		});

	}

	/**
	 * Builds tab 3 the same way as tab 0, tied to forthData, forthSum and lvForthHandler.
	 */
	private void initForthPageview() {
		forthPageview = getLayoutInflater().inflate(R.layout.listview, null);
		forthLv = (ListView) forthPageview.findViewById(R.id.listview);
		forthLv.setDivider(null);
		
		forthAdapter = new CtebmAdapter(CTEBMResultActivity.this, forthData);
		forth_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		forth_foot_more = (TextView) forth_footer
				.findViewById(R.id.listview_foot_more);
		forth_foot_progress = (ProgressBar) forth_footer
				.findViewById(R.id.listview_foot_progress);
		forthLv.addFooterView(forth_footer);
		forthLv.setAdapter(forthAdapter);

		lvForthHandler = getLvHandler(forthLv, forthAdapter, forth_foot_more,
				forth_foot_progress, UIHelper.PAGE_SIZE);

		forthLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				if (view != forth_footer) {
					
					searchId=forthData.get(pos).getId();
					loadContentData(false, 1, resultLvHandler, UIHelper.ACTION_INIT);
				}
			}
		});
		forthLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!forthData.isEmpty()) {
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(forth_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					int lvDataState = StringUtils.toInt(forthLv.getTag());
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						forthLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						forth_foot_more.setText(R.string.load_ing);
						forth_foot_progress.setVisibility(View.VISIBLE);

						// Next page for tab 3, derived from forthSum as in tab 0.
						int pageIndex = forthSum / UIHelper.PAGE_SIZE + 1;
						loadForthData(false, pageIndex, lvForthHandler, UIHelper.ACTION_SCROLL,intentFlag);
					}
				}
			}
		});

	}

	/**
	 * Builds tab 4 the same way as tab 0, tied to fifthData, fifthSum and lvFifthHandler.
	 */
	private void initFifthPageview() {
		fifthPageview = getLayoutInflater().inflate(R.layout.listview, null);
		fifthLv = (ListView) fifthPageview.findViewById(R.id.listview);
		fifthLv.setDivider(null);
		
		fifthAdapter = new CtebmAdapter(CTEBMResultActivity.this, fifthData);
		fifth_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		fifth_foot_more = (TextView) fifth_footer
				.findViewById(R.id.listview_foot_more);
		fifth_foot_progress = (ProgressBar) fifth_footer
				.findViewById(R.id.listview_foot_progress);
		fifthLv.addFooterView(fifth_footer);
		fifthLv.setAdapter(fifthAdapter);

		lvFifthHandler = getLvHandler(fifthLv, fifthAdapter, fifth_foot_more,
				fifth_foot_progress, UIHelper.PAGE_SIZE);

		fifthLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				if (view != fifth_footer) {
					
					searchId=fifthData.get(pos).getId();
					loadContentData(false, 1, resultLvHandler, UIHelper.ACTION_INIT);
				}
			}
		});
		fifthLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!fifthData.isEmpty()) {
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(fifth_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					int lvDataState = StringUtils.toInt(fifthLv.getTag());
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						fifthLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						fifth_foot_more.setText(R.string.load_ing);
						fifth_foot_progress.setVisibility(View.VISIBLE);

						// Next page for tab 4, derived from fifthSum as in tab 0.
						int pageIndex = fifthSum / UIHelper.PAGE_SIZE + 1;
						loadFifthData(false, pageIndex, lvFifthHandler, UIHelper.ACTION_SCROLL,intentFlag);
					}
				}
			}
		});

	}

	/**
	 * Builds tab 5 the same way as tab 0, tied to sixthData, sixthSum and lvSixthHandler.
	 */
	private void initSixthPageview() {
		sixthPageview = getLayoutInflater().inflate(R.layout.listview, null);
		sixthLv = (ListView) sixthPageview.findViewById(R.id.listview);
		sixthLv.setDivider(null);
		
		sixthAdapter = new CtebmAdapter(CTEBMResultActivity.this, sixthData);
		sixth_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		sixth_foot_more = (TextView) sixth_footer
				.findViewById(R.id.listview_foot_more);
		sixth_foot_progress = (ProgressBar) sixth_footer
				.findViewById(R.id.listview_foot_progress);
		sixthLv.addFooterView(sixth_footer);
		sixthLv.setAdapter(sixthAdapter);

		lvSixthHandler = getLvHandler(sixthLv, sixthAdapter, sixth_foot_more,
				sixth_foot_progress, UIHelper.PAGE_SIZE);

		sixthLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				if (view != sixth_footer) {
					
					searchId=sixthData.get(pos).getId();
					loadContentData(false, 1, resultLvHandler, UIHelper.ACTION_INIT);
				}
			}
		});
		sixthLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!sixthData.isEmpty()) {
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(sixth_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}
					int lvDataState = StringUtils.toInt(sixthLv.getTag());
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						sixthLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						sixth_foot_more.setText(R.string.load_ing);
						sixth_foot_progress.setVisibility(View.VISIBLE);

						// Next page for tab 5, derived from sixthSum as in tab 0.
						int pageIndex = sixthSum / UIHelper.PAGE_SIZE + 1;
						loadSixthData(false, pageIndex, lvSixthHandler, UIHelper.ACTION_SCROLL,intentFlag);
					}
				}
			}
		});

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Runs when the pager settles on a page, after a swipe or a tab click. It loads a tab's first
	 * page only while that tab's list is empty, so going back to a tab keeps its earlier rows and
	 * scroll-loaded pages.
	 */
	@Override
	public void onPageSelected(int position) {
		setTextViewBg(position);
		curSelect = position;
		// dispSort is read when a load is requested, so it must be set before the load call. It
		// also stays in place for later page requests from scrolling. Tab 4 sends "e" and tab 5
		// sends "d".
		switch (position) {
		case 0:
			dispSort="";
			// A tab whose first load failed or returned no rows is still empty, so it is requested
			// again each time it is selected.
			if (firstData.isEmpty())
				loadFirstData(false, 1, lvFirstHandler, UIHelper.ACTION_INIT,intentFlag);
			break;
		case 1:
			dispSort="a";
			if (secondData.isEmpty())
				loadSecondData(false, 1, lvSecondHandler, UIHelper.ACTION_INIT,intentFlag);
			break;
		case 2:
			dispSort="b";
			if (thirdData.isEmpty())
				loadThirdData(false, 1, lvThirdHandler, UIHelper.ACTION_INIT,intentFlag);
			break;
		case 3:
			dispSort="c";
			if (forthData.isEmpty())
				loadForthData(false, 1, lvForthHandler, UIHelper.ACTION_INIT,intentFlag);
			break;
		case 4:
			dispSort="e";
			if (fifthData.isEmpty())
				loadFifthData(false, 1, lvFifthHandler, UIHelper.ACTION_INIT,intentFlag);
			break;
		case 5:
			dispSort="d";
			if (sixthData.isEmpty())
				loadSixthData(false, 1, lvSixthHandler, UIHelper.ACTION_INIT,intentFlag);
			break;
		}
	}

	/**
	 * The selected label gets the orange text and the selected background; every other label gets
	 * the normal background and black text.
	 */
	@SuppressLint("NewApi")
	private void setTextViewBg(int index) {
		for (int i = 0; i < headLinear.getChildCount(); i++) {
			if (i == index) {
				selectPage[i]
						.setTextColor(getResources().getColor(R.color.orange));
				selectPage[i].setBackgroundResource(R.drawable.tabbg_select);
			} else {
				selectPage[i].setBackgroundResource(R.drawable.tabbg_normal);
				selectPage[i].setTextColor(getResources().getColor(
						R.color.tab_black));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes this screen.
		case R.id.backLinear:
			finish();
			break;
		case R.id.translateBtn:	
			if (mapData == null)// 尚未加载内容
				break;
			// When switching to Chinese, the Chinese header lines are rewritten from mapData
			// before they are shown, so they match the last content that loaded.
			if(!isCn){
				String cnTitle = (String) mapData.get("cnTitle");
				String cnAbstract = (String) mapData.get("abstractStrCn");
				header_showQuestionCn.setText("       " + cnTitle);
				header_showAnswerCn.setText("        " + cnAbstract);
				header_showQuestionCn.setVisibility(View.VISIBLE);
				header_showAnswerCn.setVisibility(View.VISIBLE);
				// The adapter is told which language to show, and notifyDataSetChanged below
				// redraws the rows in that language.
				adapter.showCn(true);
				isCn=true;
			}else{
				header_showQuestionCn.setVisibility(View.GONE);
				header_showAnswerCn.setVisibility(View.GONE);
				adapter.showCn(false);
				isCn=false;
			}
			adapter.notifyDataSetChanged();
			break;		
		case R.id.totopBtn:
			// Position 0 of this list is the header view, so this scrolls back to the title and
			// abstract.
			resultLv.setSelection(0);
			break;
		}
	}

	/**
	 * Serves the six fixed views in pageViews. instantiateItem attaches a view and returns that
	 * same view as its key, isViewFromObject matches keys by identity, and destroyItem detaches
	 * it, so the views are reused rather than rebuilt.
	 */
	class GuidePageAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key object is the page view itself, so identity is the right test.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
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
	}

	/**
	 * 加载第一页的数据
	 */
	private void loadFirstData(final boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action,final int flag) {
		// A dialog shown here is dismissed by the tab handler once the reply is handled.
		if (isShowDialog) {
			if (loadingDialog == null)
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
			loadingDialog.show();
		}
		// The thread reads this copy instead of the field, so switching tabs while the request
		// runs does not change the filter that is sent.
		final String filter = dispSort;

		// The request runs off the main thread. The handlers were created on the main thread in
		// onCreate, so handleMessage runs there and may touch views.
		new Thread() {
			@SuppressLint("NewApi")
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					// Both branches send the same paging and filter fields; only the way the
					// keyword is sent depends on flag.
					if(flag==0){//查询
						paramMap.put("word1", keyWord);
						paramMap.put("DispSort", "");
						// The filter is the dispSort of the moment the load was requested.
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}else{
						paramMap.put("GoName", "search");
						paramMap.put("Tree", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}

					// what is the number of rows in this page, not the total; handleLvData reads
					// the total from the list object for its toast.
					CtebmBeanList list = Parse.parseCtebmResultList(
							CTEBMResultActivity.this, ConstVar.CTEBM_URL, paramMap);
					msg.what = list.getCtebmList().size();
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// arg2 0 makes handleLvData fill firstData. The routing is fixed by the load
				// method, not by the handler passed in.
				msg.arg2 = 0;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadSecondData(final boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action,final int flag) {
		if (isShowDialog) {
			if (loadingDialog == null)
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
			loadingDialog.show();
		}
		// Same request as loadFirstData; only arg2 differs.
		final String filter = dispSort;

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					if(flag==0){//查询
						paramMap.put("word1", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}else{
						paramMap.put("GoName", "search");
						paramMap.put("Tree", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}

					CtebmBeanList list = Parse.parseCtebmResultList(
							CTEBMResultActivity.this, ConstVar.CTEBM_URL, paramMap);
					msg.what = list.getCtebmList().size();
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// arg2 1 makes handleLvData fill secondData.
				msg.arg2 = 1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadThirdData(final boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action,final int flag) {
		if (isShowDialog) {
			if (loadingDialog == null)
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
			loadingDialog.show();
		}
		// Same request as loadFirstData; only arg2 differs.
		final String filter = dispSort;

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					if(flag==0){//查询
						paramMap.put("word1", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}else{
						paramMap.put("GoName", "search");
						paramMap.put("Tree", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}

					CtebmBeanList list = Parse.parseCtebmResultList(
							CTEBMResultActivity.this, ConstVar.CTEBM_URL, paramMap);
					msg.what = list.getCtebmList().size();
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// arg2 2 makes handleLvData fill thirdData.
				msg.arg2 = 2;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadForthData(final boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action,final int flag) {
		if (isShowDialog) {
			if (loadingDialog == null)
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
			loadingDialog.show();
		}
		// Same request as loadFirstData; only arg2 differs.
		final String filter = dispSort;

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					if(flag==0){//查询
						paramMap.put("word1", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}else{
						paramMap.put("GoName", "search");
						paramMap.put("Tree", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}
					CtebmBeanList list = Parse.parseCtebmResultList(
							CTEBMResultActivity.this, ConstVar.CTEBM_URL, paramMap);
					msg.what = list.getCtebmList().size();
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// arg2 3 makes handleLvData fill forthData.
				msg.arg2 = 3;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadFifthData(final boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action,final int flag) {
		if (isShowDialog) {
			if (loadingDialog == null)
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
			loadingDialog.show();
		}
		// Same request as loadFirstData; only arg2 differs.
		final String filter = dispSort;

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					if(flag==0){//查询
						paramMap.put("word1", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}else{
						paramMap.put("GoName", "search");
						paramMap.put("Tree", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}

					CtebmBeanList list = Parse.parseCtebmResultList(
							CTEBMResultActivity.this, ConstVar.CTEBM_URL, paramMap);
					msg.what = list.getCtebmList().size();
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// arg2 4 makes handleLvData fill fifthData.
				msg.arg2 = 4;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void loadSixthData(final boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action,final int flag) {
		if (isShowDialog) {
			if (loadingDialog == null)
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
			loadingDialog.show();
		}
		// Same request as loadFirstData; only arg2 differs.
		final String filter = dispSort;

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					if(flag==0){//查询
						paramMap.put("word1", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}else{
						paramMap.put("GoName", "search");
						paramMap.put("Tree", keyWord);
						paramMap.put("DispSort", "");
						paramMap.put("Filter", filter);
						paramMap.put("PageNo", ""+pageIndex);
						paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					}

					CtebmBeanList list = Parse.parseCtebmResultList(
							CTEBMResultActivity.this, ConstVar.CTEBM_URL, paramMap);
					msg.what = list.getCtebmList().size();
					msg.obj = list;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action;
				// arg2 5 makes handleLvData fill sixthData.
				msg.arg2 = 5;
				handler.sendMessage(msg);
			}
		}.start();
	}

	
	/**
	 * 获取ListView对应的Handler
	 * tag: 1-可加载更多，2-加载中，3-已全部加载，4-无数据
	 * */
	private Handler getLvHandler(final ListView lv, final BaseAdapter adapter,
			final TextView more, final ProgressBar progress, final int pageSize) {
		// Each handler closes over one tab's list, adapter and footer, so a single method serves
		// all six tabs.
		return new Handler() {
			public void handleMessage(Message msg) {
				// The rows are stored first, so the notifyDataSetChanged calls below show the new
				// page.
				if (msg.what >= 0) {
					handleLvData(msg);
					// A short page means the end: with a page size of 20, a page of 7 rows sets
					// FULL and stops scroll loading, and a page of exactly 20 sets MORE. A count
					// above pageSize matches neither branch and leaves the tag and footer text as
					// they were.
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
					// After a failure the state goes back to MORE, so the next scroll to the
					// footer retries the same page.
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				// An empty adapter overrides the states above and shows the empty text, including
				// after a failed first load.
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);
				if (msg.arg1 == UIHelper.ACTION_REFRESH)
					lv.setSelection(0);

				// loadingDialog may still be null because it is created only on demand.
				dialogDismiss(loadingDialog);
			}
		};

	}

	/**
	 * 将ListView数据填充到View中
	 * */
	private void handleLvData(Message msg) {
		// This runs only for what >= 0, when obj holds the parsed list rather than an exception.
		CtebmBeanList ctebmBeanList = (CtebmBeanList) msg.obj;
		if (ctebmBeanList != null) {
			ArrayList<CtebmBean> tempFirstlist;
			ArrayList<CtebmBean> tempSecondlist;
			ArrayList<CtebmBean> tempThirdlist;
			ArrayList<CtebmBean> tempForthlist;
			ArrayList<CtebmBean> tempFifthlist;
			ArrayList<CtebmBean> tempSixthlist;
			// INIT and REFRESH replace the tab's rows and reset its count to this page's size;
			// SCROLL appends. Example: page 1 with 20 rows sets the count to 20, scrolling adds
			// page 2 with 20 more for 40, and the next request is page 3.
			switch (msg.arg1) {
			case UIHelper.ACTION_INIT:
			case UIHelper.ACTION_REFRESH:
				switch (msg.arg2) {
				case 0:
					tempFirstlist = ctebmBeanList.getCtebmList();
					firstSum = msg.what;
					firstData.clear();
					firstData.addAll(tempFirstlist);
					break;
				case 1:
					tempSecondlist = ctebmBeanList.getCtebmList();
					secondSum = msg.what;
					secondData.clear();
					secondData.addAll(tempSecondlist);
					break;
				case 2:
					tempThirdlist = ctebmBeanList.getCtebmList();
					thirdSum = msg.what;
					thirdData.clear();
					thirdData.addAll(tempThirdlist);
					break;
				case 3:
					tempForthlist = ctebmBeanList.getCtebmList();
					forthSum = msg.what;
					forthData.clear();
					forthData.addAll(tempForthlist);
					break;
				case 4:
					tempFifthlist = ctebmBeanList.getCtebmList();
					fifthSum = msg.what;
					fifthData.clear();
					fifthData.addAll(tempFifthlist);
					break;
				case 5:
					tempSixthlist = ctebmBeanList.getCtebmList();
					sixthSum = msg.what;
					sixthData.clear();
					sixthData.addAll(tempSixthlist);
					break;
				}
				// The toast shows the total result count from the list object on a tab's first
				// load only, not on scroll pages.
				if (msg.arg1 == UIHelper.ACTION_INIT
						&& ctebmBeanList.getTotalNum() > 0) {
					NewToast.makeText(
							this,
							getString(R.string.new_toast_message,
									ctebmBeanList.getTotalNum()), false).show();
				}
				break;
			case UIHelper.ACTION_SCROLL:
				switch (msg.arg2) {
				case 0:
					tempFirstlist = ctebmBeanList.getCtebmList();
					firstSum += msg.what;
					firstData.addAll(tempFirstlist);
					break;
				case 1:
					tempSecondlist = ctebmBeanList.getCtebmList();
					secondSum += msg.what;
					secondData.addAll(tempSecondlist);
					break;
				case 2:
					tempThirdlist = ctebmBeanList.getCtebmList();
					thirdSum += msg.what;
					thirdData.addAll(tempThirdlist);
					break;
				case 3:
					tempForthlist = ctebmBeanList.getCtebmList();
					forthSum += msg.what;
					forthData.addAll(tempForthlist);
					break;
				case 4:
					tempFifthlist = ctebmBeanList.getCtebmList();
					fifthSum += msg.what;
					fifthData.addAll(tempFifthlist);
					break;
				case 5:
					tempSixthlist = ctebmBeanList.getCtebmList();
					sixthSum += msg.what;
					sixthData.addAll(tempSixthlist);
					break;
				}
				break;
			}
		}
	}
	
	/**
	 * 初始化搜索结果内容Listview
	 */
	private void initContentListview() {
		// This runs before initView hands the page views to the pager, so the lookup resolves
		// within the activity's own layout rather than inside a tab page that uses the same id.
		resultLv = (ListView) findViewById(R.id.listview);
		adapter = new CtebmContentAdapter(this, lvData);
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		lv_foot_more = (TextView) lv_footer
				.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer
				.findViewById(R.id.listview_foot_progress);

		lv_header = getLayoutInflater().inflate(
				R.layout.ctebm_content_list_header, null);
		header_showQuestionEn = (TextView) lv_header
				.findViewById(R.id.showQuestionEn);
		header_showAnswerEn = (TextView) lv_header
				.findViewById(R.id.showAnswerEn);
		header_showQuestionCn = (TextView) lv_header
				.findViewById(R.id.showQuestionCn);
		header_showAnswerCn = (TextView) lv_header
				.findViewById(R.id.showAnswerCn);

		// The header sits at position 0, so item positions in this list run one ahead of lvData
		// indices.
		resultLv.addHeaderView(lv_header);
		resultLv.addFooterView(lv_footer);
		resultLv.setAdapter(adapter);

		// The English header views are passed in. The Chinese ones are read from fields inside the
		// handler.
		resultLvHandler = getContentLvHandler(resultLv, adapter,
				lv_foot_more, lv_foot_progress, header_showQuestionEn,
				header_showAnswerEn, UIHelper.PAGE_SIZE);
		
		resultLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				// The footer is filtered out by identity, as in the tab lists.
				if (view != lv_footer) {
					int position = pos-1;
				}
			}
		});
		resultLv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same end-of-list and tag protocol as the tab lists, applied to lvData and
				// allSum.
				if (!lvData.isEmpty()) {
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(lv_footer) == view
								.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}

					int lvDataState = StringUtils.toInt(resultLv.getTag());
					if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
						resultLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
						lv_foot_more.setText(R.string.load_ing);
						lv_foot_progress.setVisibility(View.VISIBLE);

						// 当前pageIndex
						int pageIndex = allSum / UIHelper.PAGE_SIZE + 1;
						loadContentData(false, pageIndex,resultLvHandler, UIHelper.ACTION_SCROLL);
					}
				}
			}
		});
	}
	
	/**
	 * 获取ListView对应的Handler
	 * */
	private Handler getContentLvHandler(final ListView lv,
			final BaseAdapter adapter, final TextView more,
			final ProgressBar progress, final TextView header_showQuestion,
			final TextView header_showAnswer, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// 加载失败时msg.obj为异常对象
				if (msg.obj instanceof HashMap) {
					// The content reply bundles the header texts and the rows. Both language
					// versions of the header are written, but the Chinese lines stay hidden unless
					// the translate button has shown them.
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					String question = (String) map.get("enTitle");
					String answer = (String) map.get("abstractStrEn");
					header_showQuestion.setText("       " + question);
					header_showAnswer.setText("        " + answer);
					header_showQuestionCn.setText("       " + map.get("cnTitle"));
					header_showAnswerCn.setText("        " + map.get("abstractStrCn"));
					// obj is replaced by the row list because handleContentLvData casts obj to
					// that list.
					msg.obj=(ArrayList<CtebmBean>)map.get("list");
				}
				// Any reply without error hides the "no record" view, even one with zero rows.
				if (msg.what >= 0) {
					if(norecordLinear.getVisibility()==View.VISIBLE)
						norecordLinear.setVisibility(View.GONE);
					handleContentLvData(msg);
					// Same page-size thresholds as getLvHandler: a short page sets FULL and a full
					// page sets MORE.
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
					// A failure leaves the count unchanged, so the next scroll retries the same
					// content page.
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				// An empty content adapter overrides the states above and shows the empty text.
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
				}
				// This handler does not dismiss loadingDialog.
				progress.setVisibility(View.GONE);
				if (msg.arg1 == UIHelper.ACTION_REFRESH)
					lv.setSelection(0);
			}
		};
	}

	/**
	 * INIT and REFRESH replace lvData and reset allSum to this page's size; SCROLL appends and
	 * adds, as for the tabs.
	 */
	private void handleContentLvData(Message msg) {
		ArrayList<CtebmBean> tempNewslist;
		switch (msg.arg1) {
		case UIHelper.ACTION_INIT:
		case UIHelper.ACTION_REFRESH:
			tempNewslist = (ArrayList<CtebmBean>) msg.obj;
			allSum = msg.what;
			lvData.clear();
			lvData.addAll(tempNewslist);
			if (msg.arg1 == UIHelper.ACTION_INIT && msg.arg2 > 0) {
				NewToast.makeText(
						this,
						getString(R.string.new_toast_message,msg.arg2), false)
						.show();
			}
			break;
		case UIHelper.ACTION_SCROLL:
			tempNewslist = (ArrayList<CtebmBean>) msg.obj;
			allSum += msg.what;
			lvData.addAll(tempNewslist);
			break;
		}
	}
	
	private void loadContentData(final boolean isShowDialog, final int pageIndex,
			final Handler handler, final int action) {
		
		// Runs on its own thread, and the reply reaches the handler on the main thread.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					// The request names the tapped row by its id in cqid, using the searchId value
					// at the moment this thread runs.
					paramMap.put("GoName", "base");
					paramMap.put("cqid", searchId);
					paramMap.put("PageNo", "" + pageIndex);
					paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
					
					// mapData is replaced only when parsing succeeds; it is both the reply payload
					// and what the translate button reads later.
					mapData = Parse.parseCtebmContentList(CTEBMResultActivity.this, ConstVar.CTEBM_CONTENT_URL, paramMap);
					// A missing or malformed "list" entry throws here and becomes the what -1
					// failure below.
					msg.what = ((ArrayList<CtebmBean>) mapData.get("list")).size();
					msg.obj = mapData;
				} catch (Exception e) {
					// Failures are only logged; the handler shows the error text in the footer.
					Debugs.debug("CTEBMContentActivity......loadData....."+ e.toString());
					msg.what = -1;
					msg.obj = e;
				}
				// Only arg1 is set, so arg2 keeps the Message default.
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Accepts null because loadingDialog exists only after a load has asked for it.
	 */
	private void dialogDismiss(Dialog dialog) {
		if (dialog != null)
			dialog.dismiss();
	}
}
