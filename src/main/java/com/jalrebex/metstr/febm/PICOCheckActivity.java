/*
 * Looks up a keyword as a subject heading and lets the user insert a found word into a search
 * expression with AND, OR or NOT. Typing fetches autocomplete suggestions through LoadAutoData,
 * and the lock field keeps this to one fetch at a time. A search runs loadData on a worker thread,
 * which fetches the single best heading and, for Chinese input, translations into mulTvData. It
 * then messages the main-thread handler, which fills in the heading, the notes and the translation
 * chips. Tapping any shown word opens insertDialog, whose confirm button returns the word and the
 * chosen logic as the activity result, with a result code taken from the "flag" extra.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.adapter.AutocomAdapter;
import com.jalrebex.metstr.bean.ThemeBean;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.MultipleTextView;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 查词页面，选中的词可按布尔逻辑插入检索式
 *
 */
public class PICOCheckActivity extends Activity implements View.OnClickListener{
	private LinearLayout backLinear;
	private TextView showTitle;
	private AutoCompleteTextView checkInputKeyword;
	private Button checkSearchBtn;

	private MultipleTextView mulTextView;
	private TextView showEnThemeWord,
					showCnThemeWord,showThemeNotes;
	/**
	 * Translation words shown as chips; they are cleared and filled on the worker thread in
	 * loadData and read by the handler only after that thread has posted its message.
	 */
	private ArrayList<String> mulTvData = new ArrayList<>();

	private LinearLayout enRecommandLinear;

	private String flag = "p";
	private String keywordStr;
	/**
	 * Kept across dialogs: it starts empty and holds the last AND, OR or NOT picked, so confirming
	 * without a choice sends the previous pick or an empty string.
	 */
	private String insertLogic = "";

	private AutocomAdapter checkAutoAdapter;
	private Vector<String> checkAutoData = new Vector<>();
	/**
	 * Set by a running autocomplete fetch and cleared in onPostExecute; while it is set, new
	 * LoadAutoData tasks skip the request.
	 */
	private boolean lock =false;

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picocheck);
		MyApplication.getInstance().addActivity(this);

		flag = getIntent().getStringExtra("flag");
		keywordStr = getIntent().getStringExtra("keyword");
		initView();

		if(!StringUtils.isEmpty(keywordStr)){
			loadData(true, keywordStr);
			// Only the keyword passed in decides whether the recommendation row is shown: hidden
			// for English input and shown otherwise; later searches leave it unchanged.
			if(StringUtils.isEnglish(keywordStr)){
				enRecommandLinear.setVisibility(View.GONE);
			}else{
				enRecommandLinear.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initView() {
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		checkInputKeyword = (AutoCompleteTextView) findViewById(R.id.inputKeyword);
		checkSearchBtn = (Button) findViewById(R.id.searchBtn);
		mulTextView = (MultipleTextView) findViewById(R.id.mulTextView);

		showEnThemeWord = (TextView) findViewById(R.id.showEnThemeWord);
		showCnThemeWord = (TextView) findViewById(R.id.showCnThemeWord);
		showThemeNotes = (TextView) findViewById(R.id.showThemeNotes);
		enRecommandLinear = (LinearLayout) findViewById(R.id.enRecommandLinear);

		showTitle.setText("查词");
		backLinear.setOnClickListener(this);
		showEnThemeWord.setOnClickListener(this);
		showCnThemeWord.setOnClickListener(this);
		checkSearchBtn.setOnClickListener(this);

		// Setting the text also fires the text watcher below, so a passed-in keyword starts an
		// autocomplete fetch too.
		checkInputKeyword.setText(keywordStr);
		mulTextView.setOnMultipleTVItemClickListener(new MultipleTextView.OnMultipleTVItemClickListener() {
			@Override
			public void onMultipleTVItemClick(View view, int position) {
				String str = mulTvData.get(position);
				insertDialog(str).show();
			}
		});
		checkInputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) checkInputKeyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					loadData(true, checkInputKeyword.getText().toString().trim());
					handled = true;
				}
				return handled;
			}
		});

		checkInputKeyword.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}
			public void beforeTextChanged(CharSequence arg0, int start, int arg2, int arg3) {
			}
			public void onTextChanged(CharSequence c, int start, int before, int arg3) {
				String newText = c.toString().trim();
				// Every non-empty change starts a task, even while an earlier one is running.
				if(!StringUtils.isEmpty(newText))
					new LoadAutoData().execute(newText);
			}
		});
		checkInputKeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// The text from the first '(' onward is cut off, e.g. "abc(12)" becomes "abc";
				// this relies on every entry containing '(', since indexOf would otherwise return
				// -1 and substring would throw.
				String subStr = checkAutoData.get(position).
						substring(0, checkAutoData.get(position).indexOf("("));
				checkInputKeyword.setText(subStr);
				checkInputKeyword.setSelection(subStr.length());
			}
		});
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 marks a finished lookup; a failure (-1) leaves the shown words as they were
			// and only closes the loading dialog.
			if(msg.what==1){
				ThemeBean bean = (ThemeBean)msg.obj;
				if(bean != null){
					String cnStr = bean.getWordCn();
					String enStr = bean.getWordEn();
					// The English notes come first, then the Chinese notes on the next line.
					String notes = bean.getEnNotes()+"\n"+bean.getCnNotes();

					showEnThemeWord.setText(enStr);
					showCnThemeWord.setText(cnStr);
					showThemeNotes.setText(notes);
				}else{
					showEnThemeWord.setText("");
					showCnThemeWord.setText("");
					showThemeNotes.setText("");
				}
				// Old chips are removed after every successful lookup, and the view is shown again
				// only when translations were found.
				mulTextView.setVisibility(View.GONE);
				mulTextView.removeAllViews();
				if(mulTvData.size()>0){
					mulTextView.setVisibility(View.VISIBLE);
					mulTextView.setTextViews(mulTvData);
				}
			}
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
		};
	};

	class LoadAutoData extends AsyncTask<String, String, String>{
		private ArrayList<String> list;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A skipped or failed fetch keeps the previous suggestions.
					if(list != null){
						checkAutoData.clear();
						checkAutoData.addAll(list);
					}
					// A new adapter is set on each completion so the dropdown reflects the current
					// contents of checkAutoData.
					checkAutoAdapter = new AutocomAdapter(PICOCheckActivity.this, checkAutoData);
					checkInputKeyword.setAdapter(checkAutoAdapter);
					checkInputKeyword.requestLayout();
					checkAutoAdapter.notifyDataSetChanged();
					lock = false;
				}
			});
		}

		@Override
		protected String doInBackground(String... keys) {
			String newText = keys[0].trim();
			try {
				// Only a task that finds lock clear fetches; for the others list stays null, and
				// onPostExecute keeps the old suggestions.
				if(!lock){
					lock = true;
					// 自动加载数据
					HashMap<String, String> paramMap = new HashMap<>();
					paramMap.put("format", "json");
					paramMap.put("q", newText);
					list = Parse.getAutoCompleteList1(PICOCheckActivity.this, ConstVar.AUTO_COMPLETE, paramMap,newText);
				}
			} catch (Exception e) {
				Debugs.debug("PICOCheckActivity....."+"LoadAutoData..."+e.toString());
			}
			return null;
		}
	}

	private Dialog insertDialog(final String content){
		final Dialog dialog = new Dialog(PICOCheckActivity.this, R.style.MyDialogStyle1);
		View view = getLayoutInflater().inflate(R.layout.febm_insert_dialog, null);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		TextView showContent = (TextView) view.findViewById(R.id.showContent);
		showContent.setText(content);
		// 单选监听事件
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
				switch (radioButtonId) {
					case R.id.andRB:
						insertLogic = "AND";
						break;
					case R.id.orRB:
						insertLogic = "OR";
						break;
					case R.id.notRB:
						insertLogic = "NOT";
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
				Intent data = new Intent(PICOCheckActivity.this,FebmActivity.class);
				data.putExtra("keyword", content);
				data.putExtra("logic", insertLogic);
				int resultCode = 1;
				// The caller receives a code from the flag: p, i, c, o, clinical, theme and text
				// map to 1 through 7, and any other flag keeps code 1.
				if(flag.equals("p")){
					resultCode=1;
				}else if(flag.equals("i")){
					resultCode=2;
				}else if(flag.equals("c")){
					resultCode=3;
				}else if(flag.equals("o")){
					resultCode=4;
				}else if(flag.equals("clinical")){
					resultCode=5;
				}else if(flag.equals("theme")){
					resultCode=6;
				}else if(flag.equals("text")){
					resultCode=7;
				}
				setResult(resultCode, data);
				dialog.dismiss();
				PICOCheckActivity.this.finish();
			}
		});
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	   查词
	 * @param isShowDialog
	 * @param keyword
	 */
	private void loadData(boolean isShowDialog,final String keyword){
		// An empty keyword only shows a toast and starts no request.
		if(StringUtils.isEmpty(keyword))
			Toast.makeText(PICOCheckActivity.this, "请输入检索内容", Toast.LENGTH_SHORT).show();
		else{
			if(isShowDialog){
				// The loading dialog is created once and reused; the handler dismisses it after
				// every reply, success or failure.
				if(loadingDialog == null){
					loadingDialog = DialogWidget.createLoadingDialog(this, "正在加载...");
				}
				loadingDialog.show();
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message mes = new Message();
					try {
						// 查词接口
						HashMap<String, String> paramMap = new HashMap<>();
						// PageNo 1 with PageSize 1 asks for just the single best match for the
						// keyword.
						paramMap.put("GoName", "meshone");
						paramMap.put("Seaword", keyword);
						paramMap.put("PageNo", "1");
						paramMap.put("PageSize", "1");
						ThemeBean themeBean = Parse.getThemeRecommend1(PICOCheckActivity.this, ConstVar.FEBM_THEME_SEARCH, paramMap);
						// The chips are cleared only after the heading request succeeds, so a
						// failed lookup keeps the previous list.
						mulTvData.clear();

						// Translations are fetched on the same worker thread before the message is
						// sent, so the handler sees them together with the heading.
						if(StringUtils.isChinese(keyword)){
							loadTranslateData(keyword);
						}
						mes.what =1;
						mes.obj = themeBean;
					} catch (Exception e) {
						e.printStackTrace();
						mes.what = -1;
						mes.obj = e;
					}
					handler.sendMessage(mes);
				}
			}).start();
		}
	}

	private void loadTranslateData(String word){
		// A failed translation is only logged, so the heading result is still delivered.
		try {
			HashMap<String, String> paramMap = new HashMap<>();
			paramMap.put("p", word);
			ArrayList<String> list = Parse.getTranslateList(PICOCheckActivity.this, ConstVar.CN_TRANSLATE_URL, paramMap);
			if(list!=null && list.size()>0){
				mulTvData.addAll(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backLinear:
				PICOCheckActivity.this.finish();
				break;
			case R.id.searchBtn:
				loadData(true,checkInputKeyword.getText().toString().trim());
				break;
			// Tapping either heading word offers it for insertion, trimmed as shown.
			case R.id.showEnThemeWord:
				String enWord = showEnThemeWord.getText().toString().trim();
				insertDialog(enWord).show();
				break;
			case R.id.showCnThemeWord:
				String cnWord = showCnThemeWord.getText().toString().trim();
				insertDialog(cnWord).show();
				break;
		}
	}
}
