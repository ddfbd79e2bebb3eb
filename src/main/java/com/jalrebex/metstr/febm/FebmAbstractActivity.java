/*
 * Shows one clinical abstract, fetched by the "id" intent extra, and lets the user change the text
 * size, switch between English and Chinese, request the full text, collect the abstract, and open
 * or download the full-text link. onCreate reads the saved text size, builds the views and both
 * popups, then calls loadData(1). Every network call runs on a plain worker thread that posts a
 * numbered code to the handler, which updates the views on the UI thread. The worker threads share
 * contentBean and cnMap with the UI, while isCn and isTranslated decide what the translate button
 * does next. checkPdf and DownloadPdf share the savePath, pdfFilePath and tmpFilePath fields.
 */
package com.jalrebex.metstr.febm;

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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.account.HelpActivity;
import com.jalrebex.metstr.account.MyCollectionActivity;
import com.jalrebex.metstr.bean.FebmContentBean;
import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.CustomDialog;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstr.fmrs.ShowPdfActivity;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.StateLayout;
import com.jalrebex.metstr.util.ConstVar;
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
import java.util.HashMap;

/**
 * 摘要显示界面
 */
public class FebmAbstractActivity extends Activity implements OnClickListener{

	/**
	 * The activity itself, kept so dialog and click callbacks can start WebActivity without a
	 * qualified this.
	 */
	private Context context;
	/**
	 * The private "config" preferences; key "textSize" is read in onCreate and written by the font
	 * popup.
	 */
	private SharedPreferences pre;
	/**
	 * Used only to insert a download record just before a PDF download starts.
	 */
	private DBManager dbManager;
	private SimpleDateFormat sdf;
	
	/**
	 * Built lazily by whichever action first needs it, with that action's text, and reused by
	 * every later action.
	 */
	private Dialog loadingDialog;
	/**
	 * Set to 1 when offline on the first load, 2 while loading, 3 after a failed load, and 4 once
	 * content or a result is shown.
	 */
	private StateLayout stateLayout;
	private LinearLayout backLinear,collectLinear;
	private LinearLayout dotLinear,requestLinear;
	private TextView showTitle,showCollect;
	private TextView showAbstractTitle,showAuthor;
	private Button moreBtn,showAuthorBtn,totopBtn,freeBtn;
	private Button downloadPdfBtn,translateBtn;
	private ImageView collectImage,requestImage;
	private TextView showAnswerDot,showRequest;
	private TextView showAbstractContent;
	private ScrollView scrollView;
	
	/**
	 * The "id" intent extra. It is sent as "vid", used in the PDF file names, and prefixed to
	 * build the translation ids.
	 */
	private String contentId;
	/**
	 * Assigned by the loading worker thread and stays null until a load returns a bean; the click
	 * handlers and handler code 5 read it.
	 */
	private FebmContentBean contentBean;

	/**
	 * isCn tells whether Chinese is on screen, and isTranslated tells whether cnMap has been
	 * fetched once; onClick reads the pair to choose fetch, show Chinese, or restore English.
	 */
	private boolean isCn=false,isTranslated=false;
	/**
	 * Holds keys "title", "content" and "dot", filled by the translation thread before it posts
	 * code 4.
	 */
	private HashMap<String, String> cnMap;
	
	private PopupWindow  morePop,fontPop;
	private View moreView,fontView;
	
	/**
	 * savePath is the PDF directory, pdfFilePath the finished file and tmpFilePath the partial
	 * download. They are filled only when external storage is mounted and otherwise stay "".
	 */
	private String savePath="";
	private String pdfFilePath="";
	private String tmpFilePath="";
	
	//文本默认的字体大小
	private int textDefaultSize=18;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.febm_abstract);
		
		context=this;
		MyApplication.getInstance().addActivity(this);
		// Read once here; every request and file name below depends on it.
		contentId=this.getIntent().getStringExtra("id");
		pre=getSharedPreferences("config", MODE_PRIVATE);
		// Read before initView and initFontPopWindow, because both use it; 18 when nothing was
		// saved.
		textDefaultSize=pre.getInt("textSize", 18);
		
		dbManager=new DBManager(this);
		sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// initView must come first since loadData touches stateLayout. initFontPopWindow runs
		// before initMorePopWindow so fontPop exists before the more popup's font entry can be
		// tapped.
		initView();
	    initFontPopWindow();
	    initMorePopWindow();
		loadData(1);
	}

	private void initView(){
		backLinear=(LinearLayout)findViewById(R.id.backLinear);
		showTitle=(TextView)findViewById(R.id.showTitle);
		moreBtn=(Button)findViewById(R.id.moreBtn);
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		showAbstractTitle=(TextView)findViewById(R.id.showAbstractTitle);
		showAuthorBtn=(Button)findViewById(R.id.showAuthorBtn);
		showAuthor=(TextView)findViewById(R.id.showAuthor);
		downloadPdfBtn=(Button)findViewById(R.id.downloadPdfBtn);
		freeBtn=(Button)findViewById(R.id.freeBtn);
		dotLinear=(LinearLayout)findViewById(R.id.dotLinear);
		showAnswerDot=(TextView)findViewById(R.id.showAnswerDot);
		showAbstractContent=(TextView)findViewById(R.id.showAbstractContent);
		requestLinear=(LinearLayout)findViewById(R.id.requestLinear);
		requestImage=(ImageView)findViewById(R.id.requestImage);
		showRequest=(TextView)findViewById(R.id.showRequest);
		collectLinear=(LinearLayout)findViewById(R.id.collectLinear);
		collectImage=(ImageView)findViewById(R.id.collectImage);
		showCollect=(TextView)findViewById(R.id.showCollect);
		translateBtn=(Button)findViewById(R.id.translateBtn);
		totopBtn=(Button)findViewById(R.id.totopBtn);
		stateLayout=(StateLayout)findViewById(R.id.state_layout);
		
		// Only the key points and the body follow the chosen size; title and author keep their
		// layout size.
		showAnswerDot.setTextSize(textDefaultSize);
		showAbstractContent.setTextSize(textDefaultSize);
		
		// Long press copies the full-text address from contentBean to the clipboard instead of
		// opening it.
		downloadPdfBtn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				 //获得系统剪切板  
                ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                //设置剪切板内容  
                cmb.setText(contentBean.getAbstarctUrl());
                Toast.makeText(FebmAbstractActivity.this, "全文链接已复制至剪切板",Toast.LENGTH_SHORT).show();
				return true;
			}
		});
		// Starting label; a failed download restores it and a finished one replaces it with
		// "阅读全文".
		downloadPdfBtn.setText("免费文献");
		/**点击请求全文的按钮，给一个点击的颜色反馈**/
		requestLinear.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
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
		/**点击收藏摘要的按钮，给一个点击的颜色反馈**/
		collectLinear.setOnTouchListener(new OnTouchListener() {         
            @Override            
            public boolean onTouch(View v, MotionEvent event) {                
                switch (event.getAction()) {                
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
		
		// All these clicks go to onClick, which switches on the view id.
		backLinear.setOnClickListener(this);
		showAuthorBtn.setOnClickListener(this);
		downloadPdfBtn.setOnClickListener(this);
		freeBtn.setOnClickListener(this);
		requestLinear.setOnClickListener(this);
		collectLinear.setOnClickListener(this);
		translateBtn.setOnClickListener(this);
		totopBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
	}
	
	/**
	 * Builds the bottom "more" popup with help, font, collection list, home and cancel entries.
	 */
	private void initMorePopWindow(){
		moreView=this.getLayoutInflater().inflate(R.layout.more_pop, null);
		
		LinearLayout helpLinear=(LinearLayout)moreView.findViewById(R.id.helpLinear);
		LinearLayout frontLinear=(LinearLayout)moreView.findViewById(R.id.frontLinear);
		// A local that shadows the field of the same name; it is the popup's entry that opens the
		// collection list, not the collect button on the page.
		LinearLayout collectLinear=(LinearLayout)moreView.findViewById(R.id.collectLinear);
		LinearLayout homeLinear=(LinearLayout)moreView.findViewById(R.id.homeLinear);
		Button cancelBtn=(Button)moreView.findViewById(R.id.cancelBtn);
		
		// Full width, wrapped height. It is focusable and outside-touchable, and with the
		// background drawable set below a touch outside closes it.
		morePop= new PopupWindow(moreView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		morePop.setOutsideTouchable(true);
		morePop.setTouchable(true);
		morePop.setFocusable(true);
		morePop.setAnimationStyle(R.style.AnimBottom);
		morePop.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_down_bg));

		// Opens help but leaves this popup showing.
		helpLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FebmAbstractActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		
		// Closes this popup first so only one bottom popup is shown, then opens the font popup
		// built in initFontPopWindow.
		frontLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(morePop.isShowing()){
					morePop.dismiss();
				}
				fontPop.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			}
		});
		
		collectLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FebmAbstractActivity.this,MyCollectionActivity.class);
				startActivity(intent);
				morePop.dismiss();
			}
		});
		
		// Starts MainActivity without closing this page or the popup.
		homeLinear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FebmAbstractActivity.this,MainActivity.class);
				startActivity(intent);
			}
		});
		
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				morePop.dismiss();
			}
		});
	}

	/**
	 * 初始化字号弹窗
	 */
	private void initFontPopWindow(){
		// Builds the font popup and preselects the radio button that matches the saved size.
		fontView=this.getLayoutInflater().inflate(R.layout.font_pop, null);
		RadioGroup radioGroup=(RadioGroup)fontView.findViewById(R.id.radioGroup);
		Button cancelBtn=(Button)fontView.findViewById(R.id.cancelBtn);
		
		// Maps the size to a child index: 14→0, 16→1, 18→2, 20→3, 22→4. Any other saved value
		// keeps index 2, so a saved 20 checks child 3.
		int select=2;
		switch(textDefaultSize){
		    case 14:
			    select=0;
			    break;
		    case 16:
			    select=1;
			    break;
		    case 18:
			    select=2;
			    break;
		    case 20:
			    select=3;
			    break;
		    case 22:
			    select=4;
			    break;
		    default:
			    break;
		}
		((RadioButton)radioGroup.getChildAt(select)).setChecked(true);
		// Attached after the initial check, so restoring the saved choice neither writes
		// preferences nor resizes text.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case resizes the key points and the body, then commits the size under
				// "textSize" so the next onCreate starts with it.
				SharedPreferences.Editor editor=pre.edit();
				switch(checkedId){
				    case R.id.sBtn:
					    showAbstractContent.setTextSize(14);
					    showAnswerDot.setTextSize(14);
					    editor.putInt("textSize", 14);
					    editor.commit();
					    break;
				    case R.id.mBtn:
					    showAbstractContent.setTextSize(16);
					    showAnswerDot.setTextSize(16);
					    editor.putInt("textSize", 16);
					    editor.commit();
					    break;
				    case R.id.lBtn:
					    showAbstractContent.setTextSize(18);
					    showAnswerDot.setTextSize(18);
					    editor.putInt("textSize", 18);
					    editor.commit();
					    break;
				    case R.id.xlBtn:
					    showAbstractContent.setTextSize(20);
					    showAnswerDot.setTextSize(20);
					    editor.putInt("textSize", 20);
					    editor.commit();
					    break;
				    case R.id.xxlBtn:
					    showAbstractContent.setTextSize(22);
					    showAnswerDot.setTextSize(22);
					    editor.putInt("textSize", 22);
					    editor.commit();
					    break;
				    default:
					    break;
				}
			}
		});
		
		// Only closes the popup; the chosen size has already been applied and saved.
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fontPop.dismiss();
			}
		});;
		
		// Created after its listeners; it uses the same window settings as the more popup but its
		// own background.
		fontPop= new PopupWindow(fontView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		fontPop.setOutsideTouchable(true);
		fontPop.setTouchable(true);
		fontPop.setFocusable(true);
		fontPop.setAnimationStyle(R.style.AnimBottom);
		fontPop.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_pop_bg));
	}
	
	/**
	 * Action 1 is the first load and reports through stateLayout; any other action uses a toast
	 * and the loading dialog. onCreate passes 1.
	 */
	private void loadData(int action){
		if(!NetworkUtils.isNetworkConnected(this)){
			if(action==1){
				stateLayout.setStateType(1);
			}else{
				Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
			}
		}else{
			if(action==1){
				stateLayout.setStateType(2);
			}else{
				if(loadingDialog==null){
					loadingDialog=DialogWidget.createLoadingDialog(this, "正在提交...");
				}
				loadingDialog.show();
			}
			//获取摘要内容
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Code 1 carries the bean; a null bean or any exception gives code 2, which
					// the handler shows as the failure state.
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "get_content");
						paramMap.put("vid", contentId);
						// The field is assigned here on the worker thread as well as sent in
						// msg.obj.
						contentBean=Parse.getFebmContent(FebmAbstractActivity.this, ConstVar.FEBM_CLINICAL, paramMap);
						if (contentBean==null) {
							msg.what = 2;
						}else{
							msg.what = 1;
							msg.obj = contentBean;
						}
					} catch (Exception e) {
						msg.what = 2;
					}
					// The handler was created on the main thread, so the view updates for this
					// result run there.
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * 请求全文
	 */
	private void requestAbstract(){
		// Reads the stored user, asks for the agreement in a dialog, and only on "同意协议" submits
		// the full-text request on a worker thread.
		final UserInfo user=(UserInfo) Tool.readObject(this, "user");
		if(!NetworkUtils.isNetworkConnected(this)){
			Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		}else{
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("本人为医学工作者/医学研究人员，本人承诺严格遵守著作权法规定，所请求文献全文仅是为了科研、学习或教学所用，保证不擅自传播所获取文献，不把文献全文用于任何商业目的！");
			builder.setTitle("请求文献协议");
			builder.setPositiveButton("同意协议", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The agreement dialog closes before the loading dialog appears, so only one
					// dialog is on screen.
					dialog.dismiss();
					if(loadingDialog==null){
						loadingDialog=DialogWidget.createLoadingDialog(FebmAbstractActivity.this, "正在提交...");
					}
					loadingDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							try {
								HashMap<String, String> paramMap = new HashMap<String, String>();
								paramMap.put("GoName", "submit");
								// The phone number goes both as UserName and as PostPhone,
								// alongside the password, email, product "C" and the abstract id.
								paramMap.put("UserName", user.getUserPhone());
								paramMap.put("PassWord", user.getPwd());
								paramMap.put("Product", "C");
								paramMap.put("PostMail", user.getEmail());
								paramMap.put("PostPhone", user.getUserPhone());
								paramMap.put("vid", contentId);
								ReceiveMessage reMsg=Parse.parseResult(FebmAbstractActivity.this, ConstVar.REQUEST_COLLECT_URL, paramMap);
								// Always code 3, so the server's text is toasted whether it
								// reports success or not; the broadcast goes out only on success.
								msg.what = 3;
								msg.obj =reMsg.getMsg();
								if(reMsg.isSuccess()){
									//发送广播，更新数量
									sendBroadcast(6, 1);
								}
							} catch (Exception e) {
								msg.what = 3;
								msg.obj = "数据请求错误";
							}
							handler.sendMessage(msg);
						}
					}).start();
				}
			});
			
			// The second button opens the submission rules page in WebActivity, and no request is
			// sent.
			builder.setNegativeButton("查看协议",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent=new Intent(context,WebActivity.class);
							intent.putExtra("url","http://docs.sample-press.example/links/mess/620.htm");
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
	private void collectAbstract(){
		// Same flow as the request but with no agreement dialog. It sends GoName "collect" without
		// mail or phone fields, and a success broadcasts category 4.
		final UserInfo user=(UserInfo) Tool.readObject(this, "user");
		if(!NetworkUtils.isNetworkConnected(this)){
			Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		}else{
			if(loadingDialog==null){
				loadingDialog=DialogWidget.createLoadingDialog(FebmAbstractActivity.this, "正在提交...");
			}
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "collect");
						paramMap.put("UserName", user.getUserPhone());
						paramMap.put("PassWord", user.getPwd());
						paramMap.put("Product", "C");
						paramMap.put("vid", contentId);
						ReceiveMessage reMsg=Parse.parseResult(FebmAbstractActivity.this, ConstVar.REQUEST_COLLECT_URL, paramMap);
						msg.what = 3;
						msg.obj =reMsg.getMsg();
						if(reMsg.isSuccess()){
							//发送广播，更新数量
							sendBroadcast(4, 1);

						}
					} catch (Exception e) {
						msg.what = 3;
						msg.obj = "数据请求错误";
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Fetches three translations in turn: title, body and key points. Ids are "ti_", "ab_" and
	 * "tb_" plus contentId, so id 123 gives "ti_123", each with format "2".
	 */
	private void loadTranslate(){
		if(!NetworkUtils.isNetworkConnected(this)){
			Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		}else{
			if(loadingDialog==null){
				loadingDialog=DialogWidget.createLoadingDialog(FebmAbstractActivity.this, "正在翻译...");
			}
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String,String> result=new HashMap<String, String>();
						
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("sid", "ti_"+contentId);
						paramMap.put("format", "2");						
						String titleCn=Parse.parseAbstractTranslate(FebmAbstractActivity.this, ConstVar.TRANSLATE_URL, paramMap);
						result.put("title", titleCn);
						
						HashMap<String, String> contentParamMap = new HashMap<String, String>();
						contentParamMap.put("sid", "ab_"+contentId);
						contentParamMap.put("format", "2");										
						String contentCn=Parse.parseAbstractTranslate(FebmAbstractActivity.this, ConstVar.TRANSLATE_URL, contentParamMap);
						result.put("content", contentCn);
						
						HashMap<String, String> importantDotParamMap = new HashMap<String, String>();
						importantDotParamMap.put("sid", "tb_"+contentId);
						importantDotParamMap.put("format", "2");								
						String importantDotStr=Parse.parseAbstractTranslate(FebmAbstractActivity.this, ConstVar.TRANSLATE_URL, importantDotParamMap);
						result.put("dot", importantDotStr);
						
						// cnMap is set before the message is sent, so the handler sees the new
						// map. On an exception cnMap and the flags stay as they were, so the next
						// tap tries again.
						msg.what = 4;
						cnMap=result;
					} catch (Exception e) {
						msg.what = 3;
						msg.obj = "数据请求错误";
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/**
	 * Downloads params[0] to a temporary file and renames it to the PDF name when done. A null
	 * result means done or already present, and the button shows progress as a percentage.
	 */
	private class DownloadPdf extends AsyncTask<String, Integer, String> {  
        @Override  
        protected void onPreExecute() {  
            // Disabled while running so a second tap cannot start a parallel download of the same
            // file.
            downloadPdfBtn.setEnabled(false);  
            downloadPdfBtn.setText("正在下载");  
        }  

        @Override  
        protected String doInBackground(String... params) { 
			try { 
				// With contentId 42 these are metstr_42.pdf and metstr_42.tmp inside savePath.
				String pdfName="metstr_" + contentId + ".pdf";
				String tmpPdf="metstr_" + contentId + ".tmp";
				String storageState = Environment.getExternalStorageState(); 
				// The paths are set only when external storage is mounted, and the directory is
				// created if absent.
				if (storageState.equals(Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/metstr/pdf/";
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					pdfFilePath = savePath +pdfName;
					tmpFilePath = savePath +tmpPdf;
				}

				if (pdfFilePath != null && pdfFilePath != "") {
					File PdfFile = new File(pdfFilePath);
					// A finished file already exists, so nothing is fetched; onPostExecute treats
					// the null as success.
					if (PdfFile.exists()) {
						return null;
					}

					File tmpFile = new File(tmpFilePath);
					// Bytes go to the .tmp name, so a partial file never carries the .pdf name
					// that checkPdf looks for.
					FileOutputStream fos = new FileOutputStream(tmpFile);
					URL url = new URL(params[0]);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					byte[] buf = new byte[1024];
					int numread;
					int count = 0;
					while (true) {
						numread = is.read(buf);
						count += numread;
						// With a length of 2048, the first read of 1024 bytes gives a count of
						// 1024 and shows 50.
						publishProgress((int) ((count / (float) length) * 100));
						// read returns -1 at end of stream; the temporary file then takes the
						// final name and the loop ends.
						if (numread <= 0) {
							tmpFile.renameTo(PdfFile);
							break;
						} else {
							fos.write(buf, 0, numread);
						}
					}
					fos.close();
					is.close();
				} else {
					// "1" means no external path was set, which onPostExecute shows as the missing
					// SD card toast instead of marking the download done; "2" means it failed.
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
        protected void onProgressUpdate(Integer... progresses) {
            // The button label itself shows the progress, such as "50%".
            downloadPdfBtn.setText(progresses[0] + "%"); 
        }  

        @Override  
        protected void onPostExecute(String result) {   
        	if(result!=null && result.equals("1")){
        		Toast.makeText(FebmAbstractActivity.this, "没有检测到SD卡，不能下载", Toast.LENGTH_SHORT).show();
        	}else if(result!=null && result.equals("2")){
        		downloadPdfBtn.setText("免费文献");
        		Toast.makeText(FebmAbstractActivity.this, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
        	}else{
        		// Success, which includes an already saved file, relabels the button and
        		// broadcasts category 7.
        		downloadPdfBtn.setText("阅读全文");
            	sendBroadcast(7, 1);
			}
        	
        	// Runs for every result, so the button is usable again after failure too.
        	downloadPdfBtn.setEnabled(true);
        }  

        @Override  
        protected void onCancelled() {  
        	downloadPdfBtn.setEnabled(true);  
        }  
    }
	
	/**
	 * Returns whether the finished PDF exists. As side effects it sets savePath and pdfFilePath
	 * and creates the directory. abstractId is only tested for emptiness; the name comes from
	 * contentId.
	 */
	private boolean checkPdf(String abstractId) {
		boolean isDownload=false;
		if (!StringUtils.isEmpty(abstractId)) {
			String pdfName="metstr_" + contentId + ".pdf";
			String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				savePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/metstr/pdf/";
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				pdfFilePath = savePath +pdfName;
			}

			if (pdfFilePath != null && pdfFilePath != "") {
				File pdfFile = new File(pdfFilePath);
				if (pdfFile.exists()) {
					isDownload=true;
				}
			}
		}
		return isDownload;
	}
	
	/**
	 * Broadcasts action "update_collect_num" with the category and count. This code uses category
	 * 4 for collect, 6 for request and 7 for download, each with count 1.
	 */
	private void sendBroadcast(int category,int num){
		Intent mIntent = new Intent("update_collect_num");
		mIntent.putExtra("category", category);
		mIntent.putExtra("num", num);
		sendBroadcast(mIntent);
	}
	
	/**
	 * Created on the main thread, so the worker threads post here and all view updates run on the
	 * UI thread. Codes: 1 content loaded, 2 load failure, 3 server message (or the error of a
	 * request, collect or translation, which keeps the page), 4 show Chinese, 5 restore English.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A null obj skips the filling, but the page still switches to the shown state below.
			case 1:
				if(msg.obj!=null){
					FebmContentBean text=(FebmContentBean) msg.obj;
					showAbstractTitle.setText(text.getTitleEn());
					// Author, year and id are joined with ";\n", one per line.
					showAuthor.setText(text.getAuthor()+";\n"+text.getYear()+";\n"+text.getId());
					showAnswerDot.setText(text.getImportantDotEn());
					showAbstractContent.setText(text.getAnswerEn());
					
					// No address hides both buttons. An address ending in "pdf" shows the download
					// button, and any other shows the web reading button, so ".../x.pdf" gets the
					// download button.
					String abstractAddress=text.getAbstarctUrl();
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
					
					// The key-points block is shown only when English key points exist.
					if(StringUtils.isEmpty(text.getImportantDotEn())){
						dotLinear.setVisibility(View.GONE);
					}else{
						dotLinear.setVisibility(View.VISIBLE);	
					}
				}
				stateLayout.setStateType(4);
				break;
			case 2:
				stateLayout.setStateType(3);
				break;
			case 3:
				stateLayout.setStateType(4);
				if(msg.obj!=null){
					Toast.makeText(FebmAbstractActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				// The flags are set even when cnMap is null. onClick also posts this code to show
				// the saved Chinese again without a new request.
				isCn=true;
				isTranslated=true;
				if(cnMap!=null){
					showAbstractTitle.setText(cnMap.get("title"));
					showAbstractContent.setText(cnMap.get("content"));
					String dotCn=cnMap.get("dot");
					// With no Chinese key points, both the block and its text are hidden; case 5
					// makes them visible again.
					if(StringUtils.isEmpty(dotCn)){
						dotLinear.setVisibility(View.GONE);
						showAnswerDot.setVisibility(View.GONE);
					}else{
						dotLinear.setVisibility(View.VISIBLE);	
						showAnswerDot.setVisibility(View.VISIBLE);
						showAnswerDot.setText(cnMap.get("dot"));
					}
										
					translateBtn.setBackgroundResource(R.drawable.cn_en);
				}
				stateLayout.setStateType(4);
				break;
			case 5:
				isCn=false;
				// Restores the English text from contentBean and makes the key-points block
				// visible whatever its content.
				showAbstractTitle.setText(contentBean.getTitleEn());
				showAbstractContent.setText(contentBean.getAnswerEn());
				showAnswerDot.setText(contentBean.getImportantDotEn());
				dotLinear.setVisibility(View.VISIBLE);
				showAnswerDot.setVisibility(View.VISIBLE);
				translateBtn.setBackgroundResource(R.drawable.en_cn);
				stateLayout.setStateType(4);
				break;
			default:
				break;
			}

			// Runs after every code, so whatever action showed the loading dialog has it closed
			// here.
			if(loadingDialog!=null && loadingDialog.isShowing()){
		    	loadingDialog.dismiss();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		   case R.id.backLinear:
			    this.finish();
			    break;
		   case R.id.moreBtn:
			    morePop.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			    break;
		   case R.id.showAuthorBtn:
			    showAuthorBtn.setVisibility(View.GONE);
			    showAuthor.setVisibility(View.VISIBLE);
			    break;
		   // Addresses containing "pmc" open as a web page. Otherwise a saved PDF opens in the
		   // viewer, and any other address is downloaded.
		   case R.id.downloadPdfBtn:
			    String urls=contentBean.getAbstarctUrl();
				/**
				 * 全文地址为外链，例:"http://www.ncbi.nlm.nih.gov/pmc/articles/PMC4609728/pdf  
				 * 去掉包含pdf字符串，得到地址"http://www.ncbi.nlm.nih.gov/pmc/articles/PMC4609728/
				 * 以网页打开
				 */
				if (urls != null && urls != "" && urls.indexOf("pmc") > 0) {
					// The address is cut at its first "pdf", wherever that is; an address without
					// "pdf" is used in full. Other addresses are downloaded, or read once saved.
					String[] weburl = urls.split("pdf", -1);
					// For "x/pmc/y/pdf", splitting on "pdf" gives "x/pmc/y/" and "", so the first
					// part is opened.
					if (weburl.length > 1) {
						urls = weburl[0];
					} else {
						urls = contentBean.getAbstarctUrl();
					}

					Intent webUrlIntent = new Intent(context, WebActivity.class);
					webUrlIntent.putExtra("url", urls);
					webUrlIntent.putExtra("title", "免费文献阅读");
					context.startActivity(webUrlIntent);
			   } else if (checkPdf(contentId)) {
					Intent pdfIntent = new Intent(this, ShowPdfActivity.class);
					pdfIntent.putExtra("path", pdfFilePath);
					startActivity(pdfIntent);
			   } else {
					// The record is written before the download starts, with product "C", the
					// English title and the current time.
					dbManager.insertDownloadRecord(contentId, "C", contentBean.getTitleEn(), sdf.format(new java.util.Date()));
					new DownloadPdf().execute(urls);
			   }
			    break;
		   case R.id.freeBtn:
			   Intent intent=new Intent(this, WebActivity.class);
			   intent.putExtra("url", contentBean.getAbstarctUrl());
			   intent.putExtra("title", "文献");
			   startActivity(intent);
			    break;
		   case R.id.requestLinear:
			   UserInfo user=(UserInfo) Tool.readObject(this, "user");
				// Only a stored user whose access string contains "A" or "a" may request; anyone
				// else gets a toast.
				if(user!=null && (user.getUserAccess().contains("A") || user.getUserAccess().contains("a"))){
					requestAbstract();
				}else{
				    Toast.makeText(this, "您没有权限对此进行操作",Toast.LENGTH_SHORT).show();
				}
				break;
		   case R.id.collectLinear:
			   collectAbstract();
			   break;
		   case R.id.translateBtn:
			   // The flags change only in the handler, after this method returns, so only one of
			   // these three branches acts per tap.
			   if(!isCn && !isTranslated){
				   loadTranslate();
			   }
			   if(!isCn && isTranslated){
				   handler.sendEmptyMessage(4);
			   }
			   if(isCn && isTranslated){
				   handler.sendEmptyMessage(5);
			   }
			   break;
		   case  R.id.totopBtn:
			   // Smoothly scrolls the content back to the top.
			   scrollView.smoothScrollTo(0, 0);
			   break;
		   default:
			    break;
		}
	}

}
