/*
 * Shows a paged list of clinical search results with sort, year and filter controls, plus a detail
 * pane for one chosen record with translation, full-text download, full-text request and collect
 * actions. loadClinicalData builds each request from selectParams and the shared dispSort,
 * limitStr, startYear and endYear fields. It runs the request on a worker thread and posts the
 * rows to resultLvHandler, which hands them to handleLvData and sets the list's load-state tag.
 * The same worker then calls loadData, which writes cluster counts into the filter labels and
 * posts to handler. A row click sets contentId, loadContentData fetches that record, and handler
 * fills the detail views; handler also receives the translate, request and collect results.
 */
package com.jalrebex.metstr.febm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.ClinicalAdapter;
import com.jalrebex.metstr.adapter.HighSearchLimitAdapter;
import com.jalrebex.metstr.adapter.SelectAdapter;
import com.jalrebex.metstr.adapter.SortAdapter;
import com.jalrebex.metstr.adapter.YearLimitAdapter;
import com.jalrebex.metstr.bean.ClusterBean;
import com.jalrebex.metstr.bean.FebmContentBean;
import com.jalrebex.metstr.bean.Limit;
import com.jalrebex.metstr.bean.LimitYear;
import com.jalrebex.metstr.bean.MyMap;
import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.bean.SwitchType;
import com.jalrebex.metstr.bean.TextBean;
import com.jalrebex.metstr.bean.TextList;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.CustomDialog;
import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UIHelper;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstr.fmrs.ShowPdfActivity;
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
import com.jalrebex.metstrhd.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick method serves every view registered with this, telling them apart by view id.
 */
public class ClinicalSearchResultActivity extends Activity implements OnClickListener{
	
	private Context context;
	private LinearLayout backLinear;
	private ListView limitList,listView;
	private DrawerLayout drawerLayout;
	private LinearLayout floatLinear;
	private LinearLayout sortLinear,filterLinear,yearLinear;
	private Button translateBtn,totopBtn,confirmBtn,showTypePop;
	private TextView showTitle,showSortType,showFilterText,showYearLimit,inputKeyword;
	private ImageView yearImage,sortImage,filterImage;
	private PopupWindow fontPop,morePop,yearlimitPop,clinicalPop,selectPop;
	private View moreView,fontView,yearlimitView,clinicalTypeView,selectTypeView;
    private View lv_header,lv_footer;
 	private ProgressBar lv_foot_progress;
	private TextView  lv_foot_more;
	/**
	 * Created by getLvHandler in initListview and used by every page load, so loadClinicalData
	 * must not run before initListview has set it.
	 */
	private Handler resultLvHandler;
	/**
	 * Backing list of ClinicalAdapter; handleLvData clears or extends it in place, so the adapter
	 * keeps the same list object.
	 */
	private List<TextBean> lvData = new ArrayList<TextBean>();
	/**
	 * allSum is the number of rows loaded so far and sets the next page number; headerHeight is
	 * floatLinear's measured height, used for the list's spacer header and as the upward drag
	 * distance that hides the bar.
	 */
	private int allSum = 0,headerHeight = 0;
	/**
	 * Filter groups for the side drawer; each Limit holds MyMap entries with a key, a label and a
	 * selected flag. They are refilled from cached JSON on the first load, and loadData then
	 * appends counts to the labels.
	 */
	private ArrayList<Limit> limitData;
	private HighSearchLimitAdapter limitAdapter;
	/**
	 * Year presets from cached JSON, shared with yearLimitAdapter; the preset click marks exactly
	 * one entry and a custom range clears them all.
	 */
	private ArrayList<LimitYear> yearList;
	private ClinicalAdapter clinicalAdapter;
	private YearLimitAdapter yearLimitAdapter;
	private SharedPreferences pre;
	private DBManager dbManager;
	
	int touchSlop = 10;
	/**
	 * Search options read by loadClinicalData's worker each time it builds a request: limitStr
	 * goes out as Filter (comma-joined keys), dispSort as DispSort ("1" to "3" by sort choice),
	 * startYear and endYear as post_byear and post_eyear. Empty strings are sent as they are when
	 * nothing is chosen.
	 */
	private String limitStr = "",dispSort = "1",startYear = "",endYear= "";
	/**
	 * intentFlag picks the base parameters in selectParams and becomes "clinical_cluster" after a
	 * cluster pick; title only fills the header text.
	 */
	private String intentFlag,title;
	/**
	 * Search number from the last result list; it stays "0" until the server returns a non-empty
	 * value other than "0", and loadData, ClusterActivity and cluster searches reuse it.
	 */
	private String lastSearchNum = "0";
	/**
	 * One dialog shared by every loader here, created by whichever method needs it first, so its
	 * message is the text passed on that first call; handler and resultLvHandler dismiss it.
	 */
	private Dialog loadingDialog;
    private String keywordStr;
    private SimpleDateFormat sdf;

	private StateLayout stateLayout;
	private ScrollView scrollView;
	private TextView showAbstractTitle,showAuthor,showAnswerDot,showAbstractContent,showCollect,showRequest;
	private Button contentTranslateBtn,contentTotopBtn,showAuthorBtn,downloadPdfBtn,freeBtn;
	/**
	 * Id of the record chosen in the list; the content, translate, request, collect and PDF paths
	 * all use it.
	 */
	private String contentId;
	private LinearLayout norecordLinear,requestLinear,collectLinear,dotLinear;
	private ImageView collectImage,requestImage;
	/**
	 * Written by loadContentData's worker thread; the detail buttons and message 6 read it once a
	 * record has loaded.
	 */
	private FebmContentBean contentBean;
	/**
	 * Translations keyed "title", "content" and "dot", set by loadTranslate before it posts
	 * message 5.
	 */
	private HashMap<String, String> cnMap;
	/**
	 * isCn is true while the Chinese text is on screen; isTranslated is true once cnMap holds the
	 * translation for the current record. A row click resets both.
	 */
	private boolean isCn = false,isTranslated = false;
	/**
	 * Set by checkPdf and DownloadPdf: the PDF folder on external storage, the finished file and
	 * the partial download file.
	 */
	private String savePath = "",pdfFilePath="",tmpFilePath = "";
	/**
	 * Text size for the key points and abstract, read from the "textSize" preference with 18 as
	 * the fallback.
	 */
	private int textDefaultSize = 18;
	/**
	 * The running hide and show animations of floatLinear, kept so each can cancel the other.
	 */
	AnimatorSet hideAnimatorSet,backAnimatorSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clinicalresult);
		
		MyApplication.getInstance().addActivity(this);
		
		intentFlag = getIntent().getStringExtra("intent");
		keywordStr =getIntent().getStringExtra("keyword");
		title = getIntent().getStringExtra("title");
		context = this;
		pre = getSharedPreferences("config", MODE_PRIVATE);
		textDefaultSize = pre.getInt("textSize", 18);
		dbManager = new DBManager(this);
		// Minute-precision timestamp format used when onClick records a PDF download.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		// The popups are built first because the first load refills yearList and its adapter,
		// which initYearLimitPopWindow creates; initView must precede initListview, which measures
		// floatLinear and hands stateLayout to the page handler.
		initYearLimitPopWindow();
		initClinicalPopWindow();
		initSelectPop();
		initView();
		initListview();
		// Only this first load passes isLoadLocalData as true, which fills the filter groups and
		// year presets; it shows no dialog and sets the state layout to type 2 instead. Without a
		// network no request is made and the layout is set to type 1.
		if(NetworkUtils.isNetworkConnected(context)){
			if(lvData.isEmpty()){
		        stateLayout.setStateType(2);
		    	loadClinicalData(false, true,1,resultLvHandler,UIHelper.ACTION_INIT,selectParams(intentFlag));
			}
		}else{
			stateLayout.setStateType(1);
		}
	}
	
	
	/**
	 * Binds the views of both the result list and the detail pane and routes their clicks to
	 * onClick; it also creates limitData and its adapter, which the first load refills.
	 */
	private void initView() {
		backLinear = (LinearLayout)findViewById(R.id.backLinear);
		showTitle = (TextView)findViewById(R.id.showTitle);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        floatLinear = (LinearLayout)findViewById(R.id.floatLinear);
        showTypePop = (Button)findViewById(R.id.showTypePop);

		inputKeyword = (TextView)findViewById(R.id.inputKeyword);

		sortLinear = (LinearLayout)findViewById(R.id.sortLinear);
		showSortType = (TextView)findViewById(R.id.showSortType);
		sortImage = (ImageView)findViewById(R.id.sortImage);
		yearLinear = (LinearLayout)findViewById(R.id.yearLinear);
		yearImage = (ImageView)findViewById(R.id.yearImage);
		showYearLimit = (TextView)findViewById(R.id.showYearLimit);
		filterLinear = (LinearLayout)findViewById(R.id.filterLinear);
		showFilterText = (TextView)findViewById(R.id.showFilterText);
		filterImage = (ImageView)findViewById(R.id.filterImage);
		
		listView = (ListView)findViewById(R.id.listview);
		translateBtn = (Button)findViewById(R.id.translateBtn);
		totopBtn = (Button)findViewById(R.id.totopBtn);
	    stateLayout = (StateLayout) findViewById(R.id.state_layout);


		confirmBtn = (Button)findViewById(R.id.confirmBtn);
		limitList = (ListView)findViewById(R.id.limitList);
		limitData = new ArrayList<Limit>();
		limitAdapter = new HighSearchLimitAdapter(this,limitData);
		limitList.setAdapter(limitAdapter);
		
        // The keyword box keeps its layout text when no keyword came with the intent.
        if(!StringUtils.isEmpty(keywordStr)){
        	inputKeyword.setText(keywordStr);
        }

		showTitle.setText(title);
		sortLinear.setOnClickListener(this);
		yearLinear.setOnClickListener(this);
		filterLinear.setOnClickListener(this);
		backLinear.setOnClickListener(this);
		showTypePop.setOnClickListener(this);
		translateBtn.setOnClickListener(this);
		totopBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		inputKeyword.setOnClickListener(this);
		
		// Recolors the filter button while pressed; on release it toggles the right drawer.
		// Returning false leaves the view's normal touch handling in place.
		filterLinear.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					filterImage.setImageResource(R.drawable.filter_orange_ico);
					showFilterText.setTextColor(getResources().getColor(R.color.orange));
					break;
				case MotionEvent.ACTION_UP:
					filterImage.setImageResource(R.drawable.filter_ico);
					showFilterText.setTextColor(getResources().getColor(R.color.content_black));
					if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
						drawerLayout.closeDrawer(Gravity.RIGHT);
					}else{
						drawerLayout.openDrawer(Gravity.RIGHT);
						// Opening the drawer clears every selection, so confirmBtn only sees
						// choices made during this opening.
						for(int i = 0;i < limitData.size();i++){
							for(int j = 0,len = limitData.get(i).getList().size();j<len;j++){
								if(limitData.get(i).getList().get(j).isSelected()){
								limitData.get(i).getList().get(j).setSelected(false);
								}
							}
						}
						limitAdapter.notifyDataSetChanged();
					}
					break;
				}
				return false;
			}
		});
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		showAbstractTitle = (TextView)findViewById(R.id.showAbstractTitle);	   	    	
    	showAuthorBtn = (Button)findViewById(R.id.showAuthorBtn);
    	showAuthor = (TextView)findViewById(R.id.showAuthor);
		downloadPdfBtn = (Button)findViewById(R.id.downloadPdfBtn);
		freeBtn = (Button)findViewById(R.id.freeBtn);
		
		dotLinear = (LinearLayout)findViewById(R.id.dotLinear);
    	showAnswerDot = (TextView)findViewById(R.id.showAnswerDot);
    	showAbstractContent = (TextView)findViewById(R.id.showAbstractContent);
    	
    	requestLinear = (LinearLayout)findViewById(R.id.requestLinear);
    	requestImage = (ImageView)findViewById(R.id.requestImage);
    	showRequest = (TextView)findViewById(R.id.showRequest);
       	collectLinear = (LinearLayout)findViewById(R.id.collectLinear);
       	collectImage = (ImageView)findViewById(R.id.collectImage);
    	showCollect = (TextView)findViewById(R.id.showCollect);
    	
    	contentTranslateBtn = (Button)findViewById(R.id.contentTranslateBtn);
    	contentTotopBtn = (Button)findViewById(R.id.contentTotopBtn);
	    stateLayout = (StateLayout) findViewById(R.id.state_layout);
	    norecordLinear = (LinearLayout)findViewById(R.id.norecordLinear);
	    
		showAnswerDot.setTextSize(textDefaultSize);
	    showAbstractContent.setTextSize(textDefaultSize);
	    
	    // A long press copies the loaded record's full-text URL to the clipboard and returns true,
	    // which consumes the event so no click follows.
	    downloadPdfBtn.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(contentBean.getAbstarctUrl());
                Toast.makeText(ClinicalSearchResultActivity.this, "全文链接已复制至剪切板", Toast.LENGTH_SHORT).show();
				return true;
			}
	    	
	    });
	    
		// The label depends on whether a finished PDF for contentId already sits in the download
		// folder.
		if(checkPdf(contentId)){
			downloadPdfBtn.setText("阅读全文");
		}else{
			downloadPdfBtn.setText("免费全文链接");
		}
	    
	    // Swaps the icon and text color between press and release; returning false lets the click
	    // reach onClick, which starts the request.
	    requestLinear.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				 switch(event.getAction()){
				    case MotionEvent.ACTION_DOWN:
						requestImage.setBackgroundResource(R.drawable.request_abstract_normal);
						showRequest.setTextColor(getResources().getColor(R.color.light_black));
				    	break;
				    case MotionEvent.ACTION_UP:
						requestImage.setBackgroundResource(R.drawable.request_abstract_press);
						showRequest.setTextColor(getResources().getColor(R.color.text_blue));
				    	break;
				 }
				return false;
			}
	    	
	    });
	    
	    // Same press feedback for the collect action; the click itself reaches collectAbstract
	    // through onClick.
	    collectLinear.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				 switch(event.getAction()){
				    case MotionEvent.ACTION_DOWN:
						collectImage.setBackgroundResource(R.drawable.collect_normal);
						showCollect.setTextColor(getResources().getColor(R.color.light_black));
				    	break;
				    case MotionEvent.ACTION_UP:
						collectImage.setBackgroundResource(R.drawable.collect_press);
						showCollect.setTextColor(getResources().getColor(R.color.orange));
				    	break;
				 }
				return false;
			}
	    	
	    });
	    
	    backLinear.setOnClickListener(this);
	    showAuthorBtn.setOnClickListener(this);
	    downloadPdfBtn.setOnClickListener(this);
	    freeBtn.setOnClickListener(this);
       	requestLinear.setOnClickListener(this);
       	collectLinear.setOnClickListener(this);
	    contentTranslateBtn.setOnClickListener(this);
	    contentTotopBtn.setOnClickListener(this);
	}

	/**
	 * Builds the focusable dropdown that showTypePop toggles, listing the two entries in data.
	 */
	private void initSelectPop() {
		selectTypeView = this.getLayoutInflater().inflate(R.layout.slelect_type_pop, null);
    	ListView contentLv = (ListView)selectTypeView.findViewById(R.id.selectLv);
    	String[] data = {"聚类关联", "统计"};
    	SelectAdapter selectAdapter = new SelectAdapter(this,data);
    	contentLv.setAdapter(selectAdapter);
    	// Position 0 opens ClusterActivity for a result, which onActivityResult handles; position
    	// 1 opens the statistics.
    	selectPop = new PopupWindow(selectTypeView, Tool.dp2px(this, 150),LayoutParams.WRAP_CONTENT,true);
    	selectPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_pop_bg));
    	selectPop.setOutsideTouchable(false);
    	selectPop.setTouchable(true);
    	contentLv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				if(position == 0){
					Intent intent = new Intent(ClinicalSearchResultActivity.this,ClusterActivity.class);
					// The current search number, keyword and flag go along so the cluster screen
					// works on this same search.
					intent.putExtra("searchNo", lastSearchNum);
					intent.putExtra("keyword", keywordStr);
					intent.putExtra("lastIntentFlag", intentFlag);
					startActivityForResult(intent, 0);
				}else if(position == 1){
					Intent intent = new Intent(ClinicalSearchResultActivity.this,StatisticsActivity.class);
					intent.putExtra("keyword", keywordStr);	
					startActivity(intent);
				}
				
				// The popup closes after either choice.
				if(selectPop.isShowing()){
					selectPop.dismiss();
				}
		
			}
    		
    	});
	}
	
	
    /**
     * Builds the year popup, which offers the presets in yearList and a custom start and end year;
     * both paths set startYear and endYear and reload page 1 with the loading dialog.
     */
    private void initYearLimitPopWindow() {
    	yearlimitView = this.getLayoutInflater().inflate(R.layout.year_limit_pop, null);
    	ListView contentLv = (ListView)yearlimitView.findViewById(R.id.contentLv);
    	final EditText startYearEdit = (EditText)yearlimitView.findViewById(R.id.startYear);
    	final EditText endYearEdit = (EditText)yearlimitView.findViewById(R.id.endYear);
    	Button confirmBtn = (Button)yearlimitView.findViewById(R.id.confirmBtn);
    	yearList = new ArrayList<LimitYear>();
    	yearLimitAdapter = new YearLimitAdapter(this,yearList);
    	contentLv.setAdapter(yearLimitAdapter);
    	yearlimitPop = new PopupWindow(yearlimitView, Tool.dp2px(this, 320),LayoutParams.WRAP_CONTENT);
    	yearlimitPop.setOutsideTouchable(true);
    	yearlimitPop.setTouchable(true);
    	yearlimitPop.setFocusable(true);;
    	// Lets the soft keyboard open for the two year fields inside the popup.
    	yearlimitPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    	yearlimitPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_down_bg));
    	confirmBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
                String startYearStr = startYearEdit.getText().toString().trim();
                String endYearStr = endYearEdit.getText().toString().trim();
                // Both years are required and compared as integers: 2010 to 2015 or 2015 to 2015
                // is accepted, while 2015 to 2010 is refused with a toast and nothing reloads.
                if(!StringUtils.isEmpty(startYearStr) && !StringUtils.isEmpty(endYearStr)){
                	int start = Integer.parseInt(startYearStr);
                	int end = Integer.parseInt(endYearStr);
                	if(start <= end){
                	yearlimitPop.dismiss();
                	// The fields are set before loadClinicalData so its worker sends the new
                	// range; the custom label and cleared preset flags follow.
                	startYear = startYearStr;
                	endYear = endYearStr;
        	    	loadClinicalData(true, false, 1, resultLvHandler,UIHelper.ACTION_INIT,selectParams(intentFlag));
        	    	showYearLimit.setText("自定义");
        	    	for(int i = 0;i<yearList.size();i++){
    	    			yearList.get(i).setSelected(false);
    	    		}
        	    	yearLimitAdapter.notifyDataSetChanged();
                	}else{
                		Toast.makeText(ClinicalSearchResultActivity.this, "起始时间应小于截止时间", Toast.LENGTH_SHORT).show();
                	}
                }else{
                	Toast.makeText(ClinicalSearchResultActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
                }
				
			}
    		
    	});
    	// On close the year button turns black again only if its label still reads the default
    	// text compared here; a preset name or the custom label keeps it orange.
    	yearlimitPop.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() {
				if(showYearLimit.getText().toString().equals("年代限定")){
					yearImage.setImageResource(R.drawable.black_triangle_down);
					showYearLimit.setTextColor(getResources().getColor(R.color.content_black));
				}else{
					yearImage.setImageResource(R.drawable.orange_triangle_down);
					showYearLimit.setTextColor(getResources().getColor(R.color.orange));
				}
			}
    		
    	});
    	contentLv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Marks only the clicked preset, shows its name and copies its start and end year
				// into the search fields.
				for(int i = 0;i<yearList.size();i++){
					if(i == position){
					yearList.get(i).setSelected(true);
				    showYearLimit.setText(yearList.get(i).getName());
				    startYear = yearList.get(i).getStartYear();
				    endYear = yearList.get(i).getEndYear();
					}else{
					yearList.get(i).setSelected(false);
					}
					
				}
				yearLimitAdapter.notifyDataSetChanged();
				yearlimitPop.dismiss();
	    		loadClinicalData(true, false, 1, resultLvHandler,UIHelper.ACTION_INIT,selectParams(intentFlag));
			}
    		
    	});
	}

	/**
	 * Builds the sort popup with three choices whose positions 0, 1 and 2 map to dispSort "1", "2"
	 * and "3"; a pick reloads page 1 with the loading dialog.
	 */
	private void initClinicalPopWindow() {
    	clinicalTypeView = this.getLayoutInflater().inflate(R.layout.sort_pop, null);
    	ListView contentLv = (ListView)clinicalTypeView.findViewById(R.id.contentLv);
    	// The selection flags live in this array, which the adapter shows, so the checked choice
    	// stays across openings.
    	final SwitchType[] data = {new SwitchType(false,"证据级别"),new SwitchType(false,"相关度"),new SwitchType(false,"出版日期")};
    	final SortAdapter sortAdapter = new SortAdapter(this,data);
    	contentLv.setAdapter(sortAdapter);
    	clinicalPop = new PopupWindow(clinicalTypeView, Tool.dp2px(this, 320),LayoutParams.WRAP_CONTENT);
    	clinicalPop.setOutsideTouchable(true);
    	clinicalPop.setTouchable(true);
    	clinicalPop.setFocusable(true);
    	clinicalPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_down_bg));
    	// Same recoloring rule as the year popup: black only while the label still reads the
    	// default text compared here.
    	clinicalPop.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() {
				if(showSortType.getText().toString().equals("默认排序")){
					sortImage.setImageResource(R.drawable.black_triangle_down);
					showSortType.setTextColor(getResources().getColor(R.color.content_black));
				}else{
					sortImage.setImageResource(R.drawable.orange_triangle_down);
					showSortType.setTextColor(getResources().getColor(R.color.orange));
				}
			}
    		
    	});
    	contentLv.setOnItemClickListener(new OnItemClickListener(){

			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Marks only the picked choice and sets dispSort; picking the third entry, for
				// example, sets "3".
				for(int i = 0;i<data.length;i++){
					if(i == position){
					data[i].setSelected(true);
					showSortType.setText(data[position].getDescription());
					showSortType.setTextColor(R.color.orange);
					sortImage.setImageResource(R.drawable.orange_triangle_down);
					switch(position){
					case 0:
						dispSort = "1";
						break;
					case 1:
						dispSort = "2";
						break;
					case 2:
						dispSort = "3";
						break;
					}
					}else{
						data[i].setSelected(false);
					}
				}
				sortAdapter.notifyDataSetChanged();
				clinicalPop.dismiss();
	    		loadClinicalData(true, false, 1, resultLvHandler,UIHelper.ACTION_INIT,selectParams(intentFlag));
			}
    		
    	});
	}
    /**
     * Sets up the result list: a spacer header as tall as the floating bar, a footer for load
     * state, the page handler, row clicks that open the detail, scroll paging and drag-driven
     * hiding of the bar.
     */
    private void initListview() {
    	listView = (ListView)findViewById(R.id.listview);
    	clinicalAdapter = new ClinicalAdapter(this,lvData);
		lv_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		lv_foot_progress = (ProgressBar) lv_footer.findViewById(R.id.listview_foot_progress); 
        // The bar has not been laid out during onCreate, so it is measured with unspecified specs
        // to get its natural height for the spacer.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        floatLinear.measure(w, h);  
        headerHeight = floatLinear.getMeasuredHeight();
    	lv_header = new View(this);
    	lv_header.setLayoutParams(new AbsListView.LayoutParams(
    			LayoutParams.MATCH_PARENT,headerHeight));
        lv_header.setBackgroundColor(getResources().getColor(R.color.bg_color));
    	// Header and footer are added before setAdapter; every list position seen by the listeners
    	// is then one higher than the lvData index.
    	listView.addHeaderView(lv_header);
    	listView.addFooterView(lv_footer);
    	listView.setAdapter(clinicalAdapter);  
    	resultLvHandler = getLvHandler(listView, clinicalAdapter, lv_foot_more,lv_foot_progress,UIHelper.PAGE_SIZE,stateLayout);

    	listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,long arg3) {
				// The footer is skipped and the header offset removed: list position 1 is lvData
				// index 0, and a tap on the header at position 0 is clamped to index 0 as well.
				if(view != lv_footer){
				int position = pos- 1;
				if(position<0) position = 0;
				// A new record starts untranslated, so the next translate click fetches fresh
				// text.
				isCn = false;isTranslated = false;
				contentId = lvData.get(position).getId();
		   		loadContentData(1);
				}
			}
    	});
		listView.setOnScrollListener(new OnScrollListener() {
			int lastPosition = 0;
			int state = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging runs only when rows exist, the footer is the last visible item and the
				// tag reads LISTVIEW_DATA_MORE; if getPositionForView throws, the list counts as
				// not at its end.
				if(!lvData.isEmpty()){
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(lv_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				int lvDataState = StringUtils.toInt(listView.getTag());
				if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
					// Setting LISTVIEW_DATA_LOADING first blocks repeat requests until
					// resultLvHandler sets the tag again.
					listView.setTag(UIHelper.LISTVIEW_DATA_LOADING);
					lv_foot_more.setText(R.string.load_ing);
			        lv_foot_progress.setVisibility(View.VISIBLE);
					// Next page number from the rows loaded: with a page size of 20 and 40 rows
					// loaded, page 3 is requested.
					int pageIndex = (allSum / UIHelper.PAGE_SIZE)+1;
					loadClinicalData(false, false, pageIndex, resultLvHandler, UIHelper.ACTION_SCROLL,selectParams(intentFlag));
				}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
	           // Whenever the first row is at the top the bar slides back.
	           if(firstVisibleItem == 0){
	            	animateBack();
	           }
	           if(firstVisibleItem >0 && firstVisibleItem > lastPosition && state ==2){
	        	   animateHide();
	           }
			lastPosition = firstVisibleItem;
			}
			
		});
		// Hides the floating header on upward drags and brings it back on downward ones
		listView.setOnTouchListener(new OnTouchListener(){
			// Y positions and direction of the current drag, kept between the events of one
			// gesture.
			float lastY = 0,currentY = 0;
			int lastDirection = 0,currentDirection = 0;
			
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lastY = event.getY();
					currentY = event.getY();
					currentDirection = 0;
					break;
			    case MotionEvent.ACTION_MOVE:
			    	// Acts only once the list has scrolled past its first row. An upward move must
			    	// exceed headerHeight before the bar hides, e.g. with headerHeight 120 a move
			    	// from y 600 to 470 hides it, while any downward move brings it back; lastY
			    	// only advances when a move is acted on.
			    	if(listView.getFirstVisiblePosition() > 0){
			    	float tmpCurrentY = event.getY();
			    	if(tmpCurrentY - lastY < 0 && Math.abs(tmpCurrentY - lastY) > headerHeight ){
			    		currentY = tmpCurrentY;
			    		currentDirection = (int) (currentY - lastY);
			    		if(lastDirection != currentDirection ){
			    			if (currentDirection < 0) {
			    				animateHide();
							}else{
								animateBack();
							}
			    		}
			    		lastY = currentY;
			    	}
			    	if(tmpCurrentY - lastY > 0 && Math.abs(tmpCurrentY - lastY) > 0 ){
			    		currentY = tmpCurrentY;
			    		currentDirection = (int) (currentY - lastY);
			    		if(lastDirection != currentDirection  && currentDirection > 0){
			    			animateBack();
			    		}
			    		lastY = currentY;
			    	}
			    	}
			    	break;
			    case MotionEvent.ACTION_UP:
			    case MotionEvent.ACTION_CANCEL:currentDirection = 0;break;
				}
				// Returns false so the ListView still scrolls and handles clicks from the same
				// events.
				return false;
			}
		 });
    }
    
	/**
	 * Makes the handler that applies a page result on the UI thread: msg.what is the row count or
	 * -1 on failure, arg1 the action and arg2 the total hits.
	 */
	private Handler getLvHandler(final ListView lv,final BaseAdapter adapter,final TextView more,final ProgressBar progress,final int pageSize,final StateLayout stateLayout) {
		return new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what >= 0){
					handleLvData(msg);
					// A short page means the end: with a page size of 20, 13 rows set
					// LISTVIEW_DATA_FULL, and exactly 20 set LISTVIEW_DATA_MORE so scrolling asks
					// for more.
					if (msg.what < pageSize) {
						lv.setTag(UIHelper.LISTVIEW_DATA_FULL);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_full);
					} else if (msg.what == pageSize) {
						lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
						adapter.notifyDataSetChanged();
						more.setText(R.string.load_more);
					}
				}else if(msg.what == -1){
					// A failure keeps the tag at MORE, so reaching the footer again retries the
					// same page.
					lv.setTag(UIHelper.LISTVIEW_DATA_MORE);
					more.setText(R.string.load_error);
				}
				// Every result sets the state layout to type 4 and dismisses the dialog; an empty
				// adapter then switches to the empty tag and type 3.
				stateLayout.setStateType(4);
			    if(loadingDialog!=null&&loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				if (adapter.getCount() == 0) {
					lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
					more.setText(R.string.load_empty);
					stateLayout.setStateType(3);	
				}
				progress.setVisibility(View.GONE);
				if(msg.arg1 == UIHelper.ACTION_REFRESH)lv.setSelection(0);
			}
		};
	}

	/**
	 * INIT and REFRESH replace the rows and reset allSum to this page's count; SCROLL appends and
	 * adds, so two pages of 20 give allSum 40. On INIT a positive total in arg2 is shown in a
	 * toast.
	 */
	private void handleLvData(Message msg) {
		switch (msg.arg1) {
		case UIHelper.ACTION_INIT:
		case UIHelper.ACTION_REFRESH:
			ArrayList<TextBean> tempNewslist = (ArrayList<TextBean>) msg.obj;
			allSum = msg.what;
			lvData.clear();
			lvData.addAll(tempNewslist);
			if (msg.arg1 == UIHelper.ACTION_INIT&&msg.arg2 > 0){
				NewToast.makeText(this, getString(R.string.new_toast_message, msg.arg2), false).show();
			}
			break;
		case UIHelper.ACTION_SCROLL:
			tempNewslist = (ArrayList<TextBean>) msg.obj;
			allSum += msg.what;
			lvData.addAll(tempNewslist);
			break;
		}	
	}
	
    /**
     * "clinical_result" builds the base query from keywordStr; any other flag uses the map held by
     * IntentData, which onActivityResult fills for cluster searches.
     */
    private HashMap<String,String> selectParams(String flag){
    	HashMap<String,String> map;
    	if(flag.equals("clinical_result")){
    		map = new HashMap<String,String>();
	        map.put("GoName", "top_clinical");
	        map.put("post_words", keywordStr);
	        map.put("Category", "T");
	        map.put("Scope", "1");
    	}else{
    		map = IntentData.getInstance().getParamMap();
    	}
    	return map;
    }
    
	/**
	 * isShowDialog shows the shared loading dialog, isLoadLocalData refills filters and year
	 * presets first, pageIndex and action choose the page and how handleLvData merges it, and map
	 * holds the base query.
	 */
	private void loadClinicalData(final boolean isShowDialog,final boolean isLoadLocalData,final int pageIndex,final Handler handler,final int action,final HashMap<String,String> map) {
    	if(isShowDialog){
    		if (loadingDialog == null) {
    			loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
			}
			loadingDialog.show();
    	}
		// Filter groups and year presets are refilled only on the first load, on the UI thread with
		// their adapters and before the request, so the cluster counts below find them.
		if(isLoadLocalData){
			limitData.clear();
			limitData.addAll(parseLimitList());
			yearList.clear();
			yearList.addAll(parseYearList());
			limitAdapter.notifyDataSetChanged();
			yearLimitAdapter.notifyDataSetChanged();
		}
    	new Thread() {
    		public void run() {
    				Message msg = new Message();
    				try {
    					TextList list;
    					// Copying into a fresh map keeps the paging and option keys out of the
    					// caller's map, which may be the one IntentData holds.
    					HashMap<String, String> paramMap = new HashMap<String, String>(); 		
    					for(Map.Entry<String, String> entry : map.entrySet()){
    						paramMap.put(entry.getKey(), entry.getValue());
    					}
    					paramMap.put("DispSort",dispSort);
    					paramMap.put("Filter",limitStr);
    					paramMap.put("post_byear", startYear);
    					paramMap.put("post_eyear", endYear);
    					paramMap.put("PageNo", pageIndex+"");
    					paramMap.put("PageSize",String.valueOf(UIHelper.PAGE_SIZE));
    					
    					list = Parse.parseClinicalList(context,ConstVar.FEBM_CLINICAL,paramMap);
    					// An empty or "0" search number leaves the last good one in place.
    					if(!StringUtils.isEmpty(list.getSearchNo()) && !list.getSearchNo().equals("0")){
    						lastSearchNum = list.getSearchNo();
    					}
    					// resultLvHandler compares this row count with the page size; on failure
    					// -1 and the exception are sent instead.
    					msg.what = list.getTextList().size();
    					msg.obj = list.getTextList();
    					msg.arg2 = list.getTotalNum();
    					} catch (Exception e) {
    					Debugs.debug("ClinicalSearchResultActivity......loadClinicalData....."+e.toString());
    					msg.what = -1;
    					msg.obj = e;
    					}
    					msg.arg1 = action;
    					handler.sendMessage(msg);
    					// Runs on this worker after the page is posted, so the cluster counts use
    					// the search number just stored; it runs after every page, scroll pages
    					// included.
    					loadData(1);
    				}
    	}.start();
    }
	
    @SuppressLint("NewApi")
	private void animateBack() {
		if (hideAnimatorSet != null&&hideAnimatorSet.isRunning()) {
			hideAnimatorSet.cancel();
		}

		if (backAnimatorSet == null || !backAnimatorSet.isRunning()) {
			backAnimatorSet = new AnimatorSet();
			ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(floatLinear,
					"translationY", floatLinear.getTranslationY(), 0);
			ArrayList<Animator> animators = new ArrayList<Animator>();
			animators.add(headerAnimator);
			backAnimatorSet.setDuration(400);
			backAnimatorSet.playTogether(animators);
			backAnimatorSet.start();
		}
	}
	
    @SuppressLint("NewApi")
	private void animateHide() {
		if (backAnimatorSet != null && backAnimatorSet.isRunning()) {
			backAnimatorSet.cancel();
		}

		if (hideAnimatorSet == null || !hideAnimatorSet.isRunning()) {
			hideAnimatorSet = new AnimatorSet();
			ObjectAnimator headerAnimator = ObjectAnimator.ofFloat(floatLinear,
					"translationY", floatLinear.getTranslationY(),
					-floatLinear.getHeight());
			ArrayList<Animator> animators = new ArrayList<Animator>();
			animators.add(headerAnimator);
			hideAnimatorSet.setDuration(400);
			hideAnimatorSet.playTogether(animators);
            hideAnimatorSet.start();
		}
	}
	
    /**
     * Fetches up to 100 cluster counts for lastSearchNum and writes them into the filter labels.
     * It only posts handler message 1 and never touches views, so it can run off the UI thread.
     * Errors are logged and the labels stay as they were.
     */
    private void loadData(int pageIndex){
        try{
    		HashMap<String, String> paramMap = new HashMap<String, String>();	
    		paramMap.put("GoName","Class");
    		paramMap.put("SearchNo",lastSearchNum);
            paramMap.put("PageNo", pageIndex+"");
            paramMap.put("iCount", "100");
    		paramMap.put("Class", "10");
    		ArrayList<ClusterBean> list = Parse.parseFilterClusterList(ClinicalSearchResultActivity.this, ConstVar.FEBM_CLUSTER, paramMap);
            // Each returned cluster is matched to filter entries by key, ignoring case, and an
            // earlier count is cut at the first "(" before the new one is added: "Label(5)" with a
            // count of 3 becomes "Label(3)".
            for(int i = 0;i<list.size();i++){
            	for(int j = 0;j<limitData.size();j++){
            		 for(int k =0;k<limitData.get(j).getList().size();k++){
            			 if(limitData.get(j).getList().get(k).getKey().equalsIgnoreCase(list.get(i).getKey())){
            		        String value = limitData.get(j).getList().get(k).getValue();
            				if(value.contains("(")){
            					value = value.substring(0, value.indexOf("("));
            				}
            				limitData.get(j).getList().get(k).setValue(value + "(" +list.get(i).getNum() + ")");
            			 }  
            		 }
            	}
            }
            // Entries that got no count show "(0)", so after the first run every label ends with a
            // count.
            for(int j = 0;j<limitData.size();j++){
            	for(int k = 0;k<limitData.get(j).getList().size();k++){
					String value = limitData.get(j).getList().get(k).getValue();
					if(!value.contains("(")){
	    				limitData.get(j).getList().get(k).setValue(value + "(0)");
						}
            	}
            }

            // Message 1 only refreshes the two filter adapters on the UI thread.
            handler.sendEmptyMessage(1);
    	}catch(Exception e){
    		Debugs.debug("ClinicalSearchReusltActivity....err..."+e.toString());
    	}
    }
    
    /**
     * Rebuilds filter groups from the cached "febm_main_filter" JSON array, which is flat: an
     * element with key "Class" opens a group named by its Name, and the elements after it become
     * that group's entries. For [Class A, x, y, Class B, z] the result is A with x and y, then B
     * with z; elements before the first Class are dropped.
     */
    private ArrayList<Limit> parseLimitList(){
    	ArrayList<Limit> limitList = new ArrayList<Limit>();
    	Limit limit = null;
    	try{
    		String jsonStr = (String) Tool.readObject(ClinicalSearchResultActivity.this, "febm_main_filter");
    		JSONArray resultArray = new JSONArray(jsonStr);
    		for(int k =0;k<resultArray.length();k++){
    			JSONObject jsonObject = (JSONObject) resultArray.get(k);
    			String key = jsonObject.getString("key");
    			String value = jsonObject.getString("Name");
    			if(key.equalsIgnoreCase("Class")){
    				// The previous group is stored when the next one opens; the final group is
    				// stored at the last element.
    				if(limit != null){
    					limitList.add(limit);
    				}
    				limit = new Limit();
    				limit.setType(value);
    			}else{
    				MyMap myMap = new MyMap();
    				myMap.setKey(key);
    				myMap.setValue(value);
    				if(limit != null)limit.getList().add(myMap);
    			}
    			if(k == resultArray.length()-1){
    				limitList.add(limit);
    			 }
    		 }
    	}catch(Exception e){
    		// A read or parse error is logged and the groups built so far are returned.
    		Debugs.debug("HighSearchActivity.....parseLimitList....."+e.toString());
    	}
    	return limitList;

    }
    /**
     * Reads year presets from the cached "febm_year" array. Elements whose byear is missing or
     * null are skipped, the others must also have eyear and Name, and a parse error returns the
     * presets read so far.
     */
    private ArrayList<LimitYear> parseYearList(){
    	ArrayList<LimitYear> yearList = new ArrayList<LimitYear>();
       	try{
    		String jsonStr = (String) Tool.readObject(ClinicalSearchResultActivity.this, "febm_year");
    		JSONArray resultArray = new JSONArray(jsonStr);
    		for(int k =0;k<resultArray.length();k++){
    			JSONObject jsonObject = (JSONObject) resultArray.get(k);
    			if(!jsonObject.isNull("byear")){
    				LimitYear limitYear = new LimitYear();
    				String startYear = jsonObject.getString("byear");
    				String endYear = jsonObject.getString("eyear");
    				String name = jsonObject.getString("Name");
    				limitYear.setStartYear(startYear);
    				limitYear.setEndYear(endYear);
    				limitYear.setName(name);
    				yearList.add(limitYear);
    			}
    		}
    	}catch (Exception e){
       		Debugs.debug("ClinicalSearchResultActivity......parseYearList....."+e.toString());
    	}
    	return yearList;
    }
    
	/**
	 * Fetches the chosen record on a worker thread; message 2 carries the bean, and message 3
	 * covers a null result or an error. Offline, only a toast appears and nothing loads.
	 */
	private void loadContentData(final int action) {
		if(!NetworkUtils.isNetworkConnected(ClinicalSearchResultActivity.this)){
			Toast.makeText(ClinicalSearchResultActivity.this, "网络连接断开，请检查网络后重试！",Toast.LENGTH_SHORT).show();
		}else{
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在提交...");
			}
			loadingDialog.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {

						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName","get_content");
						paramMap.put("vid", contentId);
						
						// contentBean is set here, before message 2 is posted, so the detail
						// buttons act on the record the views show.
						contentBean = Parse.getFebmContent(ClinicalSearchResultActivity.this, ConstVar.FEBM_CLINICAL, paramMap);
						if(contentBean == null){
							msg.what = 3;
						}else{
							msg.what = 2;
							msg.obj = contentBean;
						}
					} catch (Exception e) {
						msg.what = 3;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	/**
	 * Main-thread handler shared by the cluster counts (1), record detail (2), errors (3), server
	 * messages (4) and the Chinese (5) and English (6) views. Whatever the case, the shared
	 * loading dialog is dismissed at the end.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				limitAdapter.notifyDataSetChanged();
				yearLimitAdapter.notifyDataSetChanged();
			break;
		case 2:
		if (msg.obj != null) {
			FebmContentBean text = (FebmContentBean) msg.obj;
			showAbstractTitle.setText(text.getTitleEn());
			showAuthor.setText(text.getAuthor()+";\n" + text.getYear()+";\n"+text.getId());
			showAnswerDot.setText(text.getImportantDotEn());
			showAbstractContent.setText(text.getAnswerEn());

			// The link decides the buttons: no link hides both, a link ending in "pdf" shows the
			// download button, and any other link shows the web link button.
			String abstractAddress = text.getAbstarctUrl();
			if(StringUtils.isEmpty(abstractAddress)){
				downloadPdfBtn.setVisibility(View.GONE);
				freeBtn.setVisibility(View.GONE);
			}else{
				if(abstractAddress.endsWith("pdf")){
					downloadPdfBtn.setVisibility(View.VISIBLE);
					freeBtn.setVisibility(View.GONE);
				}else{
					downloadPdfBtn.setVisibility(View.GONE);
					freeBtn.setVisibility(View.VISIBLE);
				}
			}
			// The key-points block shows only when the record has English key points.
			if(StringUtils.isEmpty(text.getImportantDotEn())){
				dotLinear.setVisibility(View.GONE);
			}else{
				dotLinear.setVisibility(View.VISIBLE);
			}
			if(norecordLinear.getVisibility() == View.VISIBLE)   	norecordLinear.setVisibility(View.GONE);

		}
			break;
		case 3:
			Toast.makeText(ClinicalSearchResultActivity.this, "数据请求错误",Toast.LENGTH_SHORT).show();
			break;
		case 4:
			if (msg.obj != null) {
				Toast.makeText(ClinicalSearchResultActivity.this, (String) msg.obj,Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			// Both flags are set before the text changes, so the next translate click switches
			// back to English; a null cnMap still sets the flags but leaves the text.
			isCn = true;isTranslated = true;
			if(cnMap != null){
				showAbstractTitle.setText(cnMap.get("title"));
				showAbstractContent.setText(cnMap.get("content"));
				
		   		// The key points hide entirely when their translation is empty.
		   		String dotCn = cnMap.get("dot");
		   		if(StringUtils.isEmpty(dotCn)){
		   			dotLinear.setVisibility(View.GONE);
		   			showAnswerDot.setVisibility(View.GONE);
		   		}else{
		   			dotLinear.setVisibility(View.VISIBLE);
		   			showAnswerDot.setVisibility(View.VISIBLE);
		   			showAnswerDot.setText(cnMap.get("dot"));
		   		}
			}
			break;
		case 6:
	   		// Restores title, abstract and key points from contentBean and makes the key-points
	   		// block visible again.
	   		isCn = false;
			showAbstractTitle.setText(contentBean.getTitleEn());
			showAbstractContent.setText(contentBean.getAnswerEn());
			
			showAnswerDot.setText(contentBean.getImportantDotEn());
			dotLinear.setVisibility(View.VISIBLE);
   			showAnswerDot.setVisibility(View.VISIBLE);
			break;
			}
			if(loadingDialog!=null&&loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	};
	
    /**
     * Asks the user to accept the full-text request terms in a dialog. Accepting submits the
     * request on a worker thread with the saved user's phone, password and email; the other button
     * opens the rules page in WebActivity instead. Offline, only a toast appears.
     */
    private void requestAbstract(){
    	final UserInfo user = (UserInfo)Tool.readObject(context, "user");
    	if(!NetworkUtils.isNetworkConnected(ClinicalSearchResultActivity.this)){
    		Toast.makeText(ClinicalSearchResultActivity.this, "网络连接断开，请检查网络后重试！",Toast.LENGTH_SHORT).show();
    	}else{
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("本人为医学工作者/医学研究人员，本人承诺严格遵守著作权法规定，所请求文献全文仅是为了科研、学习或教学所用，保证不擅自传播所获取文献，不把文献全文用于任何商业目的！");
    		builder.setTitle("请求文献协议");
    		builder.setPositiveButton("同意协议",new android.content.DialogInterface.OnClickListener(){

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    				if(loadingDialog == null){
    					loadingDialog = DialogWidget.createLoadingDialog(ClinicalSearchResultActivity.this, "正在提交...");
    				}
    				loadingDialog.show();
    		    	new Thread(new Runnable(){
    					@Override
    					public void run() {
    						Message msg = new Message(); 
    						try{
    							HashMap<String, String> paramMap = new HashMap<String, String>(); 		
    			                paramMap.put("GoName","submit");
    			                paramMap.put("UserName",user.getUserPhone());
    			                paramMap.put("PassWord",user.getPwd());
    			                paramMap.put("Product","C");
    			                paramMap.put("PostMail",user.getEmail());
    			                paramMap.put("PostPhone",user.getUserPhone());
    						    paramMap.put("vid", contentId);
    							ReceiveMessage reMsg = Parse.parseResult(ClinicalSearchResultActivity.this, ConstVar.REQUEST_COLLECT_URL, paramMap);
    							// The server's message is shown through message 4 either way; only
    							// a success broadcasts category 6 with a count of 1.
    							msg.what = 4;
    	    					msg.obj = reMsg.getMsg();
    							if(reMsg.isSuccess()){
    								sendBroadcast(6,1);
    							}
    						}catch (Exception  e) {
    							msg.what = 3;
    						}
    						handler.sendMessage(msg);
    					}		
    				}).start();
    			}});      
            {
            builder.setNegativeButton("查看协议",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                		Intent intent = new Intent(context,WebActivity.class);
                		intent.putExtra("url", "http://policy.example/links/mess/620.htm");
                		intent.putExtra("title", "全文请求提交规定");
                		context.startActivity(intent);
                    }
                });
            }
            builder.create().show();
    	}
    }
    
    /**
     * Submits a collect request for contentId with the saved user's credentials on a worker
     * thread; the server message comes back as message 4 and a success broadcasts category 4. If
     * reading the user gives null, the call inside the worker throws and message 3 shows the
     * generic error.
     */
    private void collectAbstract(){
    	final UserInfo user = (UserInfo)Tool.readObject(context, "user");
    	if(!NetworkUtils.isNetworkConnected(ClinicalSearchResultActivity.this)){
    		Toast.makeText(ClinicalSearchResultActivity.this, "网络连接断开，请检查网络后重试！",Toast.LENGTH_SHORT).show();
    	}else{
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(ClinicalSearchResultActivity.this, "正在提交...");
			}
			loadingDialog.show();
			new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg = new Message(); 
					try{
						
						HashMap<String, String> paramMap = new HashMap<String, String>(); 		
		                paramMap.put("GoName","collect");
		                paramMap.put("UserName",user.getUserPhone());
		                paramMap.put("PassWord",user.getPwd());
		                paramMap.put("Product","C");
		                paramMap.put("vid", contentId);
						ReceiveMessage reMsg = Parse.parseResult(ClinicalSearchResultActivity.this, ConstVar.REQUEST_COLLECT_URL, paramMap);
						msg.what = 4;
    					msg.obj = reMsg.getMsg();
						if(reMsg.isSuccess()){
							sendBroadcast(4,1);
						}
					}catch (Exception  e) {
						msg.what = 3;	
					}
					handler.sendMessage(msg);
				}		
			}).start();
    	}
    }
    
    /**
     * Fetches three translations in a row, each with an sid made from a prefix and contentId:
     * "ti_" for the title, "ab_" for the abstract and "tb_" for the key points. If any call
     * throws, message 3 is sent and cnMap keeps its old value.
     */
    private void loadTranslate(){
    	if(!NetworkUtils.isNetworkConnected(ClinicalSearchResultActivity.this)){
    		Toast.makeText(ClinicalSearchResultActivity.this, "网络连接断开，请检查网络后重试！",Toast.LENGTH_SHORT).show();
    	}else{
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(ClinicalSearchResultActivity.this, "正在翻译...");
			}
			loadingDialog.show();

			new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg = new Message(); 
					try{
						HashMap<String, String> result = new HashMap<String, String>();
						HashMap<String, String> paramMap = new HashMap<String, String>(); 		
		                paramMap.put("sid","ti_"+contentId);
		                paramMap.put("format","2");
			        	String titleCn = Parse.parseAbstractTranslate(ClinicalSearchResultActivity.this, ConstVar.TRANSLATE_URL, paramMap);
			        	result.put("title", titleCn);
			        	
			        	HashMap<String, String> contentParamMap = new HashMap<String, String>(); 		
			        	contentParamMap.put("sid","ab_"+contentId);
			        	contentParamMap.put("format","2");
			    		String contentCn = Parse.parseAbstractTranslate(ClinicalSearchResultActivity.this, ConstVar.TRANSLATE_URL, contentParamMap);	
			    		result.put("content", contentCn);
			    		
			    		HashMap<String, String> importantDotParamMap = new HashMap<String, String>(); 		
			    		importantDotParamMap.put("sid","tb_"+contentId);
			    		importantDotParamMap.put("format","2");
			    		String importantDotStr = Parse.parseAbstractTranslate(ClinicalSearchResultActivity.this, ConstVar.TRANSLATE_URL, importantDotParamMap);	
			    		result.put("dot", importantDotStr);
			    		msg.what = 5;
			    		// cnMap is assigned before the message is sent, so message 5 reads the new
			    		// translations.
			    		cnMap = result;
					}catch (Exception  e) {
						msg.what = 3;	
					}
					handler.sendMessage(msg);
				}		
			}).start();
    	}
    }
    
 	/**
 	 * Returns true only when a finished PDF for the current record exists. When storage is mounted
 	 * it also creates the download folder and sets savePath and pdfFilePath; for contentId "123"
 	 * the file is metstr_123.pdf in the metstr/pdf folder of external storage.
 	 */
 	private boolean checkPdf(String abstractId) {
 		boolean result = false;
 		if (!StringUtils.isEmpty(abstractId)) {
 			String pdfName = "metstr_"+ contentId + ".pdf";
 			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
 				savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
 						+ "/metstr/pdf/";
 				File file = new File(savePath);
 				if (!file.exists()) {
 					file.mkdirs();
 				}
 				pdfFilePath = savePath + pdfName;
 			}
 			if (pdfFilePath != null && pdfFilePath != "") {
 				File pdfFile = new File(pdfFilePath);
 				if (pdfFile.exists()) {
 					result = true;
 				}
 			}
 		}
 		return result;
 	}
	
	/**
	 * Sends the "update_collect_num" broadcast with a category and count; this class uses 4 after
	 * a collect, 6 after a request and 7 after a download.
	 */
	private void sendBroadcast(int category,int num){
	   	Intent mIntent = new Intent("update_collect_num");
		mIntent.putExtra("category", category);
		mIntent.putExtra("num", num);
		sendBroadcast(mIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a reload, and only the cluster screen is started for a
		// result. Sort, filter and year choices still apply, since loadClinicalData adds them to
		// every request.
		if(resultCode == 1){
			String content = data.getStringExtra("keyword");
			String key = data.getStringExtra("key");
			int flag = data.getIntExtra("no", 0);
			String type = data.getStringExtra("type");
			inputKeyword.setText(content);
			keywordStr = content;
			intentFlag = "clinical_cluster";
			// The shared map is cleared before the ClassSearch query goes in, so keys from an
			// earlier search do not carry over; when the returned "no" is 1, lastSearchNum is
			// added as SearchNo.
			IntentData.getInstance().getParamMap().clear();
			IntentData.getInstance().getParamMap().put("GoName", "ClassSearch");
			IntentData.getInstance().getParamMap().put("En", content);
			IntentData.getInstance().getParamMap().put("Key", key);
			IntentData.getInstance().getParamMap().put("Class", type);
			if(flag == 1){
			IntentData.getInstance().getParamMap().put("SearchNo", lastSearchNum);
			}
    		loadClinicalData(true, false, 1, resultLvHandler,UIHelper.ACTION_INIT,selectParams(intentFlag));
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backLinear:
			finish();
			break;
		case R.id.moreBtn:
			morePop.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.showAuthorBtn:
			showAuthorBtn.setVisibility(View.GONE);
			showAuthor.setVisibility(View.VISIBLE);
			break;
		case R.id.downloadPdfBtn:
			// An existing file opens in ShowPdfActivity; otherwise the download is logged in the
			// database with "C" and the current time, and DownloadPdf fetches the record's link.
			if (checkPdf(contentId)) {
				if (StringUtils.isEmpty(pdfFilePath)) {
					Toast.makeText(ClinicalSearchResultActivity.this, "未找到该文件", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(ClinicalSearchResultActivity.this, ShowPdfActivity.class);
				intent.putExtra("path", pdfFilePath);
				startActivity(intent);
			}else{
			 Calendar calendar = Calendar.getInstance();
			 String curTime = sdf.format(calendar.getTime());
			 dbManager.insertDownloadRecord(contentId,"C",contentBean.getTitleEn(),curTime);
			 new DownloadPdf().execute(contentBean.getAbstarctUrl());
			}
			break;
		case R.id.freeBtn:
			Intent intent = new Intent(ClinicalSearchResultActivity.this,WebActivity.class);
			intent.putExtra("url", contentBean.getAbstarctUrl());
			intent.putExtra("title", "文献");
			startActivity(intent);
			break;
	    case R.id.requestLinear:
	    	UserInfo user = (UserInfo)Tool.readObject(ClinicalSearchResultActivity.this, "user");
	    	// Requesting needs a saved user whose access string contains "A" or "a"; anyone else
	    	// gets a toast.
	    	if(user!= null && (user.getUserAccess().contains("A") || user.getUserAccess().contains("a"))){
			      requestAbstract();
		      }else{
		    	 Toast.makeText(ClinicalSearchResultActivity.this, "您没有权限对此进行操作", Toast.LENGTH_SHORT).show();
		      }
	    	break;
	    case R.id.collectLinear:
	    	  collectAbstract();
	    	  break;
		case R.id.translateBtn:
			// Toggles whether the adapter shows translated rows, then redraws the list.
			if(clinicalAdapter.getIsShowTranslate()){
			clinicalAdapter.setIsShowTranslate(false);
			}else{
			clinicalAdapter.setIsShowTranslate(true);
			}
			clinicalAdapter.notifyDataSetChanged();
			break;
		case R.id.totopBtn:
			listView.setSelection(0);
			break;
		// Joins selected keys with commas and trims the trailing one, e.g. "a," and "b," give
		// "a,b". With nothing selected the filter in use stays, the drawer still closes and no
		// reload happens.
		case R.id.confirmBtn:
			String lastLimitStr = limitStr;
			limitStr = "";
			for(int i = 0;i < limitData.size();i++){
				for(int j = 0,len = limitData.get(i).getList().size();j<len;j++){
					if(limitData.get(i).getList().get(j).isSelected()){
						limitStr +=limitData.get(i).getList().get(j).getKey()+",";
					}
				}
			}
			if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
				drawerLayout.closeDrawer(Gravity.RIGHT);						
			}
			if(limitStr.length()>1){
				limitStr = limitStr.substring(0, limitStr.length()-1);
			}else{
				limitStr = lastLimitStr;
				Toast.makeText(ClinicalSearchResultActivity.this, "您尚未选择", Toast.LENGTH_SHORT).show();
				return;
			}
			showFilterText.setTextColor(getResources().getColor(R.color.orange));
			filterImage.setImageResource(R.drawable.filter_orange_ico);
			loadClinicalData(true, false, 1, resultLvHandler,UIHelper.ACTION_INIT,selectParams(intentFlag));
			break;
		case R.id.inputKeyword:
			// Tapping the keyword box closes this screen.
			finish();
			break;
		case R.id.showTypePop:
			if(selectPop.isShowing()){
				selectPop.dismiss();
			}else{
				selectPop.showAsDropDown(v);
			}
			break;
		case R.id.sortLinear:
			if(clinicalPop.isShowing()){
				clinicalPop.dismiss();
			}else{
				// The year popup closes first, so at most one of the two dropdowns is open; the
				// sort button turns orange with an up arrow until the dismiss listener recolors
				// it.
				yearlimitPop.dismiss();
				clinicalPop.showAsDropDown(v);
				showSortType.setTextColor(getResources().getColor(R.color.orange));
				sortImage.setImageResource(R.drawable.orange_triangle_up);
			}
			break;
		case R.id.yearLinear:
			if(yearlimitPop.isShowing()){
				yearlimitPop.dismiss();
			}else{
				// The sort popup closes first, mirroring the sort case, and the year button is
				// highlighted until its dismiss listener runs.
				clinicalPop.dismiss();
				yearlimitPop.showAsDropDown(v);
				showYearLimit.setTextColor(getResources().getColor(R.color.orange));
				yearImage.setImageResource(R.drawable.orange_triangle_up);
			}
			break;
		// The flags only change when handler handles message 5 or 6, so at most one branch runs
		// per click. Untranslated fetches the Chinese text, translated but in English re-shows the
		// cached cnMap, and Chinese switches back to English.
		case R.id.contentTranslateBtn:
			if(!isCn && !isTranslated){
				loadTranslate();
			}
			if(!isCn && isTranslated){
				handler.sendEmptyMessage(5);
			}
			if(isCn && isTranslated){
				handler.sendEmptyMessage(6);
			}
			break;
		case R.id.contentTotopBtn:
			scrollView.smoothScrollTo(0, 0);
			break;
		}
		
	}
	/**
	 * Downloads the record's PDF off the UI thread, showing percent progress on the button and
	 * keeping it disabled until the task ends.
	 */
	private class DownloadPdf extends AsyncTask<String, Integer, String> {

		protected void onPreExecute() {
			downloadPdfBtn.setEnabled(false);
			downloadPdfBtn.setText("正在下载");
		}

		protected String doInBackground(String... sUrl) {
			try {
				// Paths are recomputed here so the file names follow the current contentId.
				String pdfName = "metstr_" + contentId + ".pdf";
				String tmpPdf = "metstr_" + contentId + ".tmp";
				String storageState = Environment.getExternalStorageState();
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
							+ "/metstr/pdf/";
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					pdfFilePath = savePath + pdfName;
					tmpFilePath = savePath + tmpPdf;
				}
				if (!(pdfFilePath == null || pdfFilePath == "")) {

					File pdfFile = new File(pdfFilePath);
					// An existing file returns null, which onPostExecute treats as a finished
					// download.
					if (pdfFile.exists()) {
						return null;
					}

					// Bytes go to the .tmp file, which is renamed to .pdf only after the stream
					// ends, so a partial download keeps the .tmp name and checkPdf does not count
					// it.
					File tmpFile = new File(tmpFilePath);
					FileOutputStream fos = new FileOutputStream(tmpFile);

					URL url = new URL(sUrl[0]);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					int count = 0;
					byte data[] = new byte[1024];

					while (true) {
						int numread = is.read(data);
						count += numread;
						// Percent of the reported content length: 512,000 of 1,024,000 bytes shows
						// 50%.
						publishProgress((int) (count / (float) length * 100));
						// A read of 0 or -1 bytes ends the loop: the file is renamed, then both
						// streams are closed.
						if (numread <= 0) {
							tmpFile.renameTo(pdfFile);
							fos.close();
							is.close();
							break;
						}
						fos.write(data, 0, numread);
					}
				} else {
					// "1" is returned only when no external storage path has ever been set, "2"
					// when the download fails. onPostExecute treats every other result, including
					// null, as a finished download.
					return "1";
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				return "2";
			} catch (IOException e) {
				e.printStackTrace();
				return "2";
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The button text itself shows the progress, e.g. "50%".
			downloadPdfBtn.setText(progress[0] + "%");
		}

		/**
		 * "1" means no external storage, "2" a failed download, which restores the link label. Any
		 * other result relabels the button as ready to read and broadcasts category 7.
		 */
		protected void onPostExecute(String result) {

			if (result != null && result.equals("1")) {
				Toast.makeText(ClinicalSearchResultActivity.this, "没有检测到SD卡，不能下载", Toast.LENGTH_SHORT).show();
			}else if (result != null && result.equals("2")) {
				downloadPdfBtn.setText("免费全文链接");
				Toast.makeText(ClinicalSearchResultActivity.this, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}else{
				downloadPdfBtn.setText("阅读全文");
				sendBroadcast(7,1);
			}
			downloadPdfBtn.setEnabled(true);
		}

		/**
		 * A cancelled task only re-enables the button, leaving its text as it was.
		 */
		protected void onCancelled() {
			downloadPdfBtn.setEnabled(true);
		}

	}
}
