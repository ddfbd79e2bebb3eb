/*
 * Builds a search screen with a four-page ViewPager: a PICO form with four inputs, a
 * clinical-question input with category and scope toggles, a theme-word input and a free-text
 * input with a field picker, plus a word-lookup panel (checkInputKeyword) outside the pager.
 * Typing in any of the eight AutoCompleteTextViews starts a LoadAutoData task. That task fetches
 * suggestions into the shared autoData vector and attaches a fresh AutocomAdapter to the input
 * named by its tag string. Each search writes the query to DBManager on a worker thread, and some
 * also fill the IntentData singleton's parameter map, then start a result activity. History lists
 * are read from DBManager on worker threads and handed to the main thread through the handler,
 * whose codes 1–7 switch the history panels and show lookup results. The flag field records which
 * input a check button came from, so insertDialog can append a picked word to that input joined
 * with AND, OR or NOT.
 */
package com.jalrebex.metstr.febm;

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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.AutocomAdapter;
import com.jalrebex.metstr.adapter.HighSearchItemAdapter;
import com.jalrebex.metstr.adapter.HistoryRecordAdapter;
import com.jalrebex.metstr.adapter.SelectAdapter;
import com.jalrebex.metstr.bean.MyMap;
import com.jalrebex.metstr.bean.ThemeBean;
import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.MultipleTextView;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Implements OnClickListener so one onClick handles most buttons by view id, and
 * OnPageChangeListener so page swipes update the tab strip, curSelect and the history lists.
 */
public class FebmActivity extends Activity implements OnClickListener, OnPageChangeListener {
	
	/**
	 * Tapping it finishes this activity.
	 */
	private LinearLayout backLinear;
	private TextView showPreviousName;
	//头部标题
	private TextView showTitle;
	//FEBM下拉列表项的pop
	private View febmTypeView;
	/**
	 * Dropdown of three shortcuts built in initFebmTypePop and toggled by showTypePop in onClick.
	 */
	private PopupWindow febmTypePop;
	private Button showTypePop;
	/**
	 * Tab strip whose children, in order, match the pager positions 0–3; initView expects each
	 * child to be a RelativeLayout whose first child is the tab's TextView.
	 */
	private LinearLayout headLinear;
	/**
	 * Holds the four page views from pageViews, in the order they were added in initView.
	 */
	private ViewPager viewPager;
	/**
	 * Each list backs one HistoryRecordAdapter; the row click handlers map row position p to
	 * element size-1-p, so row 0 corresponds to the last entry in the list.
	 */
	private List<HashMap<String, String>> themeHistoryList, historyList, textHistoryList;
	//历史记录列表适配器
	private HistoryRecordAdapter themeHistoryAdapter, historyAdapter, textHistoryAdapter;
	//历史记录列表
	private ListView themeHistoryRecordLv, historyRecordLv, textHistoryRecordLv;
	//临床问题记录
	private AutoCompleteTextView inputKeyword, themeInputKeyword, textInputKeyword;
	//临床问题查询按钮，主题词查询按钮，文本查询按钮
	private Button clinicalSearchBtn, themeSearchBtn, textSearchBtn;
	//清空搜索记录
	private Button clearHistoryBtn, themeClearHistoryBtn, textClearHistoryBtn;
	//无搜索记录
	private LinearLayout themeNorecordLinear, themeHistoryLinear, historyLinear, textNorecordLinear, textHistoryLinear;
	//引导页的View对象集合
	private ArrayList<View> pageViews;
	
	//数据库操作
	private DBManager dbManager;
	//格式化当前时间
	private SimpleDateFormat sdf;
	//headLinear对应位置记录
	private int curSelect = 0;
	//查询第一步，PICO模式
	private AutoCompleteTextView inputP, inputI, inputC, inputO;
	//查询第一步，输入按钮，并显示隐藏
	private Button pCheckBtn, iCheckBtn, cCheckBtn, oCheckBtn;
	//第一步查询按钮
	private Button searchBtn;
	//引导页的View
	private View firstPageview, secondPageview, thirdPageview, forthPageview;
	//适配器
	private AutocomAdapter autoAdapter;
	/**
	 * Shared by every input. LoadAutoData fetches on a worker thread and refills it on the UI
	 * thread, right before the adapter is told.
	 */
	private Vector<String> autoData = new Vector<String>();
	//互斥自动提示查询
	private boolean lock = false;
	//临床问题第二步查询
	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn7;
	/**
	 * Button order matches the pos argument of changeBtnState: category pos 0–4 are btn1–btn5 and
	 * scope pos 0–1 are btn6–btn7.
	 */
	private Button categoryBtns[], scopeBtns[];
	/**
	 * At most one entry per array is true after a tap, and its index matches categoryBtns or scopeBtns.
	 */
	private boolean categorySelected[] = new boolean[5];
	/**
	 * Starts all false, the same as categorySelected, so no scope button is marked selected until
	 * one is tapped.
	 */
	private boolean scopeSelected[] = new boolean[2];
	
	//引导页Tab
	private TextView selectPage[];
	//查询第二步跳转链接传递参数
	private String category = "T";
	/**
	 * These starting values are what clinicalSearch sends when no toggle was tapped; they equal
	 * what pos 0 of each group sets in changeBtnState.
	 */
	private String scope = "1";
	
	//文本查询
	private ImageView textSelectImage;
	/**
	 * Shows the label of the field currently used by textSearch; tapping it or textSelectImage
	 * opens createItemDialog.
	 */
	private TextView textShowSelect;
	/**
	 * Each row pairs a display label (column 0) with the field code sent as Post_Field (column 1);
	 * createItemDialog lists the labels in this order, so a dialog row index is also a row index
	 * here.
	 */
	private final String selectTypes[][] = {{"全部", "ALL"}, {"标题与文摘", "TIAB"}, {"标题", "TI"}, {"机构", "AD"}, {"刊名", "JT"}, {"作者", "AU"}, {"第一作者", "BAU"}, {"末位作者", "EAU"}};
	/**
	 * field and fieldName are always set together from the same selectTypes row; the defaults
	 * match row 0.
	 */
	private String field = "ALL";
	private String fieldName = "全部";
	private Button textCheckBtn;
	private Button checkSearchBtn;
	/**
	 * Shows the translation entries from mulTvData; handler case 7 hides and empties it, and shows
	 * it again only when entries exist.
	 */
	private MultipleTextView mulTextView;
	/**
	 * The lookup result views below are filled by handler case 7 and cleared there when the bean
	 * is null.
	 */
	private TextView showEnThemeWord;
	private TextView showCnThemeWord;
	private TextView showThemeNotes;
	
	/**
	 * Input of the lookup panel; setEditFocus copies another input's text into it, and searching
	 * it runs loadData.
	 */
	private AutoCompleteTextView checkInputKeyword;
	/**
	 * Written on loadData's worker thread (cleared, then filled by loadTranslateData) and read on
	 * the main thread in handler case 7 and by the mulTextView click listener.
	 */
	private ArrayList<String> mulTvData = new ArrayList<String>();
	//辅助标志
	private String flag = "p";
	private Button themeCheckBtn;
	private Button clinicalCheckBtn;
	/**
	 * Hidden by setEditFocus when the copied text passes StringUtils.isEnglish, shown otherwise.
	 */
	private LinearLayout enRecommandLinear;
	
	//互译逻辑后续查询
	private String insertLogic = "";

	//加载框
	private Dialog loadingDialog;
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main thread and may touch views. Worker threads in onResume, onPageSelected and loadData
	 * send codes here.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes 1/2, 3/4 and 5/6 show or hide the clinical, theme and text history panels; 7
			// carries a ThemeBean from loadData. Any other code, such as the -1 loadData sends on
			// error, only reaches the dialog dismissal below.
			switch (msg.what) {
			case 1:
				// The clinical page has no "no record" panel, so only historyLinear is toggled
				// here, unlike codes 3–6.
				historyLinear.setVisibility(View.VISIBLE);
				historyAdapter.notifyDataSetChanged();
				break;
			case 2:
				historyLinear.setVisibility(View.INVISIBLE);
				break;
			case 3:
				themeNorecordLinear.setVisibility(View.GONE);
				themeHistoryLinear.setVisibility(View.VISIBLE);
				themeHistoryAdapter.notifyDataSetChanged();
				break;
			case 4:
				themeNorecordLinear.setVisibility(View.VISIBLE);
				themeHistoryLinear.setVisibility(View.INVISIBLE);
				break;
			case 5:
				textNorecordLinear.setVisibility(View.GONE);
				textHistoryLinear.setVisibility(View.VISIBLE);
				textHistoryAdapter.notifyDataSetChanged();
				break;
			case 6:
				textNorecordLinear.setVisibility(View.VISIBLE);
				textHistoryLinear.setVisibility(View.INVISIBLE);
				break;
			case 7:
				// The bean may be null if Parse returned none; then all three lookup views are
				// blanked instead of showing old text.
				ThemeBean bean = (ThemeBean) msg.obj;
				if (bean != null) {
					String cnStr = bean.getWordCn();
					String enStr = bean.getWordEn();
					// English notes first, then Chinese notes, separated by a newline.
					String notes = bean.getEnNotes() + "\n" + bean.getCnNotes();
					
					showEnThemeWord.setText(enStr);
					showCnThemeWord.setText(cnStr);
					showThemeNotes.setText(notes);
				} else {
					showEnThemeWord.setText("");
					showCnThemeWord.setText("");
					showThemeNotes.setText("");
				}
				
				// Clears the previous translation chips before deciding whether to show new ones,
				// so an empty mulTvData leaves the view hidden and empty.
				mulTextView.setVisibility(View.GONE);
				mulTextView.removeAllViews();
				
				if (mulTvData.size() > 0) {
					mulTextView.setVisibility(View.VISIBLE);
					mulTextView.setTextViews(mulTvData);
				}
				
				break;
			default:
				break;
			}
			
			// Runs after every code, so a loading dialog opened by loadData is closed on success,
			// on failure (-1) and on any history message that happens to arrive first.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView calls findViewById on it.
		setContentView(R.layout.febm);
		
		// Registers this activity with the application object.
		MyApplication.getInstance().addActivity(this);
		dbManager = new DBManager(this);
		// Timestamps saved with each history record look like 2000-01-31 09:05 under this pattern.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		// Order matters: the three page inits inflate the page views, which must exist before
		// initView adds them to pageViews and gives them to the pager.
		initFebmTypePop();
		initFirstView();
		initSecondView();
		initThirdView();
		initForthView();
		initView();
		
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showPreviousName = (TextView) findViewById(R.id.showPreviousName);
		showTitle = (TextView) findViewById(R.id.showTitle);
		showTypePop = (Button) findViewById(R.id.showTypePop);
		
		headLinear = (LinearLayout) findViewById(R.id.headLinear);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		
		// Add order sets the pager positions: 0 PICO, 1 clinical, 2 theme, 3 text; curSelect and
		// the onResume and onPageSelected branches rely on these positions.
		pageViews = new ArrayList<View>();
		headLinear = (LinearLayout) findViewById(R.id.headLinear);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pageViews.add(firstPageview);
		pageViews.add(secondPageview);
		pageViews.add(thirdPageview);
		pageViews.add(forthPageview);
		
		// Registering this activity as the listener makes onPageSelected keep curSelect and the
		// tabs in sync with swipes.
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(this);
		
		// One entry per tab child; the tag holds the child index so the shared click listener can
		// recover the page number.
		selectPage = new TextView[headLinear.getChildCount()];
		for (int i = 0; i < headLinear.getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) headLinear.getChildAt(i);
			selectPage[i] = (TextView) relativeLayout.getChildAt(0);
			selectPage[i].setTag(i);
			selectPage[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap on the current tab does nothing. Otherwise the pager moves, and
					// onPageSelected then restyles the tabs and loads history for the new page.
					int position = (Integer) v.getTag();
					if(curSelect != position){
						curSelect = position;
						viewPager.setCurrentItem(position);
					}
				}
			});
		}
		
		showPreviousName.setText("首页");
		showTitle.setText("FEBM");
		
		backLinear.setOnClickListener(this);
		showTypePop.setOnClickListener(this);
		
		/********************主题词导航**********************/
		checkInputKeyword = (AutoCompleteTextView) findViewById(R.id.checkInputKeyword);
		checkSearchBtn = (Button) findViewById(R.id.checkSearchBtn);
		mulTextView = (MultipleTextView) findViewById(R.id.mulTextView);
		showEnThemeWord = (TextView) findViewById(R.id.showEnThemeWord);
		showCnThemeWord = (TextView) findViewById(R.id.showCnThemeWord);
		showThemeNotes = (TextView) findViewById(R.id.showThemeNotes);
		enRecommandLinear = (LinearLayout) findViewById(R.id.enRecommandLinear);
		
		// Sets the header title again after the earlier call, so this text is the one the header
		// shows.
		showTitle.setText("查词");
		showEnThemeWord.setOnClickListener(this);
		showCnThemeWord.setOnClickListener(this);
		checkSearchBtn.setOnClickListener(this);
		// The clicked chip's position indexes mulTvData, the same list the view was filled from in
		// handler case 7, and the entry opens insertDialog.
		mulTextView.setOnMultipleTVItemClickListener(new MultipleTextView.OnMultipleTVItemClickListener() {
			
			@Override
			public void onMultipleTVItemClick(View view, int position) {
				String str = mulTvData.get(position);
				insertDialog(str).show();
			}
		});
		
		// Returning true for the search action consumes it; any other action returns false and is
		// handled by the framework.
		checkInputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) checkInputKeyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard using the window of whatever view currently has
					// focus, then runs the lookup with the loading dialog shown.
					imm.hideSoftInputFromWindow(FebmActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					//主题词查询
					loadData(true, checkInputKeyword.getText().toString().trim());
					isSearch = true;
				}
				
				return isSearch;
			}
		});
		
		checkInputKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString().trim();
				if (!StringUtils.isEmpty(newText)) {
					// The "check" tag makes LoadAutoData attach the suggestions to this input; an
					// empty or blank text starts no fetch.
					new LoadAutoData().execute(newText, "check");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		checkInputKeyword.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Suggestions carry extra text after a "(", which is dropped, for example "abc(x)"
				// becomes "abc". position indexes the shared autoData, which the last finished
				// LoadAutoData filled.
				String subStr = autoData.get(position).substring(0, autoData.get(position).indexOf("("));
				checkInputKeyword.setText(subStr);
				checkInputKeyword.setSelection(subStr.length());
			}
		});
		
	}
	
	private void initFirstView(){
		// Inflated with no parent; the pager adds this view itself in instantiateItem.
		firstPageview = getLayoutInflater().inflate(R.layout.pico, null);
		
		inputP = (AutoCompleteTextView) firstPageview.findViewById(R.id.inputP);
		inputI = (AutoCompleteTextView) firstPageview.findViewById(R.id.inputI);
		inputC = (AutoCompleteTextView) firstPageview.findViewById(R.id.inputC);
		inputO = (AutoCompleteTextView) firstPageview.findViewById(R.id.inputO);
		
		pCheckBtn = (Button) firstPageview.findViewById(R.id.pCheckBtn);
		iCheckBtn = (Button) firstPageview.findViewById(R.id.iCheckBtn);
		cCheckBtn = (Button) firstPageview.findViewById(R.id.cCheckBtn);
		oCheckBtn = (Button) firstPageview.findViewById(R.id.oCheckBtn);
		
		searchBtn = (Button) firstPageview.findViewById(R.id.searchBtn);
		
		/******************添加输入框逻辑****************************/
		
		inputP.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Each PICO input shows its own check button only while it has focus, so at most
				// one of these four is visible at a time.
				if (hasFocus) {
					pCheckBtn.setVisibility(View.VISIBLE);
				} else {
					pCheckBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		inputP.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString().trim();
				if (!StringUtils.isEmpty(newText)) {
					// The tag "p" sends the suggestions back to inputP; the other inputs below use
					// their own tags in the same way.
					new LoadAutoData().execute(newText, "p");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Hides the keyboard on every touch of inputP but returns false, so the touch still
		// reaches the view and moves focus and the cursor as usual.
		inputP.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) inputP.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		
		inputP.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String subStr = autoData.get(position).substring(0, autoData.get(position).indexOf("("));
				inputP.setText(subStr);
				inputP.setSelection(subStr.length());
			}
		});
		
		/**********************直接输入点击查询*******************/
		inputI.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					iCheckBtn.setVisibility(View.VISIBLE);
				} else {
					iCheckBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		inputI.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString().trim();
				if (!StringUtils.isEmpty(newText)) {
					new LoadAutoData().execute(newText, "i");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		inputI.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String subStr = autoData.get(position).substring(0, autoData.get(position).indexOf("("));
				inputI.setText(subStr);
				inputI.setSelection(subStr.length());
			}
		});
		
		/**********************直接输入点击查询*******************/
		inputC.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cCheckBtn.setVisibility(View.VISIBLE);
				} else {
					cCheckBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		inputC.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString().trim();
				if (!StringUtils.isEmpty(newText)) {
					new LoadAutoData().execute(newText, "c");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		inputC.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String subStr = autoData.get(position).substring(0, autoData.get(position).indexOf("("));
				inputC.setText(subStr);
				inputC.setSelection(subStr.length());
			}
		});
		
		/**********************直接输入点击查询*******************/
		inputO.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					oCheckBtn.setVisibility(View.VISIBLE);
				} else {
					oCheckBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		inputO.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString().trim();
				if (!StringUtils.isEmpty(newText)) {
					new LoadAutoData().execute(newText, "o");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		inputO.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String subStr = autoData.get(position).substring(0, autoData.get(position).indexOf("("));
				inputO.setText(subStr);
				inputO.setSelection(subStr.length());
			}
		});
		
		// Every button handled in onClick is wired to this activity; which one was pressed is told
		// apart by view id.
		pCheckBtn.setOnClickListener(this);
		iCheckBtn.setOnClickListener(this);
		cCheckBtn.setOnClickListener(this);
		oCheckBtn.setOnClickListener(this);
		
		searchBtn.setOnClickListener(this);
		
	}
	
	private void initSecondView(){
		secondPageview = getLayoutInflater().inflate(R.layout.clinical, null);
		inputKeyword = (AutoCompleteTextView) secondPageview.findViewById(R.id.inputKeyword);
		clinicalSearchBtn = (Button) secondPageview.findViewById(R.id.clinicalSearchBtn);
		clinicalCheckBtn = (Button) secondPageview.findViewById(R.id.clinicalCheckBtn);
		historyLinear = (LinearLayout) secondPageview.findViewById(R.id.historyLinear);
		historyRecordLv = (ListView) secondPageview.findViewById(R.id.historyRecordLv);
		historyList = new ArrayList<HashMap<String,String>>();
		historyAdapter = new HistoryRecordAdapter(this, historyList);
		historyRecordLv.setAdapter(historyAdapter);
		clearHistoryBtn = (Button) secondPageview.findViewById(R.id.clearHistoryBtn);
		
		btn1 = (Button) secondPageview.findViewById(R.id.btn1);
		btn2 = (Button) secondPageview.findViewById(R.id.btn2);
		btn3 = (Button) secondPageview.findViewById(R.id.btn3);
		btn4 = (Button) secondPageview.findViewById(R.id.btn4);
		btn5 = (Button) secondPageview.findViewById(R.id.btn5);
		
		btn6 = (Button) secondPageview.findViewById(R.id.btn6);
		btn7 = (Button) secondPageview.findViewById(R.id.btn7);
		
		// The arrays let changeBtnState restyle a whole group by index.
		categoryBtns = new Button[] {btn1, btn2, btn3, btn4, btn5};
		scopeBtns = new Button[] {btn6, btn7};
		
		for (int i = 0; i < categoryBtns.length; i++) {
			categoryBtns[i].setOnClickListener(this);
		}
		
		for (int i = 0; i < scopeBtns.length; i++) {
			scopeBtns[i].setOnClickListener(this);
		}
		
		inputKeyword.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					clinicalCheckBtn.setVisibility(View.VISIBLE);
				} else {
					clinicalCheckBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// The keyboard's search action runs the same clinicalSearch as the search button, but
		// without the Parse.userAction call that onClick makes.
		inputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) inputKeyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(FebmActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					clinicalSearch();
					isSearch = true;
				}
				
				return isSearch;
			}
		});
		
		inputKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString().trim();
				if (!StringUtils.isEmpty(newText)) {
					new LoadAutoData().execute(newText, "clinical");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		inputKeyword.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String subStr = autoData.get(position).substring(0, autoData.get(position).indexOf("("));
				inputKeyword.setText(subStr);
				inputKeyword.setSelection(subStr.length());
			}
		});
		
		historyRecordLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//选择查询
				inputKeyword.setText(historyList.get(historyList.size() - 1 - position).get("record"));
				inputKeyword.setSelection(historyList.get(historyList.size() - 1 - position).get("record").length());
			}
		});
		
		clearHistoryBtn.setOnClickListener(this);
		
		clinicalSearchBtn.setOnClickListener(this);
		clinicalCheckBtn.setOnClickListener(this);
	}
	
	private void initThirdView(){
		// Same pattern as the clinical page: search, check button, history list with its own
		// adapter, and clear button.
		thirdPageview = getLayoutInflater().inflate(R.layout.febmtheme, null);
		themeInputKeyword = (AutoCompleteTextView) thirdPageview.findViewById(R.id.themeInputKeyword);
		themeSearchBtn = (Button) thirdPageview.findViewById(R.id.themeSearchBtn);
		themeCheckBtn = (Button) thirdPageview.findViewById(R.id.themeCheckBtn);
		themeNorecordLinear = (LinearLayout) thirdPageview.findViewById(R.id.themeNorecordLinear);
		themeHistoryLinear = (LinearLayout) thirdPageview.findViewById(R.id.themeHistoryLinear);
		themeHistoryRecordLv = (ListView) thirdPageview.findViewById(R.id.themeHistoryRecordLv);
		themeHistoryList = new ArrayList<HashMap<String,String>>();
		themeHistoryAdapter = new HistoryRecordAdapter(this, themeHistoryList);
		themeHistoryRecordLv.setAdapter(themeHistoryAdapter);
		themeClearHistoryBtn = (Button) thirdPageview.findViewById(R.id.themeClearHistoryBtn);
		
		themeInputKeyword.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					themeCheckBtn.setVisibility(View.VISIBLE);
				} else {
					themeCheckBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		themeInputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) themeInputKeyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(FebmActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					themeSearch();
					isSearch = true;
				}
				
				return isSearch;
			}
		});
		
		themeInputKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString().trim();
				if (!StringUtils.isEmpty(newText)) {
					new LoadAutoData().execute(newText, "theme");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		themeInputKeyword.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String subStr = autoData.get(position).substring(0, autoData.get(position).indexOf("("));
				themeInputKeyword.setText(subStr);
				themeInputKeyword.setSelection(subStr.length());
			}
		});
		
		themeHistoryRecordLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same reversed index as the clinical history: row position p reads entry
				// size-1-p.
				themeInputKeyword.setText(themeHistoryList.get(themeHistoryList.size() - 1 - position).get("record"));
				themeInputKeyword.setSelection(themeHistoryList.get(themeHistoryList.size() - 1 - position).get("record").length());
			}
		});
		
		themeClearHistoryBtn.setOnClickListener(this);
		themeSearchBtn.setOnClickListener(this);
		themeCheckBtn.setOnClickListener(this);
		
	}
	
	private void initForthView(){
		// Free-text page; besides input and history it has the field picker (textShowSelect and
		// textSelectImage).
		forthPageview = getLayoutInflater().inflate(R.layout.febmtext, null);
		textShowSelect = (TextView) forthPageview.findViewById(R.id.textShowSelect);
		textSelectImage = (ImageView) forthPageview.findViewById(R.id.textSelectImage);
		textInputKeyword = (AutoCompleteTextView) forthPageview.findViewById(R.id.textInputKeyword);
		textSearchBtn = (Button) forthPageview.findViewById(R.id.textSearchBtn);
		textCheckBtn = (Button) forthPageview.findViewById(R.id.textCheckBtn);
		textNorecordLinear = (LinearLayout) forthPageview.findViewById(R.id.textNorecordLinear);
		textHistoryLinear = (LinearLayout) forthPageview.findViewById(R.id.textHistoryLinear);
		textHistoryRecordLv = (ListView) forthPageview.findViewById(R.id.textHistoryRecordLv);
		textHistoryList = new ArrayList<HashMap<String,String>>();
		textHistoryAdapter = new HistoryRecordAdapter(this, textHistoryList);
		textHistoryRecordLv.setAdapter(textHistoryAdapter);
		textClearHistoryBtn = (Button) forthPageview.findViewById(R.id.textClearHistoryBtn);
		
		textInputKeyword.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					textCheckBtn.setVisibility(View.VISIBLE);
				} else {
					textCheckBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		textInputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isSearch = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) textInputKeyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(FebmActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					textSearch();
					isSearch = true;
				}
				
				return isSearch;
			}
		});
		
		textInputKeyword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newText = s.toString().trim();
				if (!StringUtils.isEmpty(newText)) {
					new LoadAutoData().execute(newText, "text");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		textInputKeyword.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String subStr = autoData.get(position).substring(0, autoData.get(position).indexOf("("));
				textInputKeyword.setText(subStr);
				textInputKeyword.setSelection(subStr.length());
			}
		});
		
		textHistoryRecordLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored "type" is the field label that textSearch saved. It is matched
				// case-insensitively against column 0 to restore both field and fieldName; with no
				// match or an empty type, the current field is kept.
				String type = textHistoryList.get(textHistoryList.size() - 1 - position).get("type");
				if (!StringUtils.isEmpty(type)) {
					for (int i = 0; i < selectTypes.length; i++) {
						if (type.equalsIgnoreCase(selectTypes[i][0])) {
							textShowSelect.setText(selectTypes[i][0]);
							field = selectTypes[i][1];
							fieldName = selectTypes[i][0];
							break;
						}
					}
				}
				
				textInputKeyword.setText(textHistoryList.get(textHistoryList.size() - 1 - position).get("record"));
				textInputKeyword.setSelection(textHistoryList.get(textHistoryList.size() - 1 - position).get("record").length());
			}
		});
		
		textSearchBtn.setOnClickListener(this);
		textClearHistoryBtn.setOnClickListener(this);
		textShowSelect.setOnClickListener(this);
		textSelectImage.setOnClickListener(this);
		textCheckBtn.setOnClickListener(this);
		
	}
	
	private void initFebmTypePop(){
		febmTypeView = getLayoutInflater().inflate(R.layout.slelect_type_pop, null);
		ListView contentLv = (ListView) febmTypeView.findViewById(R.id.selectLv);
		// Row positions 0, 1 and 2 are routed to three different activities in the click listener
		// below.
		String data[] = {"主题词导航", "导航检索", "检索历史"};
		SelectAdapter selectAdapter = new SelectAdapter(this, data);
		contentLv.setAdapter(selectAdapter);
		
		// Width is 150 dp converted to pixels by Tool.dp2px. The last argument makes the popup
		// focusable, so it takes key and touch input while shown.
		febmTypePop = new PopupWindow(febmTypeView, Tool.dp2px(this, 150), LayoutParams.WRAP_CONTENT, true);
		
		febmTypePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_pop_bg));
		febmTypePop.setOutsideTouchable(false);
		febmTypePop.setTouchable(true);
		contentLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = null;
				// Position 0 opens the theme result screen with an empty keyword; 1 and 2 open
				// other screens, and the popup is closed after any row.
				if (position == 0) {
					intent = new Intent(FebmActivity.this, FebmThemeResultActivity.class);
					intent.putExtra("intent", "febm_theme");
					intent.putExtra("title", "主题词");
					intent.putExtra("keyword", "");
					startActivity(intent);
				} else if (position == 1) {
					intent = new Intent(FebmActivity.this, NavigationActivity.class);
					startActivity(intent);
				} else if (position == 2) {
					intent = new Intent(FebmActivity.this, StrategyActivity.class);
					intent.putExtra("intent", "fmrs");
					startActivity(intent);
				}
				
				if (febmTypePop.isShowing()) {
					febmTypePop.dismiss();
				}
			}
		});
	}
	/**
	 * 制作查词推荐弹框
	 */
	private Dialog insertDialog(final String content){
		// The dialog only offers the word; the confirm button appends it to the input chosen by
		// flag, joined by insertLogic.
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle1);
		View view = getLayoutInflater().inflate(R.layout.febm_insert_dialog, null);
		
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		TextView showContent = (TextView) view.findViewById(R.id.showContent);
		showContent.setText(content);
		
		// insertLogic is a field, not reset per dialog: it keeps the last radio choice across
		// dialogs and starts as an empty string.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.andRB:
					insertLogic = "AND";
					break;
				case R.id.orRB:
					insertLogic = "OR";
					break;
				case R.id.notRB:
					insertLogic = "NOT";
					break;
				default:
					break;
				}
				
			}
		});
		
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		Button certainBtn = (Button) view.findViewById(R.id.confirm_btn);

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		certainBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: flag "o", inputO holds "fever", OR chosen, content "cough" gives "fever
				// OR cough" in inputO; an empty inputO would get just "cough".
				if (flag.equals("p")) {
					setEditTextContent(inputP, content, insertLogic);
				} else if (flag.equals("i")) {
					setEditTextContent(inputI, content, insertLogic);
				} else if (flag.equals("c")) {
					setEditTextContent(inputC, content, insertLogic);
				} else if (flag.equals("o")) {
					setEditTextContent(inputO, content, insertLogic);
				} else if (flag.equals("clinical")) {
					setEditTextContent(inputKeyword, content, insertLogic);
				} else if (flag.equals("theme")) {
					setEditTextContent(themeInputKeyword, content, insertLogic);
				} else if (flag.equals("text")) {
					setEditTextContent(textInputKeyword, content, insertLogic);
				}
				
				dialog.dismiss();

			}
		});

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		
		
		return dialog;
	}
	
	/**
	 * 第二步查询
	 * 输入临床问题查询
	 */
	private void clinicalSearch(){
		// Empty or blank input only shows a toast. Otherwise the query is saved, the search
		// parameters are set, and the result screen opens.
		final String searchContent = inputKeyword.getText().toString().trim();
		if (StringUtils.isEmpty(searchContent)) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			//添加临床问题数据记录
			Calendar calendar = Calendar.getInstance();
			final String curTime = sdf.format(calendar.getTime());
			
			// The history insert runs on its own thread so the database write does not block the
			// click; the result activity starts without waiting for it.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					dbManager.insertClinicalNewRecord(searchContent, curTime);
				}
			}).start();
			
			// Clearing first drops keys left by an earlier PICO or text search before this
			// clinical search's keys are added.
			IntentData.getInstance().getParamMap().clear();
			IntentData.getInstance().getParamMap().put("GoName", "top_clinical");
			IntentData.getInstance().getParamMap().put("post_words", searchContent);
			// category and scope hold whatever changeBtnState last set, or the starting values
			// when no toggle was tapped.
			IntentData.getInstance().getParamMap().put("Category", category);
			IntentData.getInstance().getParamMap().put("Scope", scope);
			
			Intent intent = new Intent(this, ClinicalSearchResultActivity.class);
			intent.putExtra("intent", "clinical");
			intent.putExtra("keyword", searchContent);
			intent.putExtra("title", "临床查询");
			startActivity(intent);
			
		}
	}
	
	/**
	 * 主题词查询
	 */
	private void loadData(boolean isShowDialog, final String keyword){
		// Shows a toast on an empty keyword. Otherwise the request runs on a new thread and the
		// result reaches the main thread as handler code 7, or -1 on exception.
		if (StringUtils.isEmpty(keyword)) {
			Toast.makeText(this, "请输入检索内容", Toast.LENGTH_SHORT).show();
		} else {
			if(isShowDialog){
				// The loading dialog is created once and reused by later lookups.
				if(loadingDialog == null){
					loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
				}
				loadingDialog.show();
			}
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "meshone");
						paramMap.put("Seaword", keyword);
						// Asks for a single record: page 1, page size 1.
						paramMap.put("PageNo", "1");
						paramMap.put("PageSize", "1");
						
						ThemeBean themeBean = Parse.getThemeRecommend1(FebmActivity.this, ConstVar.FEBM_THEME_SEARCH, paramMap);
						
						//加载互译词条
						mulTvData.clear();
						// Translation entries are fetched only for keywords StringUtils.isChinese
						// accepts; for other keywords mulTvData stays empty after the clear above,
						// so case 7 hides the chips.
						if (StringUtils.isChinese(keyword)) {
							loadTranslateData(keyword);
						}
						
						msg.what = 7;
						msg.obj = themeBean;
					
					} catch (Exception e) {
						e.printStackTrace();
						// The exception object is attached, but the handler's default branch
						// ignores it and only closes the dialog.
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * 加载中文词的互译词条
	 */
	private void loadTranslateData(String word){
		
		// Runs on loadData's worker thread and appends to mulTvData. Any exception is caught here,
		// so the theme result from loadData is still delivered even when translation fails.
		try {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("p", word);
			
			ArrayList<String> list =  Parse.getTranslateList(this, ConstVar.CN_TRANSLATE_URL, paramMap);
			
			if(list != null && list.size() > 0){
				mulTvData.addAll(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 控制查询第二步，第一步相应按钮点击效果
	 * 
	 */
	private void changeBtnState(int pos, int which){
		//which 0,1表示哪一组按钮
		if(which == 0){
			// The buttons act as a radio group. Tapping the button that is already selected does
			// nothing; any other button becomes the only selected one. No flag is set at start, so
			// the first tap on any button takes effect, btn1 included. which 0 is categoryBtns (pos 0–4)
			// and which 1 is scopeBtns (pos 0–1).
			if(!categorySelected[pos]){
				//pos选中按钮位置，其它的相应取消选中
				categorySelected[pos] = true;
				categoryBtns[pos].setBackgroundResource(R.drawable.orange_bg);
				categoryBtns[pos].setTextColor(getResources().getColor(R.color.white));
				
				for (int i = 0; i < categorySelected.length; i++) {
					if (i != pos) {
						categorySelected[i] = false;
						categoryBtns[i].setBackgroundResource(R.drawable.light_gray_bg);
						categoryBtns[i].setTextColor(getResources().getColor(R.color.content_black));
					}
				}
				
				// Each category position sends its own code letter as Category in clinicalSearch.
				switch (pos) {
				case 0:
					category = "T";
					break;
				case 1:
					category = "D";
					break;
				case 2:
					category = "E";
					break;
				case 3:
					category = "P";
					break;
				case 4:
					category = "C";
					break;
				default:
					break;
				}
			}
		}else if(which == 1){
			// Same radio-group rule for the two scope buttons.
			if(!scopeSelected[pos]){
				//pos选中按钮位置，其它的相应取消选中
				scopeSelected[pos] = true;
				scopeBtns[pos].setBackgroundResource(R.drawable.orange_bg);
				scopeBtns[pos].setTextColor(getResources().getColor(R.color.white));
				
				for (int i = 0; i < scopeSelected.length; i++) {
					if (i != pos) {
						scopeSelected[i] = false;
						scopeBtns[i].setBackgroundResource(R.drawable.light_gray_bg);
						scopeBtns[i].setTextColor(getResources().getColor(R.color.content_black));
					}
				}
				
				// Scope position 0 sends "1" and position 1 sends "2".
				switch (pos) {
				case 0:
					scope = "1";
					break;
				case 1:
					scope = "2";
					break;
				default:
					break;
				}
			}
		}
		
	}
	
	/**
	 * 主题词导航搜索
	 */
	private void themeSearch(){
		// Unlike clinicalSearch and textSearch, this one does not use IntentData; the keyword goes
		// to the result screen only as an intent extra.
		final String searchContent = themeInputKeyword.getText().toString().trim();
		if (StringUtils.isEmpty(searchContent)) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			//添加主题词搜索记录
			Calendar calendar = Calendar.getInstance();
			final String curTime = sdf.format(calendar.getTime());
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					dbManager.insertFebmThemeNewRecord(searchContent, curTime);
				}
			}).start();
			
			Intent intent = new Intent(this, FebmThemeResultActivity.class);
			intent.putExtra("keyword", searchContent);
			intent.putExtra("intent", "febm_theme");
			intent.putExtra("title", "主题词");
			startActivity(intent);
			
		}
	}
	
	/**
	 * 文本查询搜索
	 */
	private void textSearch(){
		// The record stores fieldName, the label, so the text history click can map it back to a
		// selectTypes row.
		final String searchContent = textInputKeyword.getText().toString().trim();
		if (StringUtils.isEmpty(searchContent)) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			//添加文本搜索记录
			Calendar calendar = Calendar.getInstance();
			final String curTime = sdf.format(calendar.getTime());
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					dbManager.insertFebmTextNewRecord(searchContent, fieldName, curTime);
				}
			}).start();
			
			IntentData.getInstance().getParamMap().clear();
			IntentData.getInstance().getParamMap().put("GoName", "top_free");
			IntentData.getInstance().getParamMap().put("post_words", searchContent);
			// Post_Field is the code column of the chosen selectTypes row, ALL by default.
			IntentData.getInstance().getParamMap().put("Post_Field", field);
			
			Intent intent = new Intent(this, ClinicalSearchResultActivity.class);
			intent.putExtra("intent", "febm_text");
			intent.putExtra("keyword", searchContent);
			intent.putExtra("title", "文本词查询");
			startActivity(intent);
			
		}
	}
	
	
	/**
	 * Lists every selectTypes label in order and sets field, fieldName and the shown label from
	 * the tapped row.
	 */
	private Dialog createItemDialog(final Context context){
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		
		ArrayList<MyMap> typeList = new ArrayList<MyMap>();
		for (int i = 0; i < selectTypes.length; i++) {
			MyMap myMap = new MyMap();
			myMap.setValue(selectTypes[i][0]);
			typeList.add(myMap);
		}
		
		// tempList is the same list the adapter shows, so its position i holds the label of
		// selectTypes row i.
		final ArrayList<MyMap> tempList = typeList;
		HighSearchItemAdapter searchItemAdapter = new HighSearchItemAdapter(context, typeList);
		listView.setAdapter(searchItemAdapter);
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				textShowSelect.setText(tempList.get(position).getValue());
				field = selectTypes[position][1];
				fieldName = selectTypes[position][0];
				
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}
	
	/**
	 * activity返回逻辑执行
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode picks the target input (1–4 PICO P, I, C, O; 5 clinical; 6 theme; 7
		// text); requestCode is not checked, and a null data intent changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		
		if(data != null){
			String content = data.getStringExtra("keyword");
			String logic = data.getStringExtra("logic");
			
			switch (resultCode) {
			case 1:
				//查询第一个输入框数据
				if (StringUtils.isEmpty(inputP.getText().toString().trim())) {
					// An empty target gets the keyword alone; otherwise the trimmed text, the
					// logic word and the keyword are joined with single spaces, the same rule as
					// setEditTextContent, and the cursor goes to the end.
					inputP.setText(content);
					inputP.setSelection(inputP.getText().toString().trim().length());
				} else {
					inputP.setText(inputP.getText().toString().trim() + " " + logic + " " + content);
					inputP.setSelection(inputP.getText().toString().trim().length());
				}
				
				break;
			case 2:
				//查询第二个输入框数据
				if (StringUtils.isEmpty(inputI.getText().toString().trim())) {
					inputI.setText(content);
					inputI.setSelection(inputI.getText().toString().trim().length());
				} else {
					inputI.setText(inputI.getText().toString().trim() + " " + logic + " " + content);
					inputI.setSelection(inputI.getText().toString().trim().length());
				}
				
				break;
			case 3:
				//查询第三个输入框数据
				if (StringUtils.isEmpty(inputC.getText().toString().trim())) {
					inputC.setText(content);
					inputC.setSelection(inputC.getText().toString().trim().length());
				} else {
					inputC.setText(inputC.getText().toString().trim() + " " + logic + " " + content);
					inputC.setSelection(inputC.getText().toString().trim().length());
				}
				
				break;
			case 4:
				//查询第四个输入框数据
				if (StringUtils.isEmpty(inputO.getText().toString().trim())) {
					inputO.setText(content);
					inputO.setSelection(inputO.getText().toString().trim().length());
				} else {
					inputO.setText(inputO.getText().toString().trim() + " " + logic + " " + content);
					inputO.setSelection(inputO.getText().toString().trim().length());
				}
				
				break;
			case 5:
				//第二步查询
				if (StringUtils.isEmpty(inputKeyword.getText().toString().trim())) {
					inputKeyword.setText(content);
					inputKeyword.setSelection(inputKeyword.getText().toString().trim().length());
				} else {
					inputKeyword.setText(inputKeyword.getText().toString().trim() + " " + logic + " " + content);
					inputKeyword.setSelection(inputKeyword.getText().toString().trim().length());
				}
				
				break;
			case 6:
				//第三步查询
				if (StringUtils.isEmpty(themeInputKeyword.getText().toString().trim())) {
					themeInputKeyword.setText(content);
					themeInputKeyword.setSelection(themeInputKeyword.getText().toString().trim().length());
				} else {
					themeInputKeyword.setText(themeInputKeyword.getText().toString().trim() + " " + logic + " " + content);
					themeInputKeyword.setSelection(themeInputKeyword.getText().toString().trim().length());
				}
				
				break;
			case 7:
				//第四步文本查询
				if (StringUtils.isEmpty(textInputKeyword.getText().toString().trim())) {
					textInputKeyword.setText(content);
					textInputKeyword.setSelection(textInputKeyword.getText().toString().trim().length());
				} else {
					textInputKeyword.setText(textInputKeyword.getText().toString().trim() + " " + logic + " " + content);
					textInputKeyword.setSelection(textInputKeyword.getText().toString().trim().length());
				}
				break;

			default:
				break;
			}
			
		}
		
	}
	
	@Override
	protected void onResume() {
		// Reloads the history of the visible page each time the activity resumes, for example
		// after returning from a result screen that follows a new saved search; page 0 has no
		// history.
		super.onResume();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(curSelect == 1){
					//加载搜索记录
					
					ArrayList<HashMap<String, String>> tempList = dbManager.queryClinicalHistoryRecord();
					if (tempList != null && tempList.size() > 0) {
						// Both the posted Runnable and the message go to the same main-thread
						// queue in this order, so the list is already refilled when code 1 shows
						// the panel.
						handler.post(new Runnable() { public void run() { historyList.clear(); historyList.addAll(tempList); historyAdapter.notifyDataSetChanged(); } });
						handler.sendEmptyMessage(1);
					} else {
						// On a null or empty result only the panel is hidden; the in-memory list
						// is not cleared here.
						handler.sendEmptyMessage(2);
					}
					
				} else if (curSelect == 2) {
					ArrayList<HashMap<String, String>> tempList = dbManager.queryFebmThemeHistoryRecord();
					if (tempList != null && tempList.size() > 0) {
						handler.post(new Runnable() { public void run() { themeHistoryList.clear(); themeHistoryList.addAll(tempList); themeHistoryAdapter.notifyDataSetChanged(); } });
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(4);
					}
					
				} else if (curSelect == 3) {
					ArrayList<HashMap<String, String>> tempList = dbManager.queryFebmTextHistoryRecord();
					if (tempList != null && tempList.size() > 0) {
						handler.post(new Runnable() { public void run() { textHistoryList.clear(); textHistoryList.addAll(tempList); textHistoryAdapter.notifyDataSetChanged(); } });
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(6);
					}
					
				}
			}
		}).start();
		
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = null;
		String pStr, iStr, cStr, oStr;
		String keyword = "";
		ArrayList<String> list = null;
		
		// Dispatches on the clicked view's id; buttons from all four pages, the header and the
		// lookup panel share this method.
		switch (v.getId()) {
		case R.id.backLinear:
			finish();
			break;
		case R.id.clinicalCheckBtn:
			flag = "clinical";
			// Check buttons set flag to their input and copy that input's trimmed text into the
			// lookup box, so a word later confirmed in insertDialog goes back to this input.
			setEditFocus(inputKeyword.getText().toString().trim());
			break;
		case R.id.clinicalSearchBtn:
			clinicalSearch();
			
			// This call runs after clinicalSearch returns, including when the input was empty and
			// only the toast was shown.
			Parse.userAction("14");
			break;
		case R.id.btn1:
			// Category buttons use group 0 and scope buttons group 1, with pos being the button's
			// index in its array.
			changeBtnState(0, 0);
			break;
		case R.id.btn2:
			changeBtnState(1, 0);
			break;
		case R.id.btn3:
			changeBtnState(2, 0);
			break;
		case R.id.btn4:
			changeBtnState(3, 0);
			break;
		case R.id.btn5:
			changeBtnState(4, 0);
			break;
		case R.id.btn6:
			changeBtnState(0, 1);
			break;
		case R.id.btn7:
			changeBtnState(1, 1);
			break;
		case R.id.clearHistoryBtn:
			// The in-memory list and panel are cleared at once, while the database rows are
			// removed on a separate thread.
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
			historyLinear.setVisibility(View.INVISIBLE);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					dbManager.removeClinicalHistoryRecord();
				}
			}).start();
			
			break;
		case R.id.showTypePop:
			if(febmTypePop.isShowing()){
				febmTypePop.dismiss();
			} else {
				// Drops the popup below the showTypePop button; a second tap while it is shown
				// closes it.
				febmTypePop.showAsDropDown(v);
			}
			break;
		case R.id.searchBtn:
			
			pStr = inputP.getText().toString().trim();
			iStr = inputI.getText().toString().trim();
			cStr = inputC.getText().toString().trim();
			oStr = inputO.getText().toString().trim();
			
			// The search starts if at least one of the four inputs has text, which also keeps
			// list.get(0) below within range.
			if(StringUtils.isEmpty(pStr) && StringUtils.isEmpty(iStr) && StringUtils.isEmpty(cStr) && StringUtils.isEmpty(oStr)){
				Toast.makeText(this, "请输入后再进行检索", Toast.LENGTH_SHORT).show();
			}else{
				IntentData.getInstance().getParamMap().clear();
				// All four keys are set, with empty strings for blank inputs.
				IntentData.getInstance().getParamMap().put("GoName", "top_pico");
				IntentData.getInstance().getParamMap().put("post_wordP", pStr);
				IntentData.getInstance().getParamMap().put("post_wordI", iStr);
				IntentData.getInstance().getParamMap().put("post_wordC", cStr);
				IntentData.getInstance().getParamMap().put("post_wordO", oStr);
				
				list = new ArrayList<String>();
				if(!StringUtils.isEmpty(pStr)){
					list.add(pStr);
				}
				if(!StringUtils.isEmpty(iStr)){
					list.add(iStr);
				}
				if(!StringUtils.isEmpty(cStr)){
					list.add(cStr);
				}
				if(!StringUtils.isEmpty(oStr)){
					list.add(oStr);
				}
				
				// Non-empty inputs are joined in P, I, C, O order with " AND ", for example P
				// "adults" and O "mortality" give "adults AND mortality".
				keyword = list.get(0);
				if(list.size() > 1){
					for (int i = 1; i < list.size(); i++) {
						keyword += " AND " + list.get(i);
					}
				}
				
				intent = new Intent(this, ClinicalSearchResultActivity.class);
				intent.putExtra("intent", "pico");
				intent.putExtra("keyword", keyword);
				intent.putExtra("title", "PICO查询");
				startActivity(intent);
				
				Parse.userAction("7");
			}
			break;
		case R.id.checkSearchBtn:
			//主题词查询
			loadData(true, checkInputKeyword.getText().toString().trim());
			break;
		case R.id.showEnThemeWord:
			// Offers the English word shown by the last lookup for insertion into the input chosen
			// by flag; the Chinese word below works the same way.
			String enWord = showEnThemeWord.getText().toString().trim();
			insertDialog(enWord).show();
			break;
		case R.id.showCnThemeWord:
			String cnWord = showCnThemeWord.getText().toString().trim();
			insertDialog(cnWord).show();
			break;
		case R.id.textShowSelect:
		case R.id.textSelectImage:
			
			// Hides the keyboard before the field picker dialog opens.
			InputMethodManager imm = (InputMethodManager) textInputKeyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			createItemDialog(this).show();
			break;
		case R.id.textCheckBtn:
			flag = "text";
			setEditFocus(textInputKeyword.getText().toString().trim());
			break;
		case R.id.textSearchBtn:
			textSearch();
			
			Parse.userAction("10");
			break;
		case R.id.textClearHistoryBtn:
			// The text page also has a "no record" panel, so it is shown here in addition to
			// hiding the history panel; the theme clear below does the same.
			textHistoryList.clear();
			textHistoryAdapter.notifyDataSetChanged();
			textHistoryLinear.setVisibility(View.INVISIBLE);
			textNorecordLinear.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					dbManager.removeFebmTextHistoryRecord();
				}
			}).start();
			break;
		case R.id.themeCheckBtn:
			flag = "theme";
			setEditFocus(themeInputKeyword.getText().toString().trim());
			break;
		case R.id.themeSearchBtn:
			themeSearch();
			
			Parse.userAction("9");
			break;
		case R.id.themeClearHistoryBtn:
			themeHistoryList.clear();
			themeHistoryAdapter.notifyDataSetChanged();
			themeHistoryLinear.setVisibility(View.INVISIBLE);
			themeNorecordLinear.setVisibility(View.VISIBLE);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					dbManager.removeFebmThemeHistoryRecord();
				}
			}).start();
			
			break;
		case R.id.pCheckBtn:
			flag = "p";
			setEditFocus(inputP.getText().toString().trim());
			break;
		case R.id.iCheckBtn:
			flag = "i";
			setEditFocus(inputI.getText().toString().trim());
			break;
		case R.id.cCheckBtn:
			flag = "c";
			setEditFocus(inputC.getText().toString().trim());
			break;
		case R.id.oCheckBtn:
			flag = "o";
			setEditFocus(inputO.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置引导页tab
	 */
	private void setTextViewBg(int index) {
		// selectPage has one entry per headLinear child, so the loop bounds match; only the tab at
		// index gets the selected colour and background.
		for (int i = 0; i < headLinear.getChildCount(); i++) {
			if (i == index) {
				selectPage[i].setTextColor(getResources().getColor(R.color.orange));
				selectPage[i].setBackgroundResource(R.drawable.tabbg_select);
			} else {
				selectPage[i].setBackgroundResource(R.drawable.tabbg_normal);
				selectPage[i].setTextColor(getResources().getColor(R.color.tab_black));
			}
		}
	}
	
	private void setEditFocus(String content){
		// setText fires checkInputKeyword's text watcher, so a non-empty copied text also starts a
		// "check" suggestion fetch.
		checkInputKeyword.setText(content);
		
		checkInputKeyword.setFocusable(true);
		checkInputKeyword.setFocusableInTouchMode(true);
		checkInputKeyword.requestFocus();
		checkInputKeyword.findFocus();
		
		// Uses the copied text, not later edits, to decide whether the English recommendation
		// panel is visible.
		if(StringUtils.isEnglish(content)){
			enRecommandLinear.setVisibility(View.GONE);
		} else {
			enRecommandLinear.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shared by insertDialog. Example: editText holds " pain ", logic "NOT", content "fever" gives
	 * "pain NOT fever"; setText also triggers the input's text watcher and a suggestion fetch.
	 */
	private void setEditTextContent(AutoCompleteTextView editText, String content, String logic){
		if (StringUtils.isEmpty(editText.getText().toString().trim())) {
			editText.setText(content);
			editText.setSelection(editText.getText().toString().trim().length());
		} else {
			editText.setText(editText.getText().toString().trim() + " " + logic + " " + content);
			editText.setSelection(editText.getText().toString().trim().length());
		}
	}
	/**
	 * 引导页的自适应适配器
	 */
	class GuidePageAdapter extends PagerAdapter{

		/**
		 * Always four pages, the views added to pageViews in initView.
		 */
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		/**
		 * Removes the view from the pager but keeps it in pageViews, so the same view object, with
		 * its text and listeners, is added again when the page comes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, and restoreState ignores whatever it receives.
		 */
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
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int position, float distance, int distanceReal) {
	}

	/**
	 * Keeps the tab strip and curSelect in sync with swipes and tab taps, then loads the new
	 * page's history.
	 */
	@Override
	public void onPageSelected(int position) {
		setTextViewBg(position);
		curSelect = position;
		
		switch (curSelect) {
		case 1:
			// Loads from the database only when the in-memory list is empty; onResume reloads
			// regardless of what the list holds.
			if (historyList.isEmpty()) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						//加载搜索记录
						ArrayList<HashMap<String, String>> tempList = dbManager.queryClinicalHistoryRecord();
						if (tempList != null && tempList.size() > 0) {
							handler.post(new Runnable() { public void run() { historyList.clear(); historyList.addAll(tempList); historyAdapter.notifyDataSetChanged(); } });
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				}).start();
			}
			break;
		case 2:
			if (themeHistoryList.isEmpty()) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ArrayList<HashMap<String, String>> tempList = dbManager.queryFebmThemeHistoryRecord();
						if (tempList != null && tempList.size() > 0) {
							handler.post(new Runnable() { public void run() { themeHistoryList.clear(); themeHistoryList.addAll(tempList); themeHistoryAdapter.notifyDataSetChanged(); } });
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
				
			}
			break;
		case 3:
			if (textHistoryList.isEmpty()) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ArrayList<HashMap<String, String>> tempList = dbManager.queryFebmTextHistoryRecord();
						if (tempList != null && tempList.size() > 0) {
							handler.post(new Runnable() { public void run() { textHistoryList.clear(); textHistoryList.addAll(tempList); textHistoryAdapter.notifyDataSetChanged(); } });
							handler.sendEmptyMessage(5);
						} else {
							handler.sendEmptyMessage(6);
						}
					}
				}).start();
				
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 加载自动提示数据
	 * 
	 */
	class LoadAutoData extends AsyncTask<String, String, String> {
		/**
		 * Set on the background thread by doInBackground and read in onPostExecute; it stays null
		 * when the fetch was skipped because lock was held, or when it threw.
		 */
		private ArrayList<String> list;

		/**
		 * onPostExecute already runs on the main thread, and runOnUiThread runs the Runnable
		 * immediately when called from there.
		 */
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						// If the fetch was skipped or threw, the previous suggestions stay.
						if (list != null) {
							autoData.clear();
							autoData.addAll(list);
						}
						// A new adapter over the shared autoData is built for each finished task
						// and attached only to the input whose tag doInBackground returned.
						autoAdapter = new AutocomAdapter(FebmActivity.this, autoData);
						if(result.equals("p")){
							inputP.setAdapter(autoAdapter);
							inputP.requestLayout();
						}else if(result.equals("i")){
							inputI.setAdapter(autoAdapter);
							inputI.requestLayout();
						}else if(result.equals("c")){
							inputC.setAdapter(autoAdapter);
							inputC.requestLayout();
						}else if(result.equals("o")){
							inputO.setAdapter(autoAdapter);
							inputO.requestLayout();
						}else if(result.equals("clinical")){
							inputKeyword.setAdapter(autoAdapter);
							inputKeyword.requestLayout();
						}else if(result.equals("theme")){
							themeInputKeyword.setAdapter(autoAdapter);
							themeInputKeyword.requestLayout();
						}else if(result.equals("text")){
							textInputKeyword.setAdapter(autoAdapter);
							textInputKeyword.requestLayout();
						}else if(result.equals("check")){
							checkInputKeyword.setAdapter(autoAdapter);
							checkInputKeyword.requestLayout();
						}
						autoAdapter.notifyDataSetChanged();
						// Clearing lock here lets the next LoadAutoData run its fetch.
						lock = false;// 解锁
					} catch (Exception e) {
						Debugs.debug("LoadAutoData....err....." + e.toString());
					}
				}
			});
		}

		/**
		 * key[0] is the typed text and key[1] the target tag. Example: execute("asp", "p") fetches
		 * suggestions for "asp" and returns "p", so onPostExecute attaches them to inputP.
		 */
		protected String doInBackground(String... key) {

			String newText = key[0].trim();
			try {
				// While another task holds lock this call skips the fetch, and the tag is still
				// returned so the target input gets an adapter over the previous suggestions.
				if (lock == false) {
					lock = true;// 写锁
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("format", "json");
					paramMap.put("q", newText);
					list = Parse.getAutoCompleteList1(FebmActivity.this, ConstVar.AUTO_COMPLETE, paramMap, newText);
				}
			} catch (Exception e) {
				Debugs.debug("AutoCompleteActivity.....LoadAutoData..." + e.toString());
			}

			return key[1].trim();
		}
	}
	
}
