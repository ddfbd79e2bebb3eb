/*
 * Shows a search's result list, one page at a time, with a detail panel for the abstract of
 * whichever row is tapped. onCreate reads the "intent" and "keyword" extras, builds the popups,
 * the filter dialog and the views, then loadData starts worker threads. Each thread reports back
 * by posting a Message. List pages go to resultLvHandler, where what is the row count or -1 and
 * arg1 is the action. Recommendations, filters, abstracts, toasts and translation toggles go to
 * handler as codes 1 to 8. The request parameters come from selectParams, which picks them by
 * intentFlag; other shared state includes textlvData, allSum, lastSearchNum, sortType, abstractId,
 * textBean and cnMap.
 */
package com.jalrebex.metstr.fmrs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.account.HelpActivity;
import com.jalrebex.metstr.account.MyCollectionActivity;
import com.jalrebex.metstr.adapter.FilterListAdapter;
import com.jalrebex.metstr.adapter.SortAdapter;
import com.jalrebex.metstr.adapter.TextAdapter;
import com.jalrebex.metstr.bean.Filter;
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
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.MultipleTextView;
import com.jalrebex.metstr.ui.MultipleTextView.OnMultipleTVItemClickListener;
import com.jalrebex.metstr.ui.MultipleTextView.OnMultipleTVItemLongClickListener;
import com.jalrebex.metstr.ui.NewToast;
import com.jalrebex.metstr.ui.StateLayout1;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.MainActivity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views, keyed by view id in onClick, and for taps and long
 * presses on the recommendation words.
 */
public class TextSearchResultActivity extends Activity implements
        OnClickListener, OnMultipleTVItemClickListener,
        OnMultipleTVItemLongClickListener {
    private StateLayout1 stateLayout1;
    private LinearLayout backLinear;
    private LinearLayout searchLinear;
    private TextView showSearch;
    private Button translateBtn;
    private Button totopBtn;
    private LinearLayout sortLinear;
    private TextView showSortType;
    private LinearLayout filterLinear;
    private LinearLayout highLinear;
    private ListView textResultLv;
    private TextAdapter textAdapter;
    private View textlv_footer;
    private TextView textlv_foot_more;
    private ProgressBar textlv_foot_progress;
    private View textlv_header;
    private LinearLayout norecordLinear;

    private TextView showTitle;
    private Button moreBtn;
    private TextView showAbstractTitle;
    private Button showAuthorBtn;
    private TextView showAuthor;
    private Button downloadPdfBtn;
    private Button freeBtn;
    private TextView showAbstractContent;
    private LinearLayout requestLinear;
    private ImageView requestImage;
    private LinearLayout collectLinear;
    private ImageView collectImage;
    private Button translateBtn1;
    private Button totopBtn1;
    // 客户端表格中显示的文本集合
    private List<TextBean> textlvData = new ArrayList<TextBean>();

    /**
     * Used only to write a download record just before a PDF download starts.
     */
    private DBManager dbManager;
    private TextView showRequest;
    private TextView showCollect;
    private PopupWindow fontPop;
    private SharedPreferences pre;

    /**
     * Created once in initListview by getLvHandler; every loadTextData call passes it, so every
     * list page, whether initial, scrolled or re-sorted, ends up in the same handleMessage.
     */
    private Handler resultLvHandler;
    private String searchKeyword;// 搜索词
    /**
     * Written from the loadTextData worker thread whenever the server returns a search number that
     * is non-empty and not "0". The filter confirm button sends it as SearchNo so that the filter
     * narrows the previous search.
     */
    private String lastSearchNum;// 上次检索编号
    private Dialog loadingDialog;
    private SimpleDateFormat sdf;
    /**
     * Number of rows currently loaded. handleLvData sets it to the page's row count on init and
     * adds to it on scroll, and the scroll listener derives the next page number from it.
     */
    private int allSum = 0;// 已加载的数据数量
    private Context context;
    private ScrollView scrollView;
    int touchSlop = 10;
    private ImageView sortImage;
    private TextView showFilterText;
    private ImageView filterImage;

    private TextView showRecommandText;// 推荐词组件
    private MultipleTextView mulTextView;// 流式布局组件

    /**
     * Filled by the recommendation and translation worker threads and drawn by handler cases 1 and
     * 3. The word click handlers read it by position, so its order must match the words on screen.
     */
    private ArrayList<String> mulTvData = new ArrayList<String>();
    /**
     * Empty until a sort row is chosen. loadTextData puts it into the request map as DispSort on
     * every call, so a chosen sort also applies to later scroll pages.
     */
    private String sortType = "";// 排序条件：按相关度、按出版时间等

    private ImageView showHighSearchImage;
    private TextView showHighSearchText;
    /**
     * "fmrs" makes selectParams build a keyword query from searchKeyword. Any other value, such as
     * "filter" or "high", makes it return the shared IntentData parameter map.
     */
    private String intentFlag;// Activity是界面跳转标识

    /**
     * 筛选条件
     */
    private Dialog filterDialog;
    private View filterView;
    /**
     * The same list object is held by filterListAdapter. loadFilterData clears and refills it in
     * place, and handler case 2 then notifies the adapter.
     */
    private List<Filter> filterData;
    private FilterListAdapter filterListAdapter;// 筛选条件列表
    /**
     * Comma-joined keys of the selected filter items, rebuilt on each confirm; it stays "" when
     * nothing is selected.
     */
    String filterStr;

    private View moreView;
    /**
     * The bottom sheet with help, font size, my collection, home and cancel, opened by moreBtn.
     */
    private PopupWindow morePop;

    private View fontView;

    private View sortView;
    /**
     * Dropdown listing the three sort orders; it is anchored under sortLinear when shown.
     */
    private PopupWindow sortPop;

    /**
     * The order of steps matters. textDefaultSize is read before initFontPopWindow picks its radio
     * button and before initView sizes the abstract text. createFilterDialog allocates filterData
     * before loadFilterData refills it. initListview creates resultLvHandler, which loadData
     * needs.
     */
    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textresult);
        MyApplication.getInstance().addActivity(this);
        // The "intent" extra decides where list request parameters come from; see selectParams.
        intentFlag = getIntent().getStringExtra("intent");
        searchKeyword = getIntent().getStringExtra("keyword");
        context = this;
        pre = getSharedPreferences("config", Context.MODE_PRIVATE);
        // Falls back to 18 when no size has been saved yet; the font popup writes a new value
        // under the same key.
        textDefaultSize = pre.getInt("textSize", 18);// 默认中字体
        dbManager = new DBManager(this);
        // Used only to timestamp download records, for example "2020-01-31 09:05" in this pattern.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        initFontPopWindow();
        initMorePopWindow();
        initSortPopWindow();
        createFilterDialog(this);
        initView();
        initListview();
        // Starts network requests only when a connection exists and the list is still empty, which
        // it is on creation.
        loadData();
    }

    /**
     * 设置文本布局view
     */
    private void initView() {

        // The views of the result list screen, followed by the views of the abstract panel.
        backLinear = (LinearLayout) findViewById(R.id.backLinear);
        searchLinear = (LinearLayout) findViewById(R.id.searchLinear);
        showSearch = (TextView) findViewById(R.id.showSearch);
        stateLayout1 = (StateLayout1) findViewById(R.id.state_layout);
        translateBtn = (Button) findViewById(R.id.translateBtn);
        totopBtn = (Button) findViewById(R.id.totopBtn);

        // The search bar shows the keyword passed in; a recommendation click later replaces it.
        showSearch.setText(searchKeyword);

        backLinear.setOnClickListener(this);
        searchLinear.setOnClickListener(this);
        translateBtn.setOnClickListener(this);
        totopBtn.setOnClickListener(this);

        // 摘要
        backLinear = (LinearLayout) findViewById(R.id.backLinear);
        // The abstract panel shares this activity with the list; its views are filled by handler
        // case 4 when a row is tapped.
        showTitle = (TextView) findViewById(R.id.showTitle);
        moreBtn = (Button) findViewById(R.id.moreBtn);
        showAbstractTitle = (TextView) findViewById(R.id.showAbstractTitle);
        showAuthorBtn = (Button) findViewById(R.id.showAuthorBtn);
        showAuthor = (TextView) findViewById(R.id.showAuthor);
        downloadPdfBtn = (Button) findViewById(R.id.downloadPdfBtn);
        freeBtn = (Button) findViewById(R.id.freeBtn);
        showAbstractContent = (TextView) findViewById(R.id.showAbstractContent);
        requestLinear = (LinearLayout) findViewById(R.id.requestLinear);
        requestImage = (ImageView) findViewById(R.id.requestImage);
        showRequest = (TextView) findViewById(R.id.showRequest);
        collectLinear = (LinearLayout) findViewById(R.id.collectLinear);
        collectImage = (ImageView) findViewById(R.id.collectImage);
        showCollect = (TextView) findViewById(R.id.showCollect);
        translateBtn1 = (Button) findViewById(R.id.translateBtn1);
        totopBtn1 = (Button) findViewById(R.id.totopBtn1);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        norecordLinear = (LinearLayout) findViewById(R.id.norecordLinear);

        // The title bar text is a fixed label here, not taken from the intent.
        showTitle.setText("FMRS");
        // Applies the saved font size to the abstract body; the font popup changes it live
        // afterwards.
        showAbstractContent.setTextSize(textDefaultSize);
        backLinear.setOnClickListener(this);
        moreBtn.setOnClickListener(this);

        requestLinear.setOnClickListener(this);
        collectLinear.setOnClickListener(this);
        showAuthorBtn.setOnClickListener(this);
        downloadPdfBtn.setOnClickListener(this);
        freeBtn.setOnClickListener(this);
        translateBtn1.setOnClickListener(this);
        totopBtn1.setOnClickListener(this);

        // A long press copies the link of the abstract last loaded into textBean, rather than
        // opening it, and consumes the event so no click follows.
        downloadPdfBtn.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(textBean.getAbstarctUrl());
                Toast.makeText(TextSearchResultActivity.this,
                        "全文链接已复制至剪切板", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // 判断文章是否在本地存在
        if (checkPdf(abstractId)) {
            // checkPdf also records pdfFilePath as a side effect. abstractId is still null at
            // creation, so checkPdf returns false and the second label is the one first shown.
            downloadPdfBtn.setText("阅读全文");
        } else {
            downloadPdfBtn.setText("免费全文链接");
        }

        // Swaps the icon and text colour for press and release. It returns false so that the click
        // listener on requestLinear still fires.
        requestLinear.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    requestImage
                            .setBackgroundResource(R.drawable.request_abstract_normal);
                    showRequest
                            .setTextColor(getResources().getColor(R.color.light_black));
                    break;
                case MotionEvent.ACTION_UP:
                    requestImage
                            .setBackgroundResource(R.drawable.request_abstract_press);
                    showRequest
                            .setTextColor(getResources().getColor(R.color.text_blue));
                default:
                    break;
                }
                return false;
            }

        });
        // Same press feedback as the request button, applied to the collect button with the orange
        // accent.
        collectLinear.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    collectImage
                            .setBackgroundResource(R.drawable.collect_normal);
                    showCollect
                            .setTextColor(getResources().getColor(R.color.light_black));
                    break;
                case MotionEvent.ACTION_UP:
                    collectImage.setBackgroundResource(R.drawable.collect_press);
                    showCollect
                            .setTextColor(getResources().getColor(R.color.orange));
                default:
                    break;
                }
                return false;
            }

        });

    }

    /**
     * 初始化排序弹出框
     */
    private void initSortPopWindow() {
        // Builds the sort dropdown once; showing it and dismissing it only toggle this same
        // instance.
        sortView = getLayoutInflater().inflate(R.layout.sort_pop, null);
        ListView contentLv = (ListView) sortView.findViewById(R.id.contentLv);
        // The array order must match the position switch below: position 0 sends "2", position 1
        // sends "3" and position 2 sends "5" as DispSort.
        final SwitchType[] data = { new SwitchType(false, "相关度"),
                new SwitchType(false, "出版日期"), new SwitchType(false, "影响因子") };
        final SortAdapter sortAdapter = new SortAdapter(this, data);
        contentLv.setAdapter(sortAdapter);
        // Converts 360 dp to pixels for the popup width; the height wraps the three rows.
        sortPop = new PopupWindow(sortView, Tool.dp2px(this, 360.0F),
                LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        sortPop.setOutsideTouchable(true);
        sortPop.setTouchable(true);
        sortPop.setFocusable(true);
        sortPop.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.edit_down_bg));
        // On dismissal the header is restored to black only if the label still shows the default
        // text, so a chosen sort stays highlighted in orange.
        sortPop.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (showSortType.getText().toString().equals("默认排序")) {
                    sortImage.setImageResource(R.drawable.black_triangle_down);
                    showSortType.setTextColor(getResources().getColor(R.color.content_black));
                } else {
                    sortImage.setImageResource(R.drawable.orange_triangle_down);
                    showSortType.setTextColor(getResources().getColor(R.color.orange));
                }
            }
        });
        contentLv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // Marks only the tapped entry as selected and clears the other two, so exactly one
                // sort is checked afterwards.
                for (int i = 0; i < data.length; i++) {
                    if (i == position) {
                        data[i].setSelected(true);
                        // Example: tapping position 1 sets the label to "出版日期" and sortType to
                        // "3".
                        showSortType.setText(data[position].getDescription());
                        // 2:相关度，3:出版日期，5:影响因子
                        switch (position) {
                        case 0:
                            sortType = "2";
                            break;
                        case 1:
                            sortType = "3";
                            break;
                        case 2:
                            sortType = "5";
                            break;
                        default:
                            break;
                        }
                    } else {
                        data[i].setSelected(false);
                    }
                }
                // Redraws the check marks, closes the dropdown, then reloads from page 1 with the
                // loading dialog, replacing the rows already shown.
                sortAdapter.notifyDataSetChanged();
                sortPop.dismiss();
                loadTextData(true, 1, resultLvHandler, UIHelper.ACTION_INIT,
                        selectParams(intentFlag));
            }
        });

    }

    /**
     * 创建筛选对话框
     * 
     * @param context
     */
    private void createFilterDialog(final Context context) {
        // Builds the filter dialog once; its group list is empty until loadFilterData fills
        // filterData.
        filterDialog = new Dialog(context, R.style.MyDialogStyle);
        filterView = ((Activity) context).getLayoutInflater().inflate(
                R.layout.filter_dialog_layout, null);
        ListView limitList = (ListView) filterView
                .findViewById(R.id.limitList);
        Button confirmBtn = (Button) filterView.findViewById(R.id.confirmBtn);
        Button resetBtn = (Button) filterView.findViewById(R.id.resetBtn);
        // The adapter keeps this list object, so later refills must mutate it rather than replace
        // it.
        filterData = new ArrayList<Filter>();
        filterListAdapter = new FilterListAdapter(this, filterData);
        limitList.setAdapter(filterListAdapter);

        confirmBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the keys of all selected items across all groups. Example: selected keys
                // "a" and "b" give "a,b," and the trim below leaves "a,b".
                filterStr = "";
                for (int i = 0; i < filterData.size(); i++) {
                    for (int j = 0; j < filterData.get(i).getList().size(); j++) {
                        if (filterData.get(i).getList().get(j).isSelected()) {
                            filterStr += filterData.get(i).getList().get(j)
                                    .getKey()
                                    + ",";
                        }
                    }
                }
                // Removes the trailing comma; with nothing selected the string has length 0 and
                // stays "".
                if (filterStr.length() > 1) {
                    filterStr = filterStr.substring(0, filterStr.length() - 1);
                }
                // Replaces the shared parameter map, so earlier parameters are dropped. The new
                // map holds GoName Brower, an optional SearchNo and Filter.
                IntentData.getInstance().getParamMap().clear();
                IntentData.getInstance().getParamMap()
                        .put("GoName", "Brower");
                if (!StringUtils.isEmpty(lastSearchNum)
                        && !lastSearchNum.equals("0")) {
                    IntentData.getInstance().getParamMap()
                            .put("SearchNo", lastSearchNum);
                }
                IntentData.getInstance().getParamMap()
                        .put("Filter", filterStr);
                // From here on selectParams returns the shared map, so scroll pages keep the same
                // filter until the mode changes again.
                intentFlag = "filter";
                if (NetworkUtils
                        .isNetworkConnected(TextSearchResultActivity.this)) {

                    loadTextData(true, 1, resultLvHandler,
                            UIHelper.ACTION_INIT, selectParams(intentFlag));
                } else {
                    Toast.makeText(TextSearchResultActivity.this, "网络没有连接，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                }
                // The header turns orange only while at least one filter key is selected.
                if (StringUtils.isEmpty(filterStr)) {
                    showFilterText.setTextColor(getResources().getColor(
                            R.color.content_black));
                    filterImage.setImageResource(R.drawable.filter_ico);
                } else {
                    showFilterText.setTextColor(getResources().getColor(
                            R.color.orange));
                    filterImage.setImageResource(R.drawable.filter_orange_ico);
                }
                filterDialog.dismiss();
            }
        });
        // Reset only clears the check marks in the dialog; nothing reloads until confirm is
        // pressed.
        resetBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < filterData.size(); i++) {
                    for (int j = 0; j < filterData.get(i).getList().size(); j++) {
                        filterData.get(i).getList().get(j).setSelected(false);
                    }
                }
                filterListAdapter.notifyDataSetChanged();
            }
        });

        filterDialog.setContentView(filterView);
        // Tapping outside dismisses the dialog without applying the current selection.
        filterDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 设置更多界面的点击事件
     */
    private void initMorePopWindow() {
        // Builds the more popup once from more_pop; each row below starts a screen or swaps to
        // another popup.
        moreView = getLayoutInflater().inflate(R.layout.more_pop, null);
        LinearLayout helpLinear = (LinearLayout) moreView
                .findViewById(R.id.helpLinear);
        LinearLayout frontLinear = (LinearLayout) moreView
                .findViewById(R.id.frontLinear);
        LinearLayout collectLinear = (LinearLayout) moreView
                .findViewById(R.id.collectLinear);
        LinearLayout homeLinear = (LinearLayout) moreView
                .findViewById(R.id.homeLinear);
        Button cancelBtn = (Button) moreView.findViewById(R.id.cancelBtn);

        // Full width at the bottom, sliding in with the AnimBottom style.
        morePop = new PopupWindow(moreView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // 设置PopupWindow弹出窗体可点击
        morePop.setOutsideTouchable(true);
        morePop.setTouchable(true);
        morePop.setFocusable(true);
        morePop.setAnimationStyle(R.style.AnimBottom);
        morePop.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.edit_down_bg));

        helpLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TextSearchResultActivity.this,
                        HelpActivity.class);
                startActivity(intent);

            }
        });
        // Closes this popup before opening the font size popup at the same bottom position, so the
        // two never show at once.
        frontLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (morePop.isShowing()) {
                    morePop.dismiss();
                }
                fontPop.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, 0);
            }
        });
        collectLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // 我的收藏
                Intent intent = new Intent(TextSearchResultActivity.this,
                        MyCollectionActivity.class);
                startActivity(intent);
                morePop.dismiss();
            }
        });
        // Opens the main screen; this activity is not finished here.
        homeLinear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TextSearchResultActivity.this,
                        MainActivity.class);
                startActivity(intent);
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                morePop.dismiss();
            }
        });

    }

    /**
     * 初始化字体大小选择弹出框
     */
    private void initFontPopWindow() {
        // Builds the font size popup and checks the radio button that matches the saved size.
        fontView = getLayoutInflater().inflate(R.layout.font_pop, null);
        RadioGroup radioGroup = (RadioGroup) fontView
                .findViewById(R.id.radioGroup);
        Button cancelBtn = (Button) fontView.findViewById(R.id.cancelBtn);
        // 设置字体大小
        int select = 2;
        // Maps sizes to radio positions: 14 to 0, 16 to 1, 18 to 2, 20 to 3 and 22 to 4. Any other
        // saved value keeps position 2. Example: a saved 20 checks the fourth button.
        switch (textDefaultSize) {
        case 14:
            select = 0;
            break;
        case 16:
            select = 1;
            break;
        case 18:
            select = 2;
            break;
        case 20:
            select = 3;
            break;
        case 22:
            select = 4;
            break;
        default:
            break;
        }
        ((RadioButton) radioGroup.getChildAt(select)).setChecked(true);
        // The listener is attached after the initial check, so restoring the saved size does not
        // trigger a save.
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Stays 18 if an unknown id is checked, and that value is still saved.
                        int select = 18;
                        switch (checkedId) {
                        case R.id.sBtn:
                            showAbstractContent.setTextSize(14f);
                            select = 14;
                            break;
                        case R.id.mBtn:
                            showAbstractContent.setTextSize(16f);
                            select = 16;
                            break;
                        case R.id.lBtn:
                            showAbstractContent.setTextSize(18f);
                            select = 18;
                            break;
                        case R.id.xlBtn:
                            showAbstractContent.setTextSize(20f);
                            select = 20;
                            break;
                        case R.id.xxlBtn:
                            showAbstractContent.setTextSize(22f);
                            select = 22;
                            break;
                        default:
                            break;
                        }
                        // Saved under the same "textSize" key that onCreate reads, so the chosen
                        // size survives restarts.
                        Editor editor = pre.edit();
                        editor.putInt("textSize", select);
                        editor.commit();
                    }
                });
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                fontPop.dismiss();
            }
        });

        // The popup is created after its content listeners are set; showing it is left to the more
        // popup's font row.
        fontPop = new PopupWindow(fontView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        fontPop.setOutsideTouchable(true);
        fontPop.setTouchable(true);
        fontPop.setFocusable(true);
        fontPop.setAnimationStyle(R.style.AnimBottom);
        fontPop.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.select_pop_bg));
    }

    /**
     * 设置列表布局view
     */
    @SuppressWarnings("deprecation")
    private void initListview() {
        // Wires the result list with a header for recommendations, sort, filter and advanced
        // search, and a footer for the load-more text and spinner.
        textResultLv = (ListView) findViewById(R.id.listview);
        // The adapter shares textlvData, so handleLvData changes show after notifyDataSetChanged.
        textAdapter = new TextAdapter(this, textlvData);
        textlv_footer = getLayoutInflater()
                .inflate(R.layout.listview_footer, null);
        textlv_foot_more = (TextView) textlv_footer
                .findViewById(R.id.listview_foot_more);
        textlv_foot_progress = (ProgressBar) textlv_footer
                .findViewById(R.id.listview_foot_progress);

        // listview的顶部显示界面
        textlv_header = getLayoutInflater().inflate(
                R.layout.filter_pop_list_header, null);
        showRecommandText = (TextView) textlv_header
                .findViewById(R.id.showRecommandText);// 主题词推荐
        mulTextView = (MultipleTextView) textlv_header
                .findViewById(R.id.mulTextView);
        sortImage = (ImageView) textlv_header.findViewById(R.id.sortImage);
        showFilterText = (TextView) textlv_header
                .findViewById(R.id.showFilterText);
        filterImage = (ImageView) textlv_header.findViewById(R.id.filterImage);

        sortLinear = (LinearLayout) textlv_header.findViewById(R.id.sortLinear);
        showSortType = (TextView) textlv_header.findViewById(R.id.showSortType);
        filterLinear = (LinearLayout) textlv_header
                .findViewById(R.id.filterLinear);
        highLinear = (LinearLayout) textlv_header
                .findViewById(R.id.highLinear);
        showHighSearchText = (TextView) textlv_header
                .findViewById(R.id.showHighSearchText);
        showHighSearchImage = (ImageView) textlv_header
                .findViewById(R.id.showHighSearchImage);

        // The header and footer are added before setAdapter, which older ListView versions
        // require. Because of the header, adapter positions are offset by one from textlvData
        // indexes.
        textResultLv.addHeaderView(textlv_header);
        textResultLv.addFooterView(textlv_footer);
        textResultLv.setAdapter(textAdapter);
        // The handler closes over these views and the page size, so its load states apply to this
        // list and footer only.
        resultLvHandler = getLvHandler(textResultLv, textAdapter,
                textlv_foot_more, textlv_foot_progress, UIHelper.PAGE_SIZE,
                stateLayout1);

        mulTextView.setOnMultipleTVItemClickListener(this);
        mulTextView.setOnMultipleTVItemLongClickListener(this);

        sortLinear.setOnClickListener(this);
        filterLinear.setOnClickListener(this);
        highLinear.setOnClickListener(this);
        // Press feedback for the advanced search entry; returning false lets the click reach
        // onClick.
        highLinear.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showHighSearchImage
                            .setImageResource(R.drawable.high_search_press_ico);
                    showHighSearchText.setTextColor(getResources().getColor(
                            R.color.orange));
                    break;
                case MotionEvent.ACTION_UP:
                    showHighSearchImage
                            .setImageResource(R.drawable.high_search_ico);
                    showHighSearchText.setTextColor(getResources().getColor(
                            R.color.content_black));
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        // Loads the tapped row's abstract into the detail panel.
        textResultLv
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int pos, long arg3) {

                        // Footer clicks are ignored. Any other row loads that article's abstract,
                        // forgets the last article's translation, collapses the author block again
                        // and resets the download button text.
                        if (view != textlv_footer) {
                            // 数据集实际对应list view展示数据的位置需要向前-1，因为多了一个头布局
                            int position = pos - 1;
                            // Position 0 is the header row, so a header tap gives -1, which is
                            // clamped to 0 and loads the first article.
                            if (position < 0) {
                                position = 0;
                            }
                            abstractId = textlvData.get(position).getId();
                            isCn = isTranslated = false;
                            // Action 1 means no loading dialog and no offline toast; when offline
                            // nothing happens.
                            loadContentData(1);
                            showAuthorBtn.setVisibility(View.VISIBLE);
                            showAuthor.setVisibility(View.GONE);
                            downloadPdfBtn.setText("免费文献");
                        }
                    }
                });
        // 滚动到底部时加载下一页
        textResultLv.setOnScrollListener(new OnScrollListener() {
            // Only scroll state changes are handled here; onScroll does nothing.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!textlvData.isEmpty()) {
                    // 判断是否滚动到底部
                    boolean scrollEnd = false;
                    try {
                        // The footer is the last row, so when its position equals the last visible
                        // one the bottom has been reached. If the lookup throws, scrollEnd stays
                        // false.
                        if (view.getPositionForView(textlv_footer) == view
                                .getLastVisiblePosition())
                            scrollEnd = true;
                    } catch (Exception e) {
                    }
                    int lvDataState = StringUtils.toInt(textResultLv.getTag());
                    // Loads only while the tag says MORE. It switches to LOADING first so that
                    // further scroll events start no second request before the handler answers.
                    if (scrollEnd && lvDataState == UIHelper.LISTVIEW_DATA_MORE) {
                        textResultLv.setTag(UIHelper.LISTVIEW_DATA_LOADING);
                        textlv_foot_more.setText(R.string.load_ing);
                        textlv_foot_progress.setVisibility(View.VISIBLE);
                        // 当前页码
                        int pageIndex = (allSum / UIHelper.PAGE_SIZE) + 1;
                        // Example: after two full pages allSum equals 2 × PAGE_SIZE, so page 3 is
                        // requested as ACTION_SCROLL with no dialog.
                        loadTextData(false, pageIndex, resultLvHandler,
                                UIHelper.ACTION_SCROLL, selectParams(intentFlag));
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
     * listview数据处理的方法
     * 
     * @param lv
     *            listView 监听视图
     * @param adapter
     *            适配器
     * @param more
     *            底部文本
     * @param progress
     *            底部进度条
     * @param pageSize
     *            每页数量
     * @return
     */
    private Handler getLvHandler(final ListView lv,
            final BaseAdapter adapter, final TextView more,
            final ProgressBar progress, final int pageSize,
            final StateLayout1 stateLayout) {
        // Created on the main thread, so handleMessage runs there and may touch views and
        // textlvData.
        return new Handler() {
            public void handleMessage(Message msg) {
                // msg.what is the page's row count on success and -1 on failure; arg1 carries the
                // action.
                if (msg.what >= 0) {
                    handleLvData(msg);
                    // A short page means the server has no more rows, so the tag becomes FULL. A
                    // page of exactly pageSize rows leaves MORE so the next scroll fetches again.
                    // A larger count sets no tag.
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
                // State 4 is set after every reply, and the list buttons reappear unless the empty
                // check below hides them again.
                stateLayout.setStateType(4);
                translateBtn.setVisibility(View.VISIBLE);
                totopBtn.setVisibility(View.VISIBLE);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // With no rows at all, the list becomes EMPTY, the footer text is cleared and
                // state 3 is shown instead.
                if (adapter.getCount() == 0) {
                    lv.setTag(UIHelper.LISTVIEW_DATA_EMPTY);
                    more.setText("");
                    translateBtn.setVisibility(View.INVISIBLE);
                    totopBtn.setVisibility(View.INVISIBLE);
                    stateLayout.setStateType(3);
                }
                progress.setVisibility(View.GONE);
                // Jumps back to the top only for ACTION_REFRESH replies.
                if (msg.arg1 == UIHelper.ACTION_REFRESH) {
                    lv.setSelection(0);
                }
            }
        };
    }

    /**
     * lv数据的处理
     * 
     * @param msg
     */
    @SuppressWarnings({ "unchecked" })
    private void handleLvData(Message msg) {
        // Only called for what >= 0, so msg.obj is always the row list here, never the exception.
        switch (msg.arg1) {
        case UIHelper.ACTION_SCROLL:// 上拉加载
            ArrayList<TextBean> tempTextList = (ArrayList<TextBean>) msg.obj;
            // Scrolling appends, so allSum grows by this page's count. Example: 2 × PAGE_SIZE plus
            // a 7-row page gives 2 × PAGE_SIZE + 7, and the tag becomes FULL.
            allSum += msg.what;
            textlvData.addAll(tempTextList);
            break;
        case UIHelper.ACTION_INIT:// 刷新处理
        case UIHelper.ACTION_REFRESH:
            ArrayList<TextBean> tempTextList1 = (ArrayList<TextBean>) msg.obj;
            // Init and refresh replace the list, so allSum restarts at this page's count.
            allSum = msg.what;
            textlvData.clear();
            textlvData.addAll(tempTextList1);
            // arg2 is the server's total hit count; the toast appears only on init and only when
            // it is above 0.
            if (UIHelper.ACTION_INIT == msg.arg1 && msg.arg2 > 0) {
                NewToast.makeText(this,
                        getString(R.string.new_toast_message, msg.arg2), false)
                        .show();
            }
            break;
        default:
            break;
        }
    }

    /**
     * 加载网络文本数据
     * 
     * @param isShowDialog
     *            是否显示等待框
     * @param pageIndex
     *            当前页码
     * @param handler
     *            数据更新处理器
     * @param action
     *            请求网络数据动作
     * @param map
     *            请求参数
     */
    private void loadTextData(boolean isShowDialog, final int pageIndex,
            final Handler handler, final int action,
            final HashMap<String, String> map) {
        // One loading dialog is created lazily and shared by every loader in this class. Both
        // handlers dismiss it.
        if (isShowDialog) {
            if (loadingDialog == null) {
                loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
            }
            loadingDialog.show();
        }
        // On init the footer stays hidden until the first page answers; scroll loads show it with
        // the spinner.
        if (action == UIHelper.ACTION_INIT) {
            textlv_footer.setVisibility(View.INVISIBLE);
        } else {
            textlv_footer.setVisibility(View.VISIBLE);
        }

        // The network call runs on a plain thread; results go back only through the handler's
        // Message.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    // Written into the caller's map itself, so when that map is the shared
                    // IntentData map the sort stays stored there too.
                    map.put("DispSort", sortType);
                    // Paging keys go in first and the caller's entries are copied over them, so a
                    // PageNo in the map would override pageIndex.
                    paramMap.put("PageNo", pageIndex + "");
                    paramMap.put("PageSize", String.valueOf(UIHelper.PAGE_SIZE));
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramMap.put(entry.getKey(), entry.getValue());
                    }
                    TextList list = Parse.parseTextList(
                            TextSearchResultActivity.this,
                            ConstVar.TEXT_SEARCH_URL, paramMap);
                    // A missing or "0" search number leaves the previous lastSearchNum in place.
                    if (!StringUtils.isEmpty(list.getSearchNo())
                            && !list.getSearchNo().equals("0")) {
                        lastSearchNum = list.getSearchNo();
                    }
                    // Row count, row list and total together form the success message that
                    // getLvHandler reads.
                    msg.what = list.getTextList().size();
                    msg.obj = list.getTextList();
                    msg.arg2 = list.getTotalNum();
                } catch (Exception e) {
                    Debugs.debug("TextSearchResultActivity......loadTextData....."
                            + e.toString());
                    // what -1 is the only failure signal the list handler checks; obj holds the
                    // exception.
                    msg.what = -1;
                    msg.obj = e;
                }
                // Set on both paths so the handler knows whether to append or replace.
                msg.arg1 = action;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 翻译中文检索词并加载推荐词
     * 
     * @param word
     *            中文检索词
     */
    private void loadTranslateData(final String word) {
        // Translates a Chinese keyword, then asks for theme recommendations for the first
        // translation. Both lists are appended to mulTvData in that order and shown under the
        // English label by case 3.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    HashMap<String, String> translateParamMap = new HashMap<String, String>();
                    translateParamMap.put("p", word);
                    ArrayList<String> translateList = Parse
                            .getTranslateList(
                                    TextSearchResultActivity.this,
                                    ConstVar.CN_TRANSLATE_URL, translateParamMap);
                    // With no translation, mulTvData keeps its previous content and the theme
                    // request is skipped.
                    if (translateList != null && translateList.size() > 0) {
                        mulTvData.clear();
                        mulTvData.addAll(translateList);

                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("GoName", "meshone");
                        // Only the first translation is used as the theme search word.
                        paramMap.put("Seaword", translateList.get(0));
                        paramMap.put("PageNo", "1");
                        paramMap.put("PageSize", "1");
                        ArrayList<String> list = Parse.getThemeRecommend(
                                TextSearchResultActivity.this,
                                ConstVar.THEME_SEARCH_URL, paramMap);
                        mulTvData.addAll(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // what is set to 3 after the try, even after an exception, so case 3 always runs
                // and hides the label if mulTvData is empty.
                msg.what = 3;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 加载主题词推荐数据
     * 
     * @param word
     *            检索词
     */
    private void loadRecommendData(final String word) {
        // Fetches theme recommendations for an English keyword and replaces mulTvData with them.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("GoName", "meshone");
                    paramMap.put("Seaword", word);
                    paramMap.put("PageNo", "1");
                    paramMap.put("PageSize", "1");
                    ArrayList<String> list = Parse.getThemeRecommend(
                            TextSearchResultActivity.this,
                            ConstVar.THEME_SEARCH_URL, paramMap);
                    mulTvData.clear();
                    mulTvData.addAll(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // Set after the try, so case 1 runs whether or not the request failed.
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 加载筛选数据
     * 
     */
    private void loadFilterData() {
        // Refills the filter groups from cached data off the main thread, then posts code 2 so the
        // adapter redraws.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // Set before parsing, so it is -1 only if clearing or adding throws. Handler
                    // has no case for -1, so it then only closes the loading dialog.
                    msg.what = 2;
                    filterData.clear();
                    filterData.addAll(parseFilterList());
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
     * 解析筛选条件数据
     * 
     * @return
     */
    private ArrayList<Filter> parseFilterList() {
        // Reads a JSON array cached under "filter" and groups it. An item whose key is "Class"
        // starts a new group named by its Name, and each item after it is added to that group.
        // Example: Class X, k1, Class Y, k2 gives X [k1] and Y [k2].
        ArrayList<Filter> filterList = new ArrayList<Filter>();
        Filter filter = null;
        try {
            String jsonStr = (String) Tool.readObject(this, "filter");
            JSONArray resultArray = new JSONArray(jsonStr);
            for (int k = 0; k < resultArray.length(); k++) {
                JSONObject jsonObject = (JSONObject) resultArray.get(k);
                String key = jsonObject.getString("key");
                String value = jsonObject.getString("Name");
                // Matched without case, so "class" or "CLASS" also starts a group.
                if (key.equalsIgnoreCase("Class")) {
                    if (filter != null) {
                        filterList.add(filter);
                    }
                    filter = new Filter();
                    filter.setType(value);
                } else {
                    MyMap myMap = new MyMap();
                    myMap.setKey(key);
                    myMap.setValue(value);
                    // Items that come before the first Class entry have no group and are dropped.
                    if (filter != null) {
                        filter.getList().add(myMap);
                    }
                }
                // The last group has no following Class entry to close it, so it is added when the
                // final element is reached. An empty array returns an empty list.
                if (k == resultArray.length() - 1) {
                    filterList.add(filter);
                }
            }

        } catch (Exception e) {
            // On any error, the groups collected so far are returned.
            System.out
                    .println("TextSearchResultActivity.....parseFilterList....."
                            + e.toString());
        }
        return filterList;
    }

    /**
     * 根据跳转标识选择请求参数
     * 
     * @param flag
     * @return
     */
    private HashMap<String, String> selectParams(String flag) {
        // Example: flag "fmrs" with keyword "asthma" gives a new map with GoName top_free and
        // post_words asthma. Any other flag returns the shared IntentData map itself, not a copy.
        HashMap<String, String> map = null;
        if (flag.equals("fmrs")) {
            map = new HashMap<String, String>();
            map.put("GoName", "top_free");
            map.put("post_words", searchKeyword);
        } else {
            map = IntentData.getInstance().getParamMap();
        }
        return map;
    }

    /**
     * 加载内容
     */
    private void loadData() {
        // Starts the first result page, the keyword recommendations and the filter groups in
        // parallel; they answer in any order through the two handlers.
        if (NetworkUtils.isNetworkConnected((TextSearchResultActivity.this))) {
            if (textlvData.isEmpty()) {
                // State 2 covers the screen until the first page answers with state 4 or 3.
                stateLayout1.setStateType(2);
                loadTextData(false, 1, resultLvHandler, UIHelper.ACTION_INIT,
                        selectParams(intentFlag));
                if (!StringUtils.isEmpty(searchKeyword)) {
                    // English keywords get theme recommendations directly. Chinese keywords
                    // without "=" are translated first. Any other keyword gets no recommendations.
                    if (StringUtils.isEnglish(searchKeyword)) {
                        loadRecommendData(searchKeyword);
                    } else if (StringUtils.isChinese(searchKeyword)
                            && !searchKeyword.contains("=")) {
                        loadTranslateData(searchKeyword);
                    }
                }
                // Filter groups load whatever the keyword is.
                loadFilterData();
            }
        } else {
            // State 1 is shown offline; nothing is requested.
            stateLayout1.setStateType(1);
        }
    }

    // 数据
    private TextBean textBean;
    /**
     * Chinese title and abstract keyed "title" and "content", set by loadTranslate just before it
     * posts code 7.
     */
    private HashMap<String, String> cnMap;
    /**
     * Id of the tapped article. The abstract, request, collect, translate, checkPdf and download
     * paths all read it when they run.
     */
    private String abstractId;
    /**
     * True while the panel shows the Chinese translation.
     */
    private boolean isCn = false;
    /**
     * True once cnMap holds the translation for the current abstractId; a row tap clears it.
     */
    private boolean isTranslated = false;
    private int textDefaultSize = 18;
    /**
     * Save directory and file paths set by checkPdf and DownloadPdf; pdfFilePath is what the
     * reader activity receives.
     */
    private String savePath = "";
    private String pdfFilePath = "";
    private String tmpFilePath = "";

    /**
     * Main-thread handler for everything except list pages. Codes: 1 theme words, 2 filters, 3
     * translated-keyword words, 4 abstract, 5 error toast, 6 server message, 7 show Chinese, 8
     * show English.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // Case 1 shows the words under the theme recommendation label and hides the label row
            // when the list is empty.
            case 1:
                if (mulTvData.size() > 0) {
                    showRecommandText.setVisibility(View.VISIBLE);
                    showRecommandText.setText("主题词推荐");
                    mulTextView.setTextViews(mulTvData);
                } else {
                    showRecommandText.setVisibility(View.GONE);
                }
                break;
            case 2:// 筛选
                filterListAdapter.notifyDataSetChanged();
                break;
            // Same drawing as case 1 but with the English keyword label, because these words came
            // from a translated Chinese keyword.
            case 3:// 推荐
                if (mulTvData.size() > 0) {
                    showRecommandText.setVisibility(View.VISIBLE);
                    showRecommandText.setText("英文检索词推荐");
                    mulTextView.setTextViews(mulTvData);
                } else {
                    showRecommandText.setVisibility(View.GONE);
                }
                break;
            // Fills the abstract panel from the TextBean the loader attached; obj is null only for
            // messages built without one.
            case 4:
                if (msg.obj != null) {
                    TextBean text = (TextBean) msg.obj;
                    showAbstractTitle.setText(text.getTitle());
                    // Author block layout: author, then bookname.year, then the address, then the
                    // id, each ending a line with ";".
                    showAuthor.setText(text.getAuthor() + ";\n" + text.getBookname() + "."
                            + text.getYear() + ";\n" + text.getAuthorAdd()
                            + ";\n" + text.getId());
                    showAbstractContent.setText(text.getAbstractEn());
                    // Chooses the button by link. No link hides both. A link ending in "pdf", such
                    // as ".../a.pdf", shows the download button. Any other link, such as
                    // ".../a.html", shows the free web link button.
                    String abstractAddress = text.getAbstarctUrl();
                    if (StringUtils.isEmpty(abstractAddress)) {
                        downloadPdfBtn.setVisibility(View.GONE);
                        freeBtn.setVisibility(View.GONE);
                    } else {
                        if (abstractAddress.endsWith("pdf")) {
                            downloadPdfBtn.setVisibility(View.VISIBLE);
                            freeBtn.setVisibility(View.GONE);
                        } else {
                            downloadPdfBtn.setVisibility(View.GONE);
                            freeBtn.setVisibility(View.VISIBLE);
                        }
                    }
                    // Hides the no-record placeholder once an abstract is shown.
                    if (norecordLinear.getVisibility() == View.VISIBLE) {
                        norecordLinear.setVisibility(View.GONE);
                    }
                }
                break;
            // Case 5 is the shared failure code for the abstract, request, collect and translate
            // loaders.
            case 5:
                Toast.makeText(TextSearchResultActivity.this, "数据请求错误",
                        Toast.LENGTH_SHORT).show();
                break;
            // Case 6 toasts the server's own reply text for request and collect.
            case 6:
                if (msg.obj != null) {
                    Toast.makeText(TextSearchResultActivity.this, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 7:
                // isTranslated stays true until another row is tapped, so later toggles reuse
                // cnMap without a new request.
                isCn = true;
                isTranslated = true;
                if (cnMap != null) {
                    showAbstractTitle.setText(cnMap.get("title"));
                    showAbstractContent.setText(cnMap.get("content"));
                }
                break;
            // Case 8 is posted only from onClick when both flags are true.
            case 8:
                isCn = false;
                // Message 8 restores the English title and abstract from textBean, which is null
                // when the abstract failed to load.
                if (textBean != null) {
                    showAbstractTitle.setText(textBean.getTitle());
                    showAbstractContent.setText(textBean.getAbstractEn());
                }
                break;
            default:
                break;
            }
            // Every message, whatever its code, closes the shared loading dialog if it is showing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        };
    };

    /**
     * 加载摘要内容
     * 
     */
    private void loadContentData(final int action) {
        // Action 1 comes from row taps: it shows no offline toast and no dialog. Any other action
        // shows both.
        if (!NetworkUtils
                .isNetworkConnected((TextSearchResultActivity.this))) {
            if (action != 1) {
                Toast.makeText(TextSearchResultActivity.this,
                        "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (action != 1) {
                if (loadingDialog == null) {
                    loadingDialog = DialogWidget.createLoadingDialog(
                            (TextSearchResultActivity.this), "正在提交...");
                }
                loadingDialog.show();
            }
            // Fetches the abstract for abstractId. A null result or any exception posts 5; success
            // posts 4 with the bean.
            Runnable runnable = new Runnable() {
                public void run() {
                    Message msg = new Message();
                    try {
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("GoName", "get_content");
                        paramMap.put("vid", abstractId);
                        // textBean is replaced from this worker thread. The download, free-link
                        // and copy handlers read it later, so they see the last abstract that
                        // loaded.
                        textBean = Parse
                                .getAbstractInfo(TextSearchResultActivity.this,
                                        ConstVar.FMRS_SEARCH_URL, paramMap);
                        if (textBean == null) {
                            msg.what = 5;
                        } else {
                            msg.what = 4;
                            msg.obj = textBean;
                        }
                    } catch (Exception e) {
                        msg.what = 5;
                    }
                    handler.sendMessage(msg);
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * 请求全文
     */
    private void requestAbstract() {
        // The logged-in user is read from the object stored under "user" and captured for the
        // worker thread.
        final UserInfo user = (UserInfo) Tool.readObject(this, "user");
        if (!NetworkUtils
                .isNetworkConnected((TextSearchResultActivity.this))) {
            Toast.makeText(TextSearchResultActivity.this, "网络连接断开，请检查网络后重试！",
                    Toast.LENGTH_SHORT).show();
        } else {
            // The request is sent only after the agreement dialog's positive button; the negative
            // button opens the agreement page instead.
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("本人为医学工作者/医学研究人员，本人承诺严格遵守著作权法规定，所请求文献全文仅是为了科研、学习或教学所用，保证不擅自传播所获取文献，不把文献全文用于任何商业目的！");
            builder.setTitle("请求文献协议");
            builder.setPositiveButton("同意协议",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (loadingDialog == null) {
                                loadingDialog = DialogWidget
                                        .createLoadingDialog(
                                                (TextSearchResultActivity.this),
                                                "正在提交...");
                            }
                            loadingDialog.show();
                            // Submits a full-text request for abstractId with the user's
                            // credentials and contact details.
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    Message msg = new Message();
                                    try {
                                        HashMap<String, String> paramMap = new HashMap<String, String>();
                                        paramMap.put("GoName", "submit");
                                        paramMap.put("UserName",
                                                user.getUserPhone());
                                        paramMap.put("PassWord", user.getPwd());
                                        // Product code "b" here, lower case; collectAbstract sends
                                        // "B".
                                        paramMap.put("Product", "b");
                                        paramMap.put("PostMail", user.getEmail());
                                        paramMap.put("PostPhone",
                                                user.getUserPhone());
                                        paramMap.put("vid", abstractId);
                                        ReceiveMessage reMsg = Parse
                                                .parseResult(
                                                        TextSearchResultActivity.this,
                                                        ConstVar.REQUEST_COLLECT_URL,
                                                        paramMap);
                                        // Code 6 shows the server's reply whether the request
                                        // succeeded or not; only success also broadcasts.
                                        msg.what = 6;
                                        msg.obj = reMsg.getMsg();
                                        if (reMsg.isSuccess()) {
                                            // Category 6 marks a full-text request in the
                                            // collect-count broadcast.
                                            sendBroadcast(6, 1);
                                        }
                                    } catch (Exception e) {
                                        msg.what = 5;
                                    }
                                    handler.sendMessage(msg);
                                }
                            };
                            new Thread(runnable).start();
                        }
                    });

            // Opens a web page with the request rules in WebActivity.
            builder.setNegativeButton("查看协议",
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(context,
                                    WebActivity.class);
                            intent.putExtra("url",
                                    "http://terms.example/links/mess/620.htm");
                            intent.putExtra("title", "全文请求提交规定");
                            context.startActivity(intent);
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * 收藏摘要
     */
    private void collectAbstract() {
        // Saves the current abstract to the user's collection with no agreement step, reusing the
        // request endpoint with GoName collect.
        final UserInfo user = (UserInfo) Tool.readObject(this, "user");
        if (!NetworkUtils
                .isNetworkConnected((TextSearchResultActivity.this))) {
            Toast.makeText(TextSearchResultActivity.this, "网络连接断开，请检查网络后重试！",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (loadingDialog == null) {
                loadingDialog = DialogWidget
                        .createLoadingDialog(
                                (TextSearchResultActivity.this),
                                "正在提交...");
            }
            // Shows the shared loading dialog; the code 5 or 6 reply closes it.
            loadingDialog.show();
            Runnable runnable = new Runnable() {
                public void run() {
                    Message msg = new Message();
                    try {
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("GoName", "collect");
                        paramMap.put("UserName", user.getUserPhone());
                        paramMap.put("PassWord", user.getPwd());
                        paramMap.put("Product", "B");
                        paramMap.put("vid", abstractId);
                        ReceiveMessage reMsg = Parse
                                .parseResult(
                                        TextSearchResultActivity.this,
                                        ConstVar.REQUEST_COLLECT_URL,
                                        paramMap);
                        msg.what = 6;
                        msg.obj = reMsg.getMsg();
                        if (reMsg.isSuccess()) {
                            // Category 4 marks a collection in the collect-count broadcast.
                            sendBroadcast(4, 1);
                        }

                    } catch (Exception e) {
                        msg.what = 5;
                    }
                    handler.sendMessage(msg);
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * 翻译功能
     */
    private void loadTranslate() {
        // Fetches the Chinese title and abstract in two sequential requests. Example: abstractId
        // "123" sends sid "ti_123", then "ab_123", both in format 2.
        if (!NetworkUtils
                .isNetworkConnected((TextSearchResultActivity.this))) {
            Toast.makeText(TextSearchResultActivity.this, "网络连接断开，请检查网络后重试！",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (loadingDialog == null) {
                loadingDialog = DialogWidget.createLoadingDialog(
                        (TextSearchResultActivity.this), "正在翻译...");
            }
            loadingDialog.show();
            Runnable runnable = new Runnable() {
                public void run() {
                    Message msg = new Message();
                    try {
                        HashMap<String, String> result = new HashMap<String, String>();
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("sid", "ti_" + abstractId);
                        paramMap.put("format", "2");
                        String titleCn = Parse.parseAbstractTranslate(
                                TextSearchResultActivity.this,
                                ConstVar.TRANSLATE_URL, paramMap);
                        result.put("title", titleCn);

                        HashMap<String, String> contentParamMap = new HashMap<String, String>();
                        contentParamMap.put("sid", "ab_" + abstractId);
                        contentParamMap.put("format", "2");
                        String contentCn = Parse.parseAbstractTranslate(
                                TextSearchResultActivity.this,
                                ConstVar.TRANSLATE_URL, contentParamMap);
                        result.put("content", contentCn);
                        // cnMap is assigned only after both requests return, so a failure in
                        // either posts 5 and leaves the earlier cnMap untouched.
                        msg.what = 7;
                        cnMap = result;
                    } catch (Exception e) {
                        msg.what = 5;
                    }
                    handler.sendMessage(msg);
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * 检查文章是否存在
     * 
     * @param abstractId
     */
    private boolean checkPdf(String abstractId) {
        // Builds "<external storage>/metstr/pdf/metstr_<id>.pdf" and reports whether it exists,
        // creating the folder if needed. Example: id "42" gives ".../metstr/pdf/metstr_42.pdf". An
        // empty or null id returns false.
        boolean isExists = false;
        if (!StringUtils.isEmpty(abstractId)) {
            String pdfName = "metstr_" + abstractId + ".pdf";
            // Without mounted external storage, pdfFilePath is left as it was before the call.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                savePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/metstr/pdf/";
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                pdfFilePath = savePath + pdfName;
            }

            if (pdfFilePath != null && pdfFilePath != "") {
                File pdfFile = new File(pdfFilePath);
                if (pdfFile.exists()) {
                    isExists = true;
                }
            }
        }
        return isExists;
    }

    /**
     * 发送广播
     * 
     * @param category
     * @param num
     */
    private void sendBroadcast(int category, int num) {
        // Broadcasts "update_collect_num" with a category and count. This class sends category 4
        // for collect, 6 for request and 7 for a finished download, each with count 1.
        Intent mIntent = new Intent("update_collect_num");
        mIntent.putExtra("category", category);
        mIntent.putExtra("num", num);
        sendBroadcast(mIntent);
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks from the list screen, the abstract panel and the list header by view
        // id.
        switch (view.getId()) {
        // Back and the search bar both just close this screen.
        case R.id.backLinear:
        case R.id.searchLinear:
            finish();
            break;
        case R.id.moreBtn:
            morePop.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, 0);
            break;
        // Reveals the author block; a row tap hides it again.
        case R.id.showAuthorBtn:
            showAuthorBtn.setVisibility(View.GONE);
            showAuthor.setVisibility(View.VISIBLE);
            break;
        case R.id.downloadPdfBtn:
            // Reads the link from the abstract last loaded into textBean.
            String urls = textBean.getAbstarctUrl();
            // Links that contain "pmc" after their first character are opened as web pages. The
            // URL is cut before its first "pdf", so ".../PMC1/pdf/a.pdf" opens ".../PMC1/", and a
            // link with no "pdf" opens unchanged. Other links are downloaded, or read once saved.
            if (urls != null && urls != "" && urls.indexOf("pmc") > 0) {
                String weburl[] = urls.split("pdf");
                if (weburl != null && weburl.length > 1) {
                    urls = weburl[0];
                } else {
                    urls = textBean.getAbstarctUrl();
                }
                Intent webUrlIntent = new Intent(context, WebActivity.class);
                webUrlIntent.putExtra("url", urls);
                webUrlIntent.putExtra("title", "免费文献阅读");
                context.startActivity(webUrlIntent);
            } else if (checkPdf(abstractId)) {
                Intent pdfIntent = new Intent(this, ShowPdfActivity.class);
                pdfIntent.putExtra("path", pdfFilePath);
                startActivity(pdfIntent);
            } else {
                // The download record is written before the download runs, so it exists even if
                // the download fails.
                dbManager.insertDownloadRecord(textBean.getId(), "B", textBean.getTitle(), sdf.format(new java.util.Date()));
                new DownloadPdf().execute(urls);
            }
            break;
        // Opens the abstract's link in the in-app browser.
        case R.id.freeBtn:
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", textBean.getAbstarctUrl());
            intent.putExtra("title", "文献");
            startActivity(intent);
            break;
        case R.id.requestLinear:
            // Only users whose access string contains "A" or "a" may request full text; everyone
            // else gets a refusal toast.
            UserInfo user = (UserInfo) Tool.readObject(this, "user");
            if (user != null && (user.getUserAccess().contains("A") || user.getUserAccess().contains("a"))) {
                requestAbstract();
            } else {
                Toast.makeText(this, "您没有权限对此进行操作", Toast.LENGTH_SHORT).show();
            }

            break;
        // Collecting is not gated by access level.
        case R.id.collectLinear:
            collectAbstract();
            break;
        // Flips the adapter's translation display for the whole list and redraws it.
        case R.id.translateBtn:
            if (textAdapter.getIsShowTranslate()) {
                textAdapter.setIsShowTranslate(false);
            } else {
                textAdapter.setIsShowTranslate(true);
            }
            textAdapter.notifyDataSetChanged();
            break;
        case R.id.totopBtn:
            textResultLv.setSelection(0);
            break;
        // Toggles the sort dropdown. Showing it turns the header orange with an up arrow, and the
        // dismiss listener restores the header afterwards.
        case R.id.sortLinear:
            if (sortPop.isShowing()) {
                sortPop.dismiss();
            } else {
                sortPop.showAsDropDown(view);
                showSortType.setTextColor(getResources()
                        .getColor(R.color.orange));
                sortImage.setImageResource(R.drawable.orange_triangle_up);
            }
            break;
        // The header turns orange as soon as the dialog opens; confirm sets the final colour from
        // the selection.
        case R.id.filterLinear:
            if (filterDialog != null) {
                showFilterText
                        .setTextColor(getResources().getColor(R.color.orange));
                filterImage.setImageResource(R.drawable.filter_orange_ico);
                filterDialog.show();
            }
            break;
        // Opens advanced search, marked with "intent" = "text", and finishes this screen.
        case R.id.highLinear:
            intent = new Intent(this, HighSearchActivity.class);
            intent.putExtra("intent", "text");
            startActivity(intent);
            finish();
            break;
        // Three-state toggle. Not Chinese and not fetched fetches the translation. Not Chinese but
        // fetched posts 7. Chinese posts 8. The flags change only when the handler runs later, so
        // at most one branch fires per click.
        case R.id.translateBtn1:
            if (!isCn && !isTranslated) {
                loadTranslate();
            }
            if (!isCn && isTranslated) {
                handler.sendEmptyMessage(7);
            }
            if (isCn && isTranslated) {
                handler.sendEmptyMessage(8);
            }
            break;
        case R.id.totopBtn1:
            // Scrolls the abstract panel, not the result list, back to the top.
            scrollView.smoothScrollTo(0, 0);
            break;
        default:
            break;
        }
    }

    /**
     * 推荐词的点击事件
     */
    @Override
    public void onMultipleTVItemClick(View view, int position) {
        // Runs a new keyword search for the tapped word, replacing the list; the recommendations
        // themselves are not reloaded.
        if (NetworkUtils.isNetworkConnected((TextSearchResultActivity.this))) {
            intentFlag = "fmrs";
            searchKeyword = mulTvData.get(position);
            // Drops everything from the first "(". Example: "Asthma (12)" becomes "Asthma " with
            // the trailing space kept.
            if (searchKeyword.contains("(")) {
                searchKeyword = searchKeyword.substring(0,
                        searchKeyword.indexOf("("));
            }
            showSearch.setText(searchKeyword);
            // Page 1 as ACTION_INIT with the loading dialog, using the keyword parameters because
            // intentFlag is now "fmrs".
            loadTextData(true, 1, resultLvHandler, UIHelper.ACTION_INIT,
                    selectParams(intentFlag));
        } else {
            Toast.makeText(TextSearchResultActivity.this, "网络没有连接，请稍后再试",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 推荐词的长按事件
     */
    @SuppressLint("NewApi")
    @Override
    public void onMultipleTVItemLongClick(View view, int position) {
        // Also overwrites searchKeyword, so later page loads in "fmrs" mode use the copied word
        // even though the search bar still shows the old one.
        searchKeyword = mulTvData.get(position);
        if (searchKeyword.contains("(")) {
            searchKeyword = searchKeyword
                    .substring(0, searchKeyword.indexOf("("));
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(searchKeyword);
        Toast.makeText(this, "已复制至剪切板", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 switches to "high" mode, so this and later pages use the shared IntentData
        // map; other codes are ignored.
        if (resultCode == 1) {
            intentFlag = "high";
            if (NetworkUtils
                    .isNetworkConnected((TextSearchResultActivity.this))) {
                // State 2 covers the list while page 1 reloads; offline shows state 1 instead.
                stateLayout1.setStateType(2);
                loadTextData(false, 1, resultLvHandler, UIHelper.ACTION_INIT,
                        selectParams(intentFlag));
            } else {
                stateLayout1.setStateType(1);
            }
        }
    }

    /**
     * 异步下载PDF全文
     * 
     */
    private class DownloadPdf extends AsyncTask<String, Integer, String> {

        // 执行之前禁用下载按钮
        @Override
        protected void onPreExecute() {
            // Disabling the button stops a second download of the same file while this one runs.
            downloadPdfBtn.setEnabled(false);
            downloadPdfBtn.setText("正在下载");
        }

        // 执行下载
        @Override
        protected String doInBackground(String... params) {
            // Returns null when the file is saved or already exists, "1" when external storage is
            // not mounted, and "2" on a bad URL or an I/O failure.
            try {
                String pdfName = "metstr_" + abstractId + ".pdf";
                String tmpPdf = "metstr_" + abstractId + ".tmp";
                // Same path rule as checkPdf, plus a ".tmp" sibling that the bytes are written to
                // first.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    savePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/metstr/pdf/";
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    pdfFilePath = savePath + pdfName;
                    tmpFilePath = savePath + tmpPdf;
                }

                if (pdfFilePath != null && pdfFilePath != "") {
                    File pdfFile = new File(pdfFilePath);
                    if (pdfFile.exists()) {
                        // An existing PDF counts as success, so onPostExecute switches the button
                        // to reading.
                        return null;
                    }

                    File tmpFile = new File(tmpFilePath);
                    // Bytes go to the .tmp file, and the rename below gives it the .pdf name only
                    // at end of stream, so checkPdf never finds a half-written PDF.
                    FileOutputStream fos = new FileOutputStream(tmpFile);

                    URL url = new URL(params[0]);
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取到文件的大小
                    int length = conn.getContentLength();
                    // Reads the response body in 1024-byte chunks.
                    InputStream is = conn.getInputStream();

                    int count = 0;
                    byte[] buf = new byte[1024];

                    while (true) {
                        int numread = is.read(buf);
                        // Progress is the running byte count over the content length. Example: a
                        // 2048-byte body gives 50 after the first full read.
                        count += numread;
                        // 更新进度
                        publishProgress((int) (((float) count / length) * 100));
                        // read returns -1 at end of stream; the temp file is renamed to the PDF
                        // name before leaving the loop.
                        if (numread <= 0) {
                            tmpFile.renameTo(pdfFile);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    }
                    // The output file is closed after the rename.
                    fos.close();
                    is.close();
                } else {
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

        /**
         * Shows the percentage as the button text while the download runs.
         */
        @Override
        protected void onProgressUpdate(Integer... progresses) {
            downloadPdfBtn.setText(progresses[0] + "%");
        }

        /**
         * Runs on the main thread with doInBackground's code, and re-enables the button in every
         * case.
         */
        @Override
        protected void onPostExecute(String result) {
            if (result != null && result.equals("1")) {
                Toast.makeText(TextSearchResultActivity.this, "没有检测到SD卡，不能下载",
                        Toast.LENGTH_SHORT).show();
            } else if (result != null) {
                // "2" means the download failed.
                downloadPdfBtn.setText("免费文献");
                Toast.makeText(TextSearchResultActivity.this, "数据请求错误",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Success turns the button into a read action and broadcasts category 7.
                downloadPdfBtn.setText("阅读全文");
                sendBroadcast(7, 1);
            }
            downloadPdfBtn.setEnabled(true);
        }

        /**
         * A cancelled download re-enables the button without changing its text.
         */
        @Override
        protected void onCancelled() {
            downloadPdfBtn.setEnabled(true);
        }

    }

    /**
     * Touches that reach the activity itself close the sort dropdown before normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sortPop != null && sortPop.isShowing()) {
            sortPop.dismiss();
        }
        return super.onTouchEvent(event);
    }

}
