/*
 * Runs a clinical search screen where the user types a keyword and picks one category code and one
 * scope code from two button groups. Searching stores the keyword with a timestamp in local
 * history on a background thread. It then fills the shared IntentData parameter map and opens the
 * result screen. Each non-empty edit starts an autocomplete task that refills autoData. Each
 * resume reloads the history on a worker thread and hands it to the UI thread through the handler.
 * Tapping a history row or a suggestion copies its text back into the field.
 */
package com.jalrebex.metstr.febm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.AutocomAdapter;
import com.jalrebex.metstr.adapter.HistoryRecordAdapter;
import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 临床查询
 * 
 * 
 */
public class ClinicalSearchActivity extends Activity implements
		OnClickListener {

	/**
	 * Created in onCreate. Its insert, query and remove calls are made only from worker threads
	 * started in this class.
	 */
	private DBManager dbManager;
	private LinearLayout backLinear;
	private TextView showTitle;
	private Button searchBtn,clearHistoryBtn;
	private AutoCompleteTextView inputKeyword;
	private LinearLayout historyLinear;
	private ListView historyRecordLv;
	/**
	 * Backing list of historyAdapter. It is changed only on the UI thread: cleared in onClick and
	 * refilled through handler.post in onResume.
	 */
	private List<HashMap<String, String>> historyList;
	private HistoryRecordAdapter historyAdapter;
	/**
	 * Formats the history timestamp to minute precision. It is used only on the UI thread, inside
	 * search.
	 */
	private SimpleDateFormat sdf;
	private AutocomAdapter autoAdapter;
	/**
	 * Suggestion strings that the dropdown shows. The suggestion click listener indexes into this
	 * list by position.
	 */
	private ArrayList<String> autoData = new ArrayList<String>();
	
	/**
	 * One flag per button, in the same order as categoryBtns and scopeBtns. All flags start false, so the
	 * first click on any button runs the full selection update, even on the button that matches
	 * the default code.
	 */
	private boolean[] categorySelected = new boolean[5];
	private boolean[] scopeSelected = new boolean[2];
	private Button[] categoryBtns,scopeBtns;
	private String category = "T"; // category code chosen with categoryBtns
	private String scope = "1"; // scope code chosen with scopeBtns

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clinical);
		MyApplication.getInstance().addActivity(this);

		dbManager = new DBManager(this);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		initView();
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		inputKeyword = (AutoCompleteTextView) findViewById(R.id.inputKeyword);
		searchBtn = (Button) findViewById(R.id.clinicalSearchBtn);
		historyLinear = (LinearLayout) findViewById(R.id.historyLinear);
		historyRecordLv = (ListView) findViewById(R.id.historyRecordLv);
		historyList = new ArrayList<HashMap<String, String>>();
		historyAdapter = new HistoryRecordAdapter(this, historyList);
		historyRecordLv.setAdapter(historyAdapter);
		clearHistoryBtn = (Button) findViewById(R.id.clearHistoryBtn);
		
		// The order of categoryBtns and scopeBtns fixes the positions that onClick passes to changeBtnState
		// and that its switches map to codes.
		categoryBtns = new Button[]{(Button) findViewById(R.id.btn1),(Button) findViewById(R.id.btn2),(Button) findViewById(R.id.btn3),
				(Button) findViewById(R.id.btn4),(Button) findViewById(R.id.btn5)};
		scopeBtns = new Button[]{(Button) findViewById(R.id.btn6),(Button) findViewById(R.id.btn7)};
		
		for (int i = 0; i < categoryBtns.length; i++) {
			categoryBtns[i].setOnClickListener(this);
		}
		
		for (int i = 0; i < scopeBtns.length; i++) {
			scopeBtns[i].setOnClickListener(this);
		}
		
		inputKeyword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard search action is consumed. Any other action returns false and
				// gets the widget's default handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) inputKeyword
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					search();
					handled = true;
				}
				return handled;
			}
		});

		inputKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimming means whitespace-only input starts no lookup, and the previous
				// suggestions stay in autoData.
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
		});

		inputKeyword.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each suggestion must contain "(", and only the text before the first one is
				// kept. For example, "aspirin(12)" becomes "aspirin".
				String subStr = autoData.get(position).substring(0,
						autoData.get(position).indexOf("("));
				inputKeyword.setText(subStr);
				// Puts the caret after the inserted text.
				inputKeyword.setSelection(subStr.length());
			}
		});

		historyRecordLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are read from the end of historyList. With 3 records, row 0 reads index 2
				// and row 2 reads index 0.
				inputKeyword.setText(historyList.get(historyList.size() - 1
						- position).get("record"));
				inputKeyword.setSelection(historyList.get(historyList.size() - 1
						- position).get("record").length());
			}
		});

		showTitle.setText("临床查询");
		backLinear.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		clearHistoryBtn.setOnClickListener(this);
	}

	private void search() {
		// After trimming, an empty keyword only shows a toast. It records nothing and starts
		// nothing.
		final String searchContent = inputKeyword.getText().toString().trim();
		if (StringUtils.isEmpty(searchContent)) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			final Calendar calendar = Calendar.getInstance();
			// The time is taken on the UI thread, so the stored stamp is the moment of the tap and
			// not the moment the write runs.
			final String curTime = sdf.format(calendar.getTime());

			// The history write is not awaited, so the result screen can open before the row is
			// stored.
			new Thread(new Runnable() {
				@Override
				public void run() {
					dbManager.insertClinicalNewRecord(searchContent, curTime);
				}
			}).start();

			// Search parameters travel through the IntentData singleton rather than the intent.
			// Clearing first drops keys left by earlier searches, so only these four remain.
			IntentData.getInstance().getParamMap().clear();
			IntentData.getInstance().getParamMap().put("GoName", "top_clinical");
			IntentData.getInstance().getParamMap().put("post_words", searchContent);
			IntentData.getInstance().getParamMap().put("Category", category);
			IntentData.getInstance().getParamMap().put("Scope", scope);

			Intent intent = new Intent(this,
					ClinicalSearchResultActivity.class);
			// Tag, keyword and title go as ordinary extras next to the shared map.
			intent.putExtra("intent", "clinical");
			intent.putExtra("keyword", searchContent);
			intent.putExtra("title", "临床查询");
			startActivity(intent);
		}
	}
	
	/**
	 * which 0 works on categoryBtns and sets category; which 1 works on scopeBtns and sets scope. pos must be
	 * a valid index of that group. Clicking the button that is already selected changes nothing.
	 * Otherwise that button becomes the only highlighted one in its group.
	 */
	private void changeBtnState(int pos,int which) {
		// Any which value other than 0 or 1 changes nothing.
		if (which == 0) {
			if (!categorySelected[pos]) {
				categorySelected[pos] = true;
				categoryBtns[pos].setBackgroundResource(R.drawable.orange_bg);
				categoryBtns[pos].setTextColor(getResources().getColor(R.color.white));
				// Resets every other button in the group. For pos 2 among the categories, indices
				// 0, 1, 3 and 4 turn gray and lose their flags.
				for (int i = 0; i < categorySelected.length; i++) {
					if (i != pos) {
						categorySelected[i] = false;
						categoryBtns[i].setBackgroundResource(R.drawable.light_gray_bg);
						categoryBtns[i].setTextColor(getResources().getColor(R.color.content_black));
					}
				}
				
				// The position maps to a category code. For example, btn4 arrives as pos 3 and
				// sets "P".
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
				}
			}
		}else if (which == 1) {
			if (!scopeSelected[pos]) {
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
				
				// Scope position 0 gives "1" and position 1 gives "2".
				switch (pos) {
				case 0:
					scope = "1";
					break;
				case 1:
					scope = "2";
					break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 查询搜索历史记录
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<HashMap<String, String>> tempList = dbManager
						.queryClinicalHistoryRecord();
				// A null or empty result sends message 2, which hides the panel but leaves
				// historyList as it was.
				if (tempList != null && tempList.size() > 0) {
					// The list swap is posted before message 1 to the same handler queue. It
					// therefore runs first, and the panel is shown only after it is filled.
					handler.post(new Runnable() { public void run() { historyList.clear(); historyList.addAll(tempList); historyAdapter.notifyDataSetChanged(); } });
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backLinear:
			finish();
			break;
		case R.id.clinicalSearchBtn:
			search();
			break;
			case R.id.btn1:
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
			// The UI empties at once, while the stored records are deleted on a worker thread.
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
		}
	}

	// 自动补全
	class LoadAutoData extends AsyncTask<String, String, ArrayList<String>> {
		protected ArrayList<String> doInBackground(String... key) {
			// One task starts for each non-empty text change. A request that throws is only
			// logged and returns null, which leaves autoData as it was.
			String newText = key[0].trim();
			try {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				// The lookup sends the typed text as "q" and asks for JSON.
				paramMap.put("format", "json");
				paramMap.put("q", newText);
				ArrayList<String> list = Parse.getAutoCompleteList1(
						ClinicalSearchActivity.this, ConstVar.AUTO_COMPLETE,
						paramMap, newText);
				return list;
			} catch (Exception e) {
				Debugs.debug("ClinicalSearchActivity.....LoadAutoData..."
						+ e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(final ArrayList<String> result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Every completed task refills the shared autoData here on the UI thread, builds
					// a new adapter over it and puts it in place of the old one.
					if (result != null) {
						autoData.clear();
						autoData.addAll(result);
					}
					autoAdapter = new AutocomAdapter(ClinicalSearchActivity.this,
							autoData);
					inputKeyword.setAdapter(autoAdapter);
					autoAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Created during field initialisation without a Looper argument, so it binds to the thread
	 * that builds the activity. Message 1 shows the history panel and refreshes it. Message 2
	 * makes the panel INVISIBLE, which keeps its layout space.
	 */
	private Handler handler = new Handler() {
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
			}
		}
	};
}
