/*
 * Main search screen: the user picks one of three search types, enters a query and opens the
 * matching result screen, while past queries are stored in a local database and listed below the
 * box. curSelect holds the chosen type as 0, 1 or 2. The type popup and a tap on a history row set
 * it, and search() reads it to save the query with its type and time on a worker thread before
 * starting the result screen. History is reloaded from DBManager on a worker thread in every
 * onResume and applied on the main thread through handler. The search box button opens
 * AutoCompleteActivity for a result, and a long press on a history row offers to join that record
 * to the current query with AND, OR or NOT.
 */
package com.jalrebex.metstr.fmrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.HistoryRecordAdapter;
import com.jalrebex.metstr.adapter.SelectAdapter;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FmrsActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout backLinear, selectLinear, searchLinear, historyLinear;
	private Button showFmrsTypePop, selectTypeBtn, clearBtn, searchboxBtn, clearHistoryBtn;
	private EditText inputContent;
	private ListView historyRecordLv;
	private ImageView imageShadow;
	
	private PopupWindow selectPop, fmrsTypePop;
	private View selectView, fmrsTypeView;
	private HistoryRecordAdapter historyAdapter;
	
	private SimpleDateFormat sdf;
	private DBManager dbManager;
	
	/**
	 * Rows from DBManager; the code reads "record" as the query text and "type" as the stored
	 * curSelect string.
	 */
	private List<HashMap<String, String>> historyList;
	
	/**
	 * These values double as indexes into selectPop's label array and are stored as text in
	 * history rows, so changing one breaks both mappings.
	 */
	private final int TEXT_SEARCH = 0;
	private final int THEME_SEARCH = 1;
	private final int JOURNAL_SEARCH = 2;
	
	private int curSelect = TEXT_SEARCH;
	/**
	 * Operator chosen in the long-press dialog; it is reset to empty each time a dialog is built.
	 */
	private String insertLogic = "";
	
	/**
	 * Runs on the main thread: message 1 shows the history panel and refreshes the list, message 2
	 * hides it. Both are sent from the onResume worker.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				historyLinear.setVisibility(View.VISIBLE);
				historyAdapter.notifyDataSetChanged();
				break;
			case 2:
				historyLinear.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fmrs);
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addActivity(this);
		dbManager = new DBManager(this);
		
		// Minute-precision format for the time saved with each history record.
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		initSelectTypePop();
		initFmrsTypePop();
		initView();
	}
	
	
	private void initView(){
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		selectLinear = (LinearLayout) findViewById(R.id.selectLinear);
		showFmrsTypePop = (Button) findViewById(R.id.showFmrsTypePop);
		selectTypeBtn = (Button) findViewById(R.id.selectTypeBtn);
		imageShadow = (ImageView) findViewById(R.id.imageShadow);
		searchLinear = (LinearLayout) findViewById(R.id.searchLinear);
		inputContent = (EditText) findViewById(R.id.inputContent);
		clearBtn = (Button) findViewById(R.id.clearBtn);
		searchboxBtn = (Button) findViewById(R.id.searchboxBtn);
		historyRecordLv = (ListView) findViewById(R.id.historyRecordLv);
		historyLinear = (LinearLayout) findViewById(R.id.historyLinear);
		clearHistoryBtn = (Button) findViewById(R.id.clearHistoryBtn);
		
		historyList = new ArrayList<HashMap<String,String>>();
		historyAdapter = new HistoryRecordAdapter(FmrsActivity.this, historyList);
		historyRecordLv.setAdapter(historyAdapter);
		
		selectTypeBtn.setOnClickListener(this);
		imageShadow.setOnClickListener(this);
		backLinear.setOnClickListener(this);
		showFmrsTypePop.setOnClickListener(this);
		searchLinear.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		clearHistoryBtn.setOnClickListener(this);
		searchboxBtn.setOnClickListener(this);
		
		// the history list is shown in reverse order
		historyRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// With three stored records, tapping row 0 reads index 3 - 1 - 0 = 2, the last
				// entry in the list. A type other than 1 or 2 falls into the last branch and
				// becomes a text search.
				int type = Integer.parseInt(historyList.get(historyList.size() - 1 - position).get("type"));
				if (type == THEME_SEARCH) {
					curSelect = THEME_SEARCH;
					// These button labels must match the entries with the same index in
					// initSelectTypePop's data array.
					selectTypeBtn.setText("主题词");
				}else if (type == JOURNAL_SEARCH) {
					curSelect = JOURNAL_SEARCH;
					selectTypeBtn.setText("期刊");
				}else {
					curSelect = TEXT_SEARCH;
					selectTypeBtn.setText("文本词");
				}
				// Only fills the box; the search itself runs when the user triggers it.
				inputContent.setText(historyList.get(historyList.size() - 1 - position).get("record"));
			}
		});
		
		historyRecordLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				insertDialog(historyList.get(historyList.size() - 1 - position).get("record")).show();
				return true;
			}
		});
		
		inputContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's search action hides the keyboard and runs the same search() as
				// tapping searchLinear.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){  
                    InputMethodManager imm = (InputMethodManager)inputContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    FmrsActivity.this.search();
                    return true;  
                }  
                return false;
			}
		});
	}
	
	
	private void initSelectTypePop(){
		selectView = getLayoutInflater().inflate(R.layout.slelect_type_pop, null);
		ListView contentLv = (ListView) selectView.findViewById(R.id.selectLv);
	
		final String[] data= new String[]{"文本词", "主题词", "期刊"};
		
		SelectAdapter selectAdapter = new SelectAdapter(FmrsActivity.this, data);
		contentLv.setAdapter(selectAdapter);
		
		// The popup is 180dp wide, wraps its content height and is focusable so its list receives
		// touches.
		selectPop = new PopupWindow(selectView, Tool.dp2px(FmrsActivity.this, 180.0F), LayoutParams.WRAP_CONTENT, true);
		selectPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_pop_bg));
		selectPop.setOutsideTouchable(false);
		selectPop.setTouchable(true);
		
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position maps straight onto the type constants because data follows their order:
				// 0 text, 1 theme, 2 journal.
				curSelect = position;
				if (selectPop.isShowing()) {
					selectPop.dismiss();
					selectTypeBtn.setText(data[position]);
				}
			}
		});
	}
	
	
	private void initFmrsTypePop(){
		fmrsTypeView = getLayoutInflater().inflate(R.layout.slelect_type_pop, null);
		ListView contentLv = (ListView) fmrsTypeView.findViewById(R.id.selectLv);
	
		final String[] data= new String[]{"主题词导航", "期刊导航", "高级检索"};
		
		SelectAdapter selectAdapter = new SelectAdapter(FmrsActivity.this, data);
		contentLv.setAdapter(selectAdapter);
		
		fmrsTypePop = new PopupWindow(fmrsTypeView, Tool.dp2px(FmrsActivity.this, 150.0F), LayoutParams.WRAP_CONTENT, true);
		fmrsTypePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_pop_bg));
		fmrsTypePop.setOutsideTouchable(false);
		fmrsTypePop.setTouchable(true);
		
		contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The two navigation entries open their result screens with an empty keyword; the
				// third opens advanced search tagged "fmrs".
				if (position == 0) {
					Intent intent = new Intent(FmrsActivity.this, ThemeSearchResultActivity.class);
					intent.putExtra("keyword", "");
					startActivity(intent);
				}else if (position == 1) {
					Intent intent = new Intent(FmrsActivity.this, JournalSearchResultActivity.class);
					intent.putExtra("keyword", "");
					startActivity(intent);
				}else if (position == 2) {
					Intent intent = new Intent(FmrsActivity.this, HighSearchActivity.class);
					intent.putExtra("intent", "fmrs");
					startActivity(intent);
				}
				if (fmrsTypePop.isShowing()) {
					fmrsTypePop.dismiss();
				}
			}
		});
		
	}
	
	private void search(){
		final String searchContent = inputContent.getText().toString().trim();
		// Blank or all-space input only shows a toast; nothing is saved and no screen opens.
		if (StringUtils.isEmpty(searchContent)) {
			Toast.makeText(FmrsActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		}else {
			Calendar calendar = Calendar.getInstance();
			final String curTime = sdf.format(calendar.getTime());
			
			// The insert runs on its own thread so the database write stays off the UI thread. The
			// result screen opens without waiting for it.
			new Thread(new Runnable(){

				@Override
				public void run() {
					// curSelect is stored as a string, and the history click handler parses it
					// back with Integer.parseInt.
					dbManager.insertNewRecord(searchContent, ""+curSelect, curTime);
				}
				
			}).start();
			 
			Intent intent;
			if (curSelect == THEME_SEARCH) {
				intent = new Intent(FmrsActivity.this, ThemeSearchResultActivity.class);
				intent.putExtra("intent", "fmrs_theme_result");
				// Each search type reports its own action code through Parse.userAction.
				Parse.userAction("3");
			}else if (curSelect == JOURNAL_SEARCH) {
				intent = new Intent(FmrsActivity.this, JournalSearchResultActivity.class);
				Parse.userAction("5");
			}else {
				intent = new Intent(FmrsActivity.this, TextSearchResultActivity.class);
				intent.putExtra("intent", "fmrs");
				Parse.userAction("1");
			}
			// All three targets get the trimmed query as "keyword"; only the theme and text
			// searches also get an "intent" tag.
			intent.putExtra("keyword", searchContent);
			startActivity(intent);
		}
	}
	
	private Dialog insertDialog(final String content){
		// Cleared for each dialog so an operator picked in an earlier dialog is not reused.
		insertLogic = "";
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle1);
		View view = getLayoutInflater().inflate(R.layout.febm_insert_dialog, null);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		TextView showContent = (TextView) view.findViewById(R.id.showContent);
		showContent.setText(content);
		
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
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		certainBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String currentText = inputContent.getText().toString().trim();
				if (StringUtils.isEmpty(currentText)) {
					// An empty box takes the record alone, with no operator.
					inputContent.setText(content);
				}else{
					// Example: box "a", operator AND, record "b" gives "a AND b". If no radio
					// button was chosen, insertLogic stays empty and the result is "a  b" with two
					// spaces.
					inputContent.setText(inputContent.getText().toString().trim()+" "+insertLogic+" "+content);
				}
				inputContent.setSelection(inputContent.getText().toString().length());
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
		// A touch outside the dialog dismisses it without changing the box.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The query runs off the main thread, and the copy into historyList is posted to handler,
		// so the adapter's list only changes on the main thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<HashMap<String, String>> tempList = dbManager.queryHistoryRecord();
				if (tempList != null && tempList.size()>0) {
					handler.post(new Runnable() { public void run() { historyList.clear(); historyList.addAll(tempList); historyAdapter.notifyDataSetChanged(); } });
					// Queued after the posted copy on the same handler, so the panel is shown once
					// the list is filled. When the query returns nothing, the panel is hidden but
					// the in-memory list is left as it was.
					handler.sendEmptyMessage(1);
				}else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1, sent by AutoCompleteActivity outside its "high" flow, fills the box.
		// Other codes, including leaving with back, are ignored.
		if (resultCode == 1) {
			String content = data.getStringExtra("content");
			inputContent.setText(content);
			inputContent.setSelection(inputContent.getText().toString().length());
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.backLinear:
			finish();
			break;
		case R.id.clearHistoryBtn:
			// The screen is cleared at once, and the database delete runs afterwards on a worker
			// thread.
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
			historyLinear.setVisibility(View.INVISIBLE);
			new Thread(new Runnable(){
				@Override
				public void run() {
					dbManager.removeHistoryRecord();
				}
			}).start();
			break;
		case R.id.clearBtn:
			inputContent.setText("");
			break;
		case R.id.showFmrsTypePop:
			if (fmrsTypePop.isShowing()) {
				fmrsTypePop.dismiss();
			}else {
				fmrsTypePop.showAsDropDown(showFmrsTypePop);
			}
			break;
		// The type button and the shadow image toggle the same popup, anchored below selectLinear.
		case R.id.selectTypeBtn:
		case R.id.imageShadow:
			if(selectPop.isShowing()){
				selectPop.dismiss();
			}else{
				selectPop.showAsDropDown(selectLinear);
			}
			break;
		case R.id.searchLinear:
			search();
			break;
		case R.id.searchboxBtn:
			Intent intent = new Intent(FmrsActivity.this, AutoCompleteActivity.class);
			intent.putExtra("intent", "fmrs");
			// Request code 0 is never checked; onActivityResult decides by result code alone.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.autocomplete_in, R.anim.autocomplete_out);
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes hides the soft keyboard, then default handling
		// continues.
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}
}
