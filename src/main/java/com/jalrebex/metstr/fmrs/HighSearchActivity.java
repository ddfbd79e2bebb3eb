/*
 * Builds an advanced search screen where the user fills condition rows, each pairing a field, a
 * word and a logic operator, and can pick filter options in a dialog. onCreate creates the dialog
 * and its option list first, then the views. It then starts a background thread that parses two
 * stored JSON lists and hands them to the UI thread, which fills the adapters' lists in place. The
 * search button turns the filled rows into entries of the shared IntentData parameter map and a
 * readable keyword string, then opens the result screen. The rows and the filter selections live
 * in listData and limitData, which the adapters share with this activity.
 */
package com.jalrebex.metstr.fmrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.HighSearchAdapter;
import com.jalrebex.metstr.adapter.HighSearchLimitAdapter;
import com.jalrebex.metstr.bean.HighBean;
import com.jalrebex.metstr.bean.Limit;
import com.jalrebex.metstr.bean.MyMap;
import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级检索
 */
public class HighSearchActivity extends Activity implements View.OnClickListener {
    /**
     * Filled from the background thread in initData and read by HighSearchAdapter to show the
     * field names of each row.
     */
    private LinearLayout backLinear;
    private TextView showTitle;
    private Button limitBtn, addBtn, searchBtn;
    private ListView listView;
    private HighSearchAdapter highAdapter;
    private ArrayList<HighBean> listData;
    private ArrayList<MyMap> searchItemList = new ArrayList<MyMap>();
    private HighSearchLimitAdapter limitAdapter;
    private Dialog filterDialog;
    private ArrayList<Limit> limitData;
    private String intentFlag, limitStr = "";

    /**
     * Created with the activity on the UI thread, so both posted runnables and message 1 run
     * there; message 1 redraws the condition rows and the filter options together.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                highAdapter.notifyDataSetChanged();
                limitAdapter.notifyDataSetChanged();
            }
        }

    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.highselect);
        MyApplication.getInstance().addActivity(this);
        intentFlag = getIntent().getStringExtra("intent");
        // Must run before initView and initData because it creates limitData and limitAdapter,
        // which the loader thread and the handler use; calling those first would hit null fields.
        createFilterDialog(this);
        initView();
        initData();
        Parse.userAction("4");
    }

    private void initView() {
        backLinear = (LinearLayout) findViewById(R.id.backLinear);
        showTitle = (TextView) findViewById(R.id.showTitle);
        limitBtn = (Button) findViewById(R.id.limitBtn);
        addBtn = (Button) findViewById(R.id.addBtn);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        listView = (ListView) findViewById(R.id.listView);
        listData = new ArrayList<HighBean>();

        // searchItemList is still empty here; the adapter keeps this same list and sees the fields
        // once initData fills it.
        highAdapter = new HighSearchAdapter(this, listData, searchItemList);
        listView.setAdapter(highAdapter);

        showTitle.setText("高级检索");
        backLinear.setOnClickListener(this);
        limitBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    private void initData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Both parses run off the UI thread because each reads a stored object through
                // Tool.readObject before parsing.
                final ArrayList<MyMap> items = parseHighsearchItem();
                final ArrayList<Limit> limits = parseLimitList();
                // Replaces both lists in place because the adapters hold these same list objects,
                // on the UI thread together with the adapters' refresh.
                handler.post(new Runnable() { public void run() {
                    searchItemList.clear();
                    searchItemList.addAll(items);
                    limitData.clear();
                    limitData.addAll(limits);
                    // Starts with three rows, each defaulting to the first field; if no fields
                    // were loaded, the rows have no field set.
                    for (int i = 0; i < 3; i++) {
                        HighBean high = new HighBean();
                        if (searchItemList.size() > 0) {
                            high.setSearchItem(searchItemList.get(0));
                        }
                        listData.add(high);
                    }
                    highAdapter.notifyDataSetChanged();
                    limitAdapter.notifyDataSetChanged();
                } });
                // Queued after the runnable above on the same handler, so it arrives after the
                // lists are filled and refreshes both adapters once more.
                handler.sendEmptyMessage(1);
            }

        }).start();
    }

    /**
     * Maps each element's "key" and "Name" into a MyMap's key and value, in array order; a JSON
     * error stops parsing and returns the fields read so far.
     */
    private ArrayList<MyMap> parseHighsearchItem() {
        ArrayList<MyMap> list = new ArrayList<MyMap>();
        try {
            String jsonStr = (String) Tool.readObject(this, "high_search_item");
            JSONArray array = new JSONArray(jsonStr);
            JSONObject jsonObject;
            MyMap myMap;
            for (int i = 0; i < array.length(); i++) {
                jsonObject = (JSONObject) array.get(i);
                myMap = new MyMap();
                myMap.setKey(jsonObject.getString("key"));
                myMap.setValue(jsonObject.getString("Name"));
                list.add(myMap);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return list;
    }

    /**
     * Groups a flat array into Limit sections. An element whose key is "Class" (any case) closes
     * the current section and opens a new one typed by its Name, and every other element becomes
     * an option of the open section. Options before the first "Class" element are dropped. For
     * [Class/A, x, y, Class/B, z] the result is A{x, y} and B{z}. Any exception is logged and the
     * sections gathered so far are returned.
     */
    private ArrayList<Limit> parseLimitList() {
        ArrayList<Limit> limitList = new ArrayList<Limit>();
        try {
            String jsonStr = (String) Tool.readObject(this, "high_search_limit");
            JSONArray resultArray = new JSONArray(jsonStr);

            Limit limit = null;
            JSONObject jsonObject;
            String key, value;
            for (int k = 0; k < resultArray.length(); k++) {
                jsonObject = (JSONObject) resultArray.get(k);
                key = jsonObject.getString("key");
                value = jsonObject.getString("Name");
                if (key.equalsIgnoreCase("Class")) {
                    if (null != limit) {
                        limitList.add(limit);
                    }
                    limit = new Limit();
                    limit.setType(value);
                } else {
                    MyMap myMap = new MyMap();
                    myMap.setKey(key);
                    myMap.setValue(value);
                    if (null != limit) {
                        limit.getList().add(myMap);
                    }
                }

                // The last section has no following "Class" element to close it, so it is added
                // when the final element is reached.
                if (k == resultArray.length() - 1) {
                    limitList.add(limit);
                }
            }
        } catch (Exception e) {
            Debugs.debug("HighSearchActivity.....parseLimitList....." + e.toString());
        }

        return limitList;
    }

    /**
     * Shows the filter button in its active style as soon as any option in any section is
     * selected, and in its plain style when none is.
     */
    public void clickLimitItem() {
        MyMap map = null;
        for (int i = 0; i < limitData.size(); i++) {
            for (int j = 0; j < limitData.get(i).getList().size(); j++) {
                map = limitData.get(i).getList().get(j);
                if (map.isSelected() == true) {
                    limitBtn.setTextColor(this.getResources().getColor(R.color.content_black));
                    limitBtn.setBackgroundResource(R.drawable.btn_bg1);
                    return;
                }
            }
        }

        limitBtn.setTextColor(this.getResources().getColor(R.color.light_black));
        limitBtn.setBackgroundResource(R.drawable.clear_btn);
    }

    private void createFilterDialog(Context context) {
        this.filterDialog = new Dialog(context, R.style.MyDialogStyle);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.filter_dialog_layout, null);
        final ListView limitList = (ListView) view.findViewById(R.id.limitList);
        final Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        final Button resetBtn = (Button) view.findViewById(R.id.resetBtn);

        limitData = new ArrayList<Limit>();
        limitAdapter = new HighSearchLimitAdapter(this, limitData);
        limitList.setAdapter(limitAdapter);

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rebuilds the filter from scratch on each confirm as the selected option keys
                // joined by commas. For example, keys a and b give "a,b," and then "a,b" after the
                // trim; with nothing selected it stays empty. Closing the dialog without
                // confirming keeps the previous filter.
                limitStr = "";
                for (int i = 0; i < limitData.size(); i++) {
                    for (int j = 0; j < limitData.get(i).getList().size(); j++) {
                        if (limitData.get(i).getList().get(j).isSelected() == true) {
                            limitStr += limitData.get(i).getList().get(j).getKey() + ",";
                        }
                    }
                }
                if (limitStr.length() > 1) {
                    limitStr = limitStr.substring(0, limitStr.length() - 1);
                }

                filterDialog.dismiss();
            }
        });
        resetBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only clears the selections shown; limitStr keeps its old value until confirm is
                // pressed.
                for (int i = 0; i < limitData.size(); i++) {
                    for (int j = 0; j < limitData.get(i).getList().size(); j++) {
                        limitData.get(i).getList().get(j).setSelected(false);
                    }
                }

                limitAdapter.notifyDataSetChanged();
            }
        });

        filterDialog.setContentView(view);
        filterDialog.setCanceledOnTouchOutside(true);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 carries the search word for the row at "position".
        if (resultCode == 2) {
            // A missing position falls back to the first row.
            listData.get(data.getIntExtra("position", 0)).setSearchWord(data.getStringExtra("content"));
            highAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backLinear:
            finish();
            break;
        case R.id.limitBtn:
            if (null != filterDialog) {
                filterDialog.show();
            }
            break;
        case R.id.searchBtn:
            String keywordStr = "";
            // The map is shared through IntentData, so it is cleared first to drop parameters from
            // earlier searches; GoName is always its first entry.
            IntentData.getInstance().getParamMap().clear();
            IntentData.getInstance().getParamMap().put("GoName", "top_advi");

            String logicStr, itemStr, inputStr, fieldKey;
            for (int i = 0; i < listData.size(); i++) {
                // Each row's logic (0 AND, 1 OR, 2 NOT), field name and search word.
                logicStr = new String[] {"AND", "OR", "NOT"}[listData.get(i).getLogic()];
                itemStr = listData.get(i).getSearchItem().getValue();
                inputStr = listData.get(i).getSearchWord();
                if (!StringUtils.isEmpty(inputStr)) {
                    fieldKey = "";
                    // Finds the field key by matching the row's displayed name; if several fields
                    // share a name the last one wins, and with no match the key is empty.
                    for (int j = 0; j < searchItemList.size(); j++) {
                        if (itemStr.equals(searchItemList.get(j).getValue())) {
                            fieldKey = searchItemList.get(j).getKey();
                        }
                    }

                    // Parameter numbers follow the row index, not the count of filled rows, and
                    // only row 0 goes without an operator. For example, rows Title=cat and OR
                    // Author=li give "(Title = cat) OR (Author = li)" with adv_field1, adv_word1,
                    // adv_aon2, adv_field2 and adv_word2.
                    if (i == 0) {// 第一个
                        keywordStr = "(" + itemStr + " = " + inputStr + ")";
                        IntentData.getInstance().getParamMap().put("adv_field" + (i + 1), fieldKey);
                        IntentData.getInstance().getParamMap().put("adv_word" + (i + 1), inputStr);
                    } else {// 其余条件
                        keywordStr += " " + logicStr + " (" + itemStr + " = " + inputStr + ")";

                        IntentData.getInstance().getParamMap().put("adv_aon" + (i + 1), logicStr);
                        IntentData.getInstance().getParamMap().put("adv_field" + (i + 1), fieldKey);
                        IntentData.getInstance().getParamMap().put("adv_word" + (i + 1), inputStr);
                    }

                    // The filter is sent only when at least one row has a word.
                    if (!StringUtils.isEmpty(limitStr)) {
                        IntentData.getInstance().getParamMap().put("Filter", limitStr);
                    }

                }

            }

            // More than the GoName entry means at least one row was filled; the result screen
            // opens only when this activity was started with a non-empty "intent" extra.
            if (IntentData.getInstance().getParamMap().size() > 1) {
                if (!StringUtils.isEmpty(intentFlag)) {
                    Intent intent = new Intent(this, TextSearchResultActivity.class);
                    intent.putExtra("intent", "high");
                    intent.putExtra("keyword", keywordStr);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, "您尚未输入搜索条件", Toast.LENGTH_SHORT).show();
            }

            break;
        case R.id.addBtn:
            // Rows are capped at six; pressing add with six rows hides the button instead of
            // adding a row.
            if (listData.size() < 6) {
                HighBean high = new HighBean();
                if (searchItemList.size() > 0) {
                    high.setSearchItem(searchItemList.get(0));
                }
                listData.add(high);

                handler.sendEmptyMessage(1);
            } else {
                addBtn.setVisibility(View.GONE);
            }
            break;

        default:
            break;
        }

    }

}
