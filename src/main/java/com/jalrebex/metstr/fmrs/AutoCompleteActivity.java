/*
 * Lets the user type a search term, shows server suggestions for it while they type, and hands the
 * chosen term back to the activity that started it. Each text change with non-blank content
 * launches a LoadAutoData task. Its result replaces the shared autoData vector that backs the list
 * adapter. The lock flag is set in the background step and cleared on the UI thread, and a lookup
 * only sends a request while it is clear. Picking a suggestion only fills the box. The confirm
 * button returns the trimmed text as the "content" extra, with result code 2 and the caller's
 * position when launched with intent "high", or result code 1 otherwise.
 */
package com.jalrebex.metstr.fmrs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrebex.metstr.adapter.AutoCompleteAdapter;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class AutoCompleteActivity extends Activity {

	private EditText inputSearch;
	private Button confirmBtn;
	private ListView autoLv;
	
	private Vector<HashMap<String, String>> autoData;
	private AutoCompleteAdapter autoAdapter;
	private String intentFlag;
	
	/**
	 * Read from the intent only in the "high" flow and echoed back unchanged in the result. In
	 * every other flow it stays 0.
	 */
	private int position = 0;
	/**
	 * Written on background threads in doInBackground and cleared on the UI thread in
	 * onPostExecute.
	 */
	private boolean lock = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autocomplete);
		MyApplication.getInstance().addActivity(this);
		intentFlag = getIntent().getStringExtra("intent");
		if("high".equals(intentFlag)){
			position = getIntent().getIntExtra("position", 0);
		}
		
		initView();
				
	}
	

	private void initView(){
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		autoLv = (ListView) findViewById(R.id.listView);
		
		autoData = new Vector<HashMap<String,String>>();
		autoAdapter = new AutoCompleteAdapter(AutoCompleteActivity.this, autoData);
		autoLv.setAdapter(autoAdapter);
		
		inputSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Trimming first means input of only spaces starts no lookup, so the current
				// suggestions stay on screen.
				String newText = arg0.toString().trim();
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
		
		
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent;
				if (intentFlag != null && intentFlag.equals("high")) {
					intent = new Intent(AutoCompleteActivity.this, HighSearchActivity.class);
					intent.putExtra("content", inputSearch.getText().toString().trim());
					intent.putExtra("position", position);
					// Result code 2 pairs the text with the caller's position. Code 1 in the other
					// branch is the one FmrsActivity checks in onActivityResult.
					setResult(2, intent);
				}else {
					intent = new Intent(AutoCompleteActivity.this, FmrsActivity.class);
					intent.putExtra("content", inputSearch.getText().toString().trim());
					setResult(1, intent);
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard attached to the search box before the activity closes.
				imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
				AutoCompleteActivity.this.finish();
			}
		});
		
		autoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Copies the row's "en" value into the box and moves the caret to its end. Nothing
				// is returned until confirm is pressed. The setText also fires onTextChanged, so a
				// lookup for the picked term starts.
				inputSearch.setText(autoData.get(position).get("en"));
				inputSearch.setSelection(inputSearch.getText().toString().length());
			}
		});
		
	}
	
	
	/**
	 * Fetches the suggestions off the UI thread, then fills autoData, refreshes the list and
	 * releases the lock.
	 */
	class LoadAutoData extends AsyncTask<String, String, ArrayList<HashMap<String, String>>>{

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The list is replaced wholesale. An empty response leaves no suggestions; a
					// skipped or failed lookup leaves the last ones.
					if (result != null) {
						autoData.clear();
						autoData.addAll(result);
					}
					autoAdapter.notifyDataSetChanged();
					lock = false;
				}
			});
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... key) {
			String newText = key[0].trim();
			try {
				// skip the request while a previous one is still running
				if (!lock) {
					lock = true;
					
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("format", "json");
					paramMap.put("q", newText);
					return Parse.getAutoCompleteList(AutoCompleteActivity.this, ConstVar.AUTO_COMPLETE, paramMap);
				}
			} catch (Exception e) {
				// Any exception from the request or its parsing is logged and falls through to the
				// null return.
				Debugs.debug("AutoCompleteActivity.....LoadAutoData..." + e.toString());
			}
			return null;
		}
		
	}
	
}
