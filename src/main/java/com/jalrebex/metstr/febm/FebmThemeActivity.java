/*
 * Runs a theme-word search screen with the same keyword, history and autocomplete flow as the
 * clinical search, but without category or scope choices. Searching stores the keyword in a
 * separate theme history and passes it to the result screen only through intent extras.
 * Autocomplete lookups are gated by the lock flag, so a task started while another is in flight
 * sends no request. The history panel and the no-record panel are switched so that one is shown
 * while the other is hidden.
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
import java.util.Vector;

/**
 * Febm主题搜索
 * 
 * 
 */
public class FebmThemeActivity extends Activity implements OnClickListener {

	private DBManager dbManager;
	private LinearLayout backLinear;
	private TextView showTitle;
	private Button searchBtn,clearHistoryBtn;
	private AutoCompleteTextView inputKeyword;
	/**
	 * norecordLinear is made visible wherever historyLinear is hidden, and hidden where
	 * historyLinear is shown.
	 */
	private LinearLayout historyLinear,norecordLinear;
	private ListView historyRecordLv;
	private List<HashMap<String, String>> historyList;
	private HistoryRecordAdapter historyAdapter;
	private SimpleDateFormat sdf;
	private AutocomAdapter autoAdapter;
	/**
	 * The lookup task refills this list on the UI thread, where the item listener and the adapter
	 * read it.
	 */
	private Vector<String> autoData = new Vector<String>();
	/**
	 * Set by a task's worker thread before its request and cleared on the UI thread in
	 * onPostExecute. While it is true, other tasks skip their request.
	 */
	private boolean lock = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.febmtheme);
		MyApplication.getInstance().addActivity(this);

		dbManager = new DBManager(this);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		initView();
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		inputKeyword = (AutoCompleteTextView) findViewById(R.id.themeInputKeyword);
		searchBtn = (Button) findViewById(R.id.themeSearchBtn);
		historyLinear = (LinearLayout) findViewById(R.id.themeHistoryLinear);
		historyRecordLv = (ListView) findViewById(R.id.themeHistoryRecordLv);
		norecordLinear = (LinearLayout) findViewById(R.id.themeNorecordLinear);
		historyList = new ArrayList<HashMap<String, String>>();
		historyAdapter = new HistoryRecordAdapter(this, historyList);
		historyRecordLv.setAdapter(historyAdapter);
		clearHistoryBtn = (Button) findViewById(R.id.themeClearHistoryBtn);

		inputKeyword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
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
				// Each suggestion must contain "(", and the text before it goes into the field.
				// For example, "asthma(5)" gives "asthma".
				String subStr = autoData.get(position).substring(0,
						autoData.get(position).indexOf("("));
				inputKeyword.setText(subStr);
				inputKeyword.setSelection(subStr.length());
			}
		});

		historyRecordLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads from the end of the list, as in the clinical screen, but leaves the caret
				// where setText puts it.
				inputKeyword.setText(historyList.get(historyList.size() - 1
						- position).get("record"));
			}
		});

		showTitle.setText("主题词");
		clearHistoryBtn.setOnClickListener(this);
		backLinear.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
	}

	private void search() {
		final String searchContent = inputKeyword.getText().toString().trim();
		if (StringUtils.isEmpty(searchContent)) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			final Calendar calendar = Calendar.getInstance();
			// The stamp is taken on the UI thread at the moment of the tap.
			final String curTime = sdf.format(calendar.getTime());

			new Thread(new Runnable() {
				@Override
				public void run() {
					dbManager.insertFebmThemeNewRecord(searchContent, curTime);
				}
			}).start();

			Intent intent = new Intent(this,
					FebmThemeResultActivity.class);
			// Unlike the clinical screen, no shared parameter map is filled. The keyword and the
			// tag are the only data sent.
			intent.putExtra("keyword", searchContent);
			intent.putExtra("intent", "febm_theme");
			startActivity(intent);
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
						.queryFebmThemeHistoryRecord();
				if (tempList != null && tempList.size() > 0) {
					// Posted ahead of message 1 on the same queue, so the list is filled before
					// the panel is shown.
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
		case R.id.themeSearchBtn:
			search();
			break;
		case R.id.themeClearHistoryBtn:
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
			historyLinear.setVisibility(View.INVISIBLE);
			// Emptying the list also switches to the no-record panel, matching what message 2
			// does.
			norecordLinear.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					dbManager.removeFebmThemeHistoryRecord();
				}
			}).start();
			break;
		}
	}

	// 自动补全
	class LoadAutoData extends AsyncTask<String, String, String> {
		/**
		 * The result is held per task instance. A task that skipped its request keeps it null.
		 */
		private ArrayList<String> list;

		protected String doInBackground(String... key) {
			String newText = key[0].trim();
			try {
				// While another task holds the flag, this one fetches nothing. For example, with
				// "a" still loading, typing "ab" produces no lookup for "ab".
				if (!lock) {
					lock = true;
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("format", "json");
					paramMap.put("q", newText);
					list = Parse.getAutoCompleteList1(
							FebmThemeActivity.this, ConstVar.AUTO_COMPLETE,
							paramMap, newText);
				}
			} catch (Exception e) {
				Debugs.debug("AutoCompleteActivity.....LoadAutoData..." + e.toString());
			}
			// The result always comes back null. The suggestions travel through the list field
			// instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With a null list, autoData is kept, but the adapter is still rebuilt over
					// it.
					if (list != null) {
						autoData.clear();
						autoData.addAll(list);
					}
					autoAdapter = new AutocomAdapter(
							FebmThemeActivity.this, autoData);
					inputKeyword.setAdapter(autoAdapter);
					inputKeyword.requestLayout();
					autoAdapter.notifyDataSetChanged();
					// onPostExecute also runs after a request that threw, so the flag is released
					// on that path too.
					lock = false;
				}
			});
		}
	}

	/**
	 * Message 1 hides the no-record panel and shows the refreshed history. Message 2 does the
	 * reverse.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				norecordLinear.setVisibility(View.GONE);
				historyLinear.setVisibility(View.VISIBLE);
				historyAdapter.notifyDataSetChanged();
				break;
			case 2:
				norecordLinear.setVisibility(View.VISIBLE);
				historyLinear.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
}
