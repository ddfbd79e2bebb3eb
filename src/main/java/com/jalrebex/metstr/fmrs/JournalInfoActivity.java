/*
 * Shows the details of one journal, identified by the "id" intent extra. onCreate binds the views,
 * then loadData fetches the record on a worker thread when the device is online. The worker thread
 * posts a Message to the handler, which fills the text views on the UI thread, then sets the state
 * layout to type 4 and closes any loading dialog. The collect button sends a separate request on
 * its own thread through the same handler. The date button opens JournalDateActivity once a loaded
 * record carries a non-empty date string.
 */
package com.jalrebex.metstr.fmrs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.bean.JournalBean;
import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.HashMap;

public class JournalInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Read from the launching intent before loadData runs, and sent as "vid" in both the load and
	 * the collect requests.
	 */
	private String journalId;
	private LinearLayout backLinear;
	private TextView showPreviousName,showTitle,showJournalName,showNotesCn,showShortName,showFactor,showYear,showCircle,showPublisher,showCountry,showLanguage,showIssn,showIntroCn,showCategory,showEnKeyword,showCnKeyword;
	private Button collectBtn,dateBtn;
	private Dialog loadingDialog;
	/**
	 * Written on the loading thread only when a record comes back, so it stays null, and the date
	 * button only shows a toast, until then.
	 */
	private String dateStr;
	/**
	 * Assigned from the worker thread and read in onClick; the date button needs it non-null
	 * before it starts the next screen.
	 */
	private JournalBean journal;
	private StateLayout stateLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.journalinfo);
		MyApplication.getInstance().addActivity(this);
		
		// Must be set before loadData, because the worker thread reads this field when it builds
		// its request.
		journalId = getIntent().getStringExtra("id");
		
		initView();
		
		loadData();
		
		Parse.userAction("17");
	}
	
	/**
	 * Every view used by the handler and onClick is looked up here, so this must run before
	 * loadData starts the thread that reports back to the handler.
	 */
	private void initView(){
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showPreviousName = (TextView) findViewById(R.id.showPreviousName);
		showTitle = (TextView) findViewById(R.id.showTitle);
		collectBtn = (Button) findViewById(R.id.collectBtn);
		showJournalName = (TextView) findViewById(R.id.showJournalName);
		showNotesCn = (TextView) findViewById(R.id.showNotesCn);
		showShortName = (TextView) findViewById(R.id.showShortName);
		showFactor = (TextView) findViewById(R.id.showFactor);
		showYear = (TextView) findViewById(R.id.showYear);
		showCircle = (TextView) findViewById(R.id.showCircle);
		showPublisher = (TextView) findViewById(R.id.showPublisher);
		showCountry = (TextView) findViewById(R.id.showCountry);
		showLanguage = (TextView) findViewById(R.id.showLanguage);
		showIssn = (TextView) findViewById(R.id.showIssn);
		showIntroCn = (TextView) findViewById(R.id.showIntroCn);
		showCategory = (TextView) findViewById(R.id.showCategory);
		showEnKeyword = (TextView) findViewById(R.id.showEnKeyword);
		showCnKeyword = (TextView) findViewById(R.id.showCnKeyword);
		stateLayout = (StateLayout) findViewById(R.id.state_layout);
		dateBtn = (Button) findViewById(R.id.dateBtn);
		
        backLinear.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        dateBtn.setOnClickListener(this);
	}
	
	private void loadData(){
		// With no connection the state layout is set to type 1 and no thread starts, so the
		// handler never runs and that state stays in place.
		if (!NetworkUtils.isNetworkConnected(this)){
			stateLayout.setStateType(1);
		} else {
			stateLayout.setStateType(2);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg=new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<>();
						paramMap.put("GoName", "get_content");
						paramMap.put("vid", journalId);
						
						// A null result and a thrown exception both end as what 2, so the handler
						// shows the same error toast for either.
						journal = Parse.getJournalInfo(JournalInfoActivity.this, ConstVar.JOURNAL_LIST_URL, paramMap);
						if (journal == null){
							msg.what=2;
						} else {
							msg.what=1;
							msg.obj = journal;
							// Copied out here so onClick can read the date without the handler
							// having stored anything.
							dateStr = journal.getDateStr();
						}
					} catch (Exception e) {
						msg.what=2;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Reads the saved "user" object on the UI thread and then posts the collect request from a
	 * worker thread. Any exception inside the try, including one from a null user, ends as what 2.
	 */
	private void collectJournal(){
		final UserInfo user=(UserInfo) Tool.readObject(JournalInfoActivity.this,"user");
		if(!NetworkUtils.isNetworkConnected(JournalInfoActivity.this)){
			Toast.makeText(JournalInfoActivity.this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		}else{
			// The dialog is built on the first click and reused afterwards; the handler dismisses
			// it after every message.
			if (loadingDialog == null){
				loadingDialog = DialogWidget.createLoadingDialog(JournalInfoActivity.this, "正在提交...");
			}
			loadingDialog.show();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg=new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<>();
						paramMap.put("GoName", "collect");
						paramMap.put("username", user.getUserPhone());
						paramMap.put("password", user.getPwd());
						paramMap.put("product", "B");
						paramMap.put("vid", journalId);
						
						ReceiveMessage reMsg = Parse.parseResult(JournalInfoActivity.this, ConstVar.COLLECT_JOURNAL, paramMap);
						// what 3 is set before the success check, so the server's message is shown
						// as a toast whether collecting succeeded or not.
						msg.what=3;
						msg.obj = reMsg.getMsg();
						
						if (reMsg.isSuccess()){
							// Only a successful reply broadcasts a change, with category 5 and num
							// 1.
							sendBroadcast(5, 1);
						}
					} catch (Exception e) {
						msg.what=2;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Overloads Activity.sendBroadcast(Intent): it wraps the two numbers as "category" and "num"
	 * extras on an "update_collect_num" intent.
	 */
	private void sendBroadcast(int category, int num){
		Intent mIntent = new Intent("update_collect_num");
		mIntent.putExtra("category", category);
		mIntent.putExtra("num", num);
		sendBroadcast(mIntent);
	}
	
	// what: 1 = journal loaded, 2 = request failed, 3 = server message to show
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {   
            super.handleMessage(msg);  
            
            switch (msg.what){
            case 1:
            	if (msg.obj != null){
            		// This local shadows the journal field; it only fills the views and leaves the
            		// field as the worker thread set it.
            		JournalBean journal = (JournalBean) msg.obj;
            		
            		showJournalName.setText(journal.getName());
            		showNotesCn.setText(journal.getNotesCn());
            		showShortName.setText(journal.getShortName());
            		showFactor.setText(journal.getFactor());
            		showYear.setText(journal.getYear());
            		showCircle.setText(journal.getCircle());
            		showPublisher.setText(journal.getPublisher());
            		showCountry.setText(journal.getCountry());
            		showLanguage.setText(journal.getLanguage());
            		showIssn.setText(journal.getIssn());
            		showIntroCn.setText(journal.getIntroCn());
            		showCategory.setText(journal.getCategory());
            		showEnKeyword.setText(journal.getEnKeyword());
            		showCnKeyword.setText(journal.getCnKeyword());
            	}
            	break;
            case 2:
            	Toast.makeText(JournalInfoActivity.this, "数据请求错误", Toast.LENGTH_SHORT).show();
            	break;
            case 3:
            	if (msg.obj != null){
            		Toast.makeText(JournalInfoActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
            	}
            	break;
            }
            
            // Runs for every message, success or failure, so the layout leaves its loading state
            // even when the request fails.
            stateLayout.setStateType(4);
    		if (loadingDialog != null && loadingDialog.isShowing()){
    			loadingDialog.dismiss();
    		}
        }   
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
        case R.id.backLinear:
        	finish();
        	break;
        case R.id.collectBtn:
        	collectJournal();
        	break;
        case R.id.dateBtn:
        	// StringUtils.isEmpty covers both a date that was never loaded and an empty one.
        	if (StringUtils.isEmpty(dateStr)){
        		Toast.makeText(JournalInfoActivity.this, "暂无", Toast.LENGTH_SHORT).show();
        	} else {
        		if (journal != null){
        			Intent intent = new Intent(JournalInfoActivity.this, JournalDateActivity.class);
        			intent.putExtra("date", dateStr);
        			intent.putExtra("id", journal.getId());
        			intent.putExtra("shortname", journal.getShortName());
        			startActivity(intent);
        		}
        	}
        	break;
		} 
	}
}
