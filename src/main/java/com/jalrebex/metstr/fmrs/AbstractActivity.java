/*
 * Shows one literature abstract, fetched by the id passed in the launching intent, and offers
 * actions on it: requesting the full text, collecting, translating to Chinese, changing font size,
 * and downloading or opening its full-text PDF. The abstract load, request, collect and translate
 * calls each run on a new worker thread. Each stores its result in a field such as textBean or
 * cnMap, or in the message, then posts a numbered message to handler. Handler updates the views on
 * the main thread, then marks the state layout loaded and closes the shared loading dialog. The
 * PDF is fetched by the DownloadPdf task into a temporary file under external storage and renamed
 * once the read ends; checkPdf looks for the renamed file to decide whether the button opens or
 * downloads. Successful collect, request and download actions send an update_collect_num
 * broadcast.
 */
package com.jalrebex.metstr.fmrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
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
import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.bean.TextBean;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.CustomDialog;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.db.DBManager;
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
import java.util.Calendar;
import java.util.HashMap;

/**
 * Registers itself as the click listener for the header, action and toolbar views, so every tap on
 * those lands in onClick and is dispatched by view id.
 */
public class AbstractActivity extends Activity implements OnClickListener {

	private LinearLayout backLinear;
	private TextView showPreviousName;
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
	private TextView showRequest;
	private LinearLayout collectLinear;
	private ImageView collectImage;
	private TextView showCollect;
	
	private StateLayout stateLayout;
	private Button translateBtn;
	private Button totopBtn;
	private ScrollView scrollView;

	/**
	 * Font size in sp for the abstract body, loaded from the "textSize" preference in onCreate
	 * with a default of 18, and used to pick the initially checked radio button in the font popup.
	 */
	private int textSize = 18;// 字体大小
	private PopupWindow morePop;
	private View moreView;
	private PopupWindow fontPop;
	private View fontView;

	/**
	 * isCn is true while the Chinese translation is on screen; isTranslated becomes true once a
	 * translation has arrived in cnMap, so later toggles swap text locally without a network call.
	 * isCn is only ever set true together with isTranslated.
	 */
	private boolean isCn = false;
	private boolean isTranslated = false;
	/**
	 * These paths are filled in as a side effect of checkPdf and DownloadPdf; onClick reads
	 * pdfFilePath right after checkPdf to open the viewer. They stay empty if external storage was
	 * not mounted when those ran.
	 */
	private String savePath = "";// SD卡下载目录
	private String pdfFilePath = "";
	private String tmpFilePath = "";


	private Context context;
	private DBManager dbManager;
	private SharedPreferences pre;
	private SimpleDateFormat sdf;
	
	/**
	 * textBean is written by the loadData worker thread, and is null when that fetch fails; the
	 * click handlers and handler message 5 read it later on the main thread.
	 */
	private String abstractId;	// 文献编号	
	private TextBean textBean;	// 文摘信息
	/**
	 * One loading dialog shared by loadData, requestAbstract, collectAbstract and loadTranslate;
	 * it is created on first use with that caller's text and then reused, and handler dismisses it
	 * after any message.
	 */
	private Dialog loadingDialog;

	/**
	 * Order matters: abstractId must be read before initView, whose checkPdf call builds the PDF
	 * name from it. textSize must be read before initView and initFontPopWindow, which apply it
	 * and check the matching radio button. loadData(1) starts the first fetch using the
	 * full-screen state layout rather than the dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abstractview);
		MyApplication.getInstance().addActivity(this);
		context = this;
		abstractId = getIntent().getStringExtra("id");
		pre = getSharedPreferences("config", MODE_PRIVATE);
		textSize = pre.getInt("textSize", 18);
		dbManager = new DBManager(AbstractActivity.this);
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		initView();
		initFontPopWindow();
		initMorePopWindow();
		loadData(1);
		Parse.userAction("15");
	}

	/** 初始化层元件 */
	private void initView() {
		// Binds the layout views and routes their clicks to onClick. It also labels the PDF button
		// by whether metstr_<id>.pdf already exists on external storage, so a file downloaded
		// earlier opens straight away; handler decides later whether the button is visible at all.
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showPreviousName = (TextView) findViewById(R.id.showPreviousName);
		showTitle = (TextView) findViewById(R.id.showTitle);
		moreBtn = (Button) findViewById(R.id.moreBtn);
		showAbstractTitle = (TextView) findViewById(R.id.showAbstractTitle);
		showAuthorBtn = (Button) findViewById(R.id.showAuthorBtn);
		showAuthor = (TextView) findViewById(R.id.showAuthor);
		downloadPdfBtn=(Button) findViewById(R.id.downloadPdfBtn);
		freeBtn=(Button) findViewById(R.id.freeBtn);
		showAbstractContent = (TextView) findViewById(R.id.showAbstractContent);
		requestLinear = (LinearLayout) findViewById(R.id.requestLinear);
		requestImage = (ImageView) findViewById(R.id.requestImage);
		showRequest = (TextView) findViewById(R.id.showRequest);
		collectLinear = (LinearLayout) findViewById(R.id.collectLinear);
		collectImage = (ImageView) findViewById(R.id.collectImage);
		showCollect = (TextView) findViewById(R.id.showCollect);
		stateLayout = (StateLayout) findViewById(R.id.state_layout);
		translateBtn = (Button) findViewById(R.id.translateBtn);
		totopBtn = (Button) findViewById(R.id.totopBtn);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		showPreviousName.setText("文本词");
		showTitle.setText("文摘");
		showAbstractContent.setTextSize(textSize);
		backLinear.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		requestLinear.setOnClickListener(this);
		collectLinear.setOnClickListener(this);
		showAuthorBtn.setOnClickListener(this);
		downloadPdfBtn.setOnClickListener(this);
		freeBtn.setOnClickListener(this);
		translateBtn.setOnClickListener(this);
		totopBtn.setOnClickListener(this);
		
		// Long press copies the full-text URL to the clipboard; returning true consumes the
		// gesture, so the normal click (download or open) does not also fire.
		downloadPdfBtn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(textBean.getAbstarctUrl());
				Toast.makeText(AbstractActivity.this, "全文链接已复制至剪切板", Toast.LENGTH_SHORT).show();
				
				return true;
			}
		});
		
		if (checkPdf(abstractId)) {
			downloadPdfBtn.setText("阅读全文");
		} else {
			downloadPdfBtn.setText("免费全文链接");
		}

		// Swaps the icon and label colour while the finger is down and back on release; returning
		// false leaves the event unconsumed, so the view still delivers its click to onClick.
		requestLinear.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 手指触摸屏幕
					requestImage
							.setBackgroundResource(R.drawable.request_abstract_normal);
					showRequest.setTextColor(getResources().getColor(
							R.color.light_black));
					break;
				case MotionEvent.ACTION_UP:// 手指离开屏幕
					requestImage
							.setBackgroundResource(R.drawable.request_abstract_press);
					showRequest.setTextColor(getResources().getColor(
							R.color.text_blue));
					break;
				}

				return false;
			}
		});
		
		// Same press feedback as the request row, using the collect icons and orange for the
		// released state.
		collectLinear.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 手指触摸屏幕
					collectImage
							.setBackgroundResource(R.drawable.collect_normal);
					showCollect.setTextColor(getResources().getColor(
							R.color.light_black));
					break;
				case MotionEvent.ACTION_UP:// 手指离开屏幕
					collectImage
							.setBackgroundResource(R.drawable.collect_press);
					showCollect.setTextColor(getResources().getColor(
							R.color.orange));
					break;
				}

				return false;
			}
		});
		
	}

	/** 设置窗口更多菜单 */
	private void initMorePopWindow() {
		// Builds the bottom menu opened by moreBtn, with help, font size, my collection, home and
		// cancel rows; it is focusable and outside-touchable with a background drawable set.
		moreView = getLayoutInflater().inflate(R.layout.more_pop, null);
		LinearLayout helpLinear = (LinearLayout) moreView.findViewById(R.id.helpLinear);
		LinearLayout frontLinear = (LinearLayout) moreView.findViewById(R.id.frontLinear);
		// This local collectLinear is the menu row inside moreView; it shadows the field of the
		// same name, which is the collect action on the main layout.
		LinearLayout collectLinear = (LinearLayout) moreView.findViewById(R.id.collectLinear);
		LinearLayout homeLinear = (LinearLayout) moreView.findViewById(R.id.homeLinear);
		Button cancelBtn = (Button) moreView.findViewById(R.id.cancelBtn);

		morePop = new PopupWindow(moreView, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		morePop.setOutsideTouchable(true);
		morePop.setTouchable(true);
		morePop.setFocusable(true);
		morePop.setAnimationStyle(R.style.AnimBottom);
		morePop.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.edit_down_bg));

		helpLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AbstractActivity.this, HelpActivity.class);
				startActivity(intent);
			}
		});
		frontLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only one popup shows at a time: the more menu closes before the font menu opens
				// at the bottom of the same root view. fontPop already exists because onCreate
				// calls initFontPopWindow first.
				if (morePop.isShowing()) {
					morePop.dismiss();
				}
				fontPop.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
			}
		});
		
		collectLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AbstractActivity.this, MyCollectionActivity.class);
				startActivity(intent);
				morePop.dismiss();
			}
		});

		homeLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AbstractActivity.this, MainActivity.class);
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

	/** 设置窗口字体菜单 */
	private void initFontPopWindow() {
		// Builds the font size menu, whose five radio buttons map in order to 14, 16, 18, 20 and
		// 22.
		fontView = getLayoutInflater().inflate(R.layout.font_pop, null);
		RadioGroup radioGroup = (RadioGroup) fontView.findViewById(R.id.radioGroup);
		Button cancelBtn = (Button) fontView.findViewById(R.id.cancelBtn);

		// 设置初始选中字体大小
		switch (textSize) {
		case 14:
			((RadioButton) radioGroup.getChildAt(0)).setChecked(true);	
			break;
		case 16:
			((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
			break;
		case 18:
			((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
			break;
		case 20:
			((RadioButton) radioGroup.getChildAt(3)).setChecked(true);
			break;
		case 22:
			((RadioButton) radioGroup.getChildAt(4)).setChecked(true);
			break;
		// Any stored size outside those five, for example 15, checks the third button (18).
		default:
			((RadioButton) radioGroup.getChildAt(2)).setChecked(true);
			break;
		}
		
		// Applies the chosen size at once and commits it to the "textSize" preference, so onCreate
		// restores it next time. An id not in the list leaves the view unchanged but still stores
		// 18.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int select = 18;
						switch(checkedId) {
							case R.id.sBtn:
								showAbstractContent.setTextSize(14);
								select = 14;
								break;
							case R.id.mBtn:
								showAbstractContent.setTextSize(16);
								select = 16;
								break;
							case R.id.lBtn:
								showAbstractContent.setTextSize(18);
								select = 18;
								break;
							case R.id.xlBtn:
								showAbstractContent.setTextSize(20);
								select = 20;
								break;
							case R.id.xxlBtn:
								showAbstractContent.setTextSize(22);
								select = 22;
								break;
						}
						
						// 将选中字体大小保存到共享访问保存
						SharedPreferences.Editor editor = pre.edit();
						editor.putInt("textSize", select);
						editor.commit();
					}
				});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fontPop.dismiss();
			}
		});

		// The popup is created after the listeners are attached; the cancel listener reads fontPop
		// only when clicked, by which time this assignment has run.
		fontPop = new PopupWindow(fontView,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fontPop.setOutsideTouchable(true);
		fontPop.setTouchable(true);
		fontPop.setFocusable(true);
		fontPop.setAnimationStyle(R.style.AnimBottom);
		fontPop.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.select_pop_bg));
	}
	
	/** 加载文献数据 */
	private void loadData(final int action) {
		// Action 1 is the first load and reports through the full-screen state layout (1 no
		// network, 2 loading); any other value reports with a toast or the loading dialog instead.
		// The fetch runs on a new thread and reaches handler as message 1 carrying the TextBean,
		// or as message 2 when Parse returns null or throws.
		if (!NetworkUtils.isNetworkConnected(this)) {
			if (action == 1) {
				stateLayout.setStateType(1);// 无网络
			} else {
				Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (action == 1) {
				stateLayout.setStateType(2);// 加载中
			} else {
				if (loadingDialog == null) {// 如果为空，则去生新建一个对话框
					loadingDialog = DialogWidget.createLoadingDialog(this, "正在提交...");
				}

				loadingDialog.show();// 显示对话框
			}

			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("GoName", "get_content");
						paramMap.put("vid", abstractId);
						textBean = Parse.getAbstractInfo(AbstractActivity.this, ConstVar.FMRS_SEARCH_URL, paramMap);
						if (textBean == null) {
							msg.what = 2;
						} else {
							msg.what = 1;
							msg.obj = textBean;
						}
					} catch (Exception e) {
						msg.what = 2;
					}

					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	// 请求文摘
	private void requestAbstract() {
		// Shows the agreement dialog first, and only "同意协议" sends anything. onClick has already
		// checked that a user is stored and has access A or a, so user is non-null when reached
		// from there.
		final UserInfo user = (UserInfo) Tool.readObject(this, "user");
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
			CustomDialog.Builder builder=new CustomDialog.Builder(this);
			builder.setMessage("本人为医学工作者/医学研究人员，本人承诺严格遵守著作权法规定，所请求文献全文仅是为了科研、学习或教学所用，保证不擅自传播所获取文献，不把文献全文用于任何商业目的！");
			builder.setTitle("请求文献协议");
			builder.setPositiveButton("同意协议",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (loadingDialog == null) {
						loadingDialog = DialogWidget.createLoadingDialog(AbstractActivity.this, "正在提交...");
					}

					loadingDialog.show();
					
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = new Message();
							try {
								HashMap<String, String> paramMap = new HashMap<String, String>();
								// The stored phone is sent both as user name and as contact phone,
								// with Product "b" and the abstract id. The server's message text
								// comes back as message 3 for a toast, and a success also
								// broadcasts category 6 with count 1.
								paramMap.put("GoName", "submit");
								paramMap.put("UserName", user.getUserPhone());
								paramMap.put("PassWord", user.getPwd());
								paramMap.put("Product", "b");
								paramMap.put("PostMail", user.getEmail());
								paramMap.put("PostPhone", user.getUserPhone());
								paramMap.put("vid", abstractId);
								ReceiveMessage reMsg = Parse.parseResult(AbstractActivity.this, ConstVar.REQUEST_COLLECT_URL, paramMap);
								msg.what = 3;
								msg.obj = reMsg.getMsg();
								if (reMsg.isSuccess()) {
									sendBroadcast(6, 1);
								}
							} catch (Exception e) {
								msg.what = 2;
							}

							handler.sendMessage(msg);
						}
					}).start();
				}
			});
			
			// The negative button does not cancel; it opens the submission rules page in
			// WebActivity.
			builder.setNegativeButton("查看协议", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("url", "http://docs.example/links/mess/620.htm");
					intent.putExtra("title", "全文请求提交规定");
					context.startActivity(intent);
				}
			});
			builder.create().show();
		}
	}
	
	// 收藏文摘
	private void collectAbstract() {
		// onClick calls this with no access check. If no user is stored, user is null, and the
		// getter calls inside the thread's try throw; that ends as message 2 and the generic error
		// toast.
		final UserInfo user = (UserInfo) Tool.readObject(this, "user");
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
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
						// Same endpoint as requestAbstract but with GoName "collect" and Product
						// "B"; a success broadcasts category 4.
						paramMap.put("GoName", "collect");
						paramMap.put("UserName", user.getUserPhone());
						paramMap.put("PassWord", user.getPwd());
						paramMap.put("Product", "B");
						paramMap.put("vid", abstractId);
						ReceiveMessage reMsg = Parse.parseResult(AbstractActivity.this, ConstVar.REQUEST_COLLECT_URL, paramMap);
						msg.what = 3;
						msg.obj = reMsg.getMsg();
						if (reMsg.isSuccess()) {
							sendBroadcast(4, 1);
						}
					} catch (Exception e) {
						msg.what = 2;
					}
					
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/** 翻译 */
	private void loadTranslate() {
		// Makes two sequential requests, the title with sid "ti_<id>" and the body with "ab_<id>",
		// both with format "2". If either throws, cnMap is not set and message 2 is sent, so
		// isTranslated stays false and the next tap retries.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络连接断开，请检查网络后重试！", Toast.LENGTH_SHORT).show();
		} else {
			if (loadingDialog == null) {
				loadingDialog = DialogWidget.createLoadingDialog(this, "正在翻译...");
			}
			
			loadingDialog.show();

			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					try {
						HashMap<String, String> result = new HashMap<String, String>();
						HashMap<String, String> paramMap = new HashMap<String, String>();
						// 翻译文摘标题
						paramMap.put("sid", "ti_" + abstractId);
						paramMap.put("format", "2");
						String titleCn = Parse.parseAbstractTranslate(AbstractActivity.this, ConstVar.TRANSLATE_URL, paramMap);
						result.put("title", titleCn);
						// 翻译文摘内容
						HashMap<String, String> contentParamMap = new HashMap<String, String>();
						contentParamMap.put("sid", "ab_" + abstractId);
						contentParamMap.put("format", "2");
						String contentCn = Parse.parseAbstractTranslate(AbstractActivity.this, ConstVar.TRANSLATE_URL, contentParamMap);
						result.put("content", contentCn);
						msg.what = 4;
						// cnMap is set before message 4 is sent so handler finds both texts. It is
						// kept afterwards, so later switches back to Chinese reuse it without
						// another request.
						cnMap = result;
					} catch (Exception e) {
						msg.what = 2;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}
	
	/** 检查文献的PDF文件是否已下载。*/
	private boolean checkPdf(String abstractId) {
		// Returns true only when metstr_<id>.pdf exists in /metstr/pdf/ on mounted external
		// storage, creating that directory if needed. It also sets savePath and pdfFilePath, which
		// onClick then passes to ShowPdfActivity. An empty id returns false without touching the
		// fields.
		boolean existence = false;
		if (!StringUtils.isEmpty(abstractId)) {
			String pdfName = "metstr_" + abstractId + ".pdf";
	        // 判断SD卡是否存在
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/metstr/pdf/" ;
				// 创建File对象，用于存储PDF文件
				File file = new File(savePath);
	            //判断文件路径是否存在，不存在，则创建
	            if (!file.exists()) {
	            	file.mkdirs();
	            }
	            pdfFilePath = savePath + pdfName;
			}
			
			if (pdfFilePath == null || pdfFilePath == "") {
				existence = false;
			} else {
				File pdfFile = new File(pdfFilePath);
				if (pdfFile.exists()) {
					existence = true;
				}
			}
		}
		return existence;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()) {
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
			// checkPdf runs again on each tap, so a file downloaded or deleted since the page
			// opened is seen; the call also refreshes pdfFilePath.
			if (checkPdf(abstractId)) {
				if(!StringUtils.isEmpty(pdfFilePath)){
					intent = new Intent(this, ShowPdfActivity.class);
					intent.putExtra("path",pdfFilePath);
					startActivity(intent);
				}else {
					Toast.makeText(this, "未找到该文件", Toast.LENGTH_SHORT).show();
				}
			} else {
				// 初始化时间格式
				String curTime = sdf.format(Calendar.getInstance().getTime());
				// 保存下载记录到本地数据库
				dbManager.insertDownloadRecord(textBean.getId(), "B", textBean.getTitle(), curTime);
				
				new DownloadPdf().execute(textBean.getAbstarctUrl());
			}
			break;
		case R.id.freeBtn:
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", textBean.getAbstarctUrl());
			intent.putExtra("title", "文献");
			startActivity(intent);
			break;
		case R.id.requestLinear:
			// A request needs a stored user whose access string contains A or a; anyone else gets
			// the no-permission toast and nothing is sent.
			UserInfo user = (UserInfo) Tool.readObject(AbstractActivity.this, "user");
			if (user == null || !(user.getUserAccess().contains("A") || user.getUserAccess().contains("a"))) {
				Toast.makeText(this, "您没有权限对此进行操作", Toast.LENGTH_SHORT).show();
				return;
			}
			requestAbstract();
			break;
		case R.id.collectLinear:
			collectAbstract();
			break;
		case R.id.translateBtn:
			// The three checks run in order against the flags as they are now. Example: the first
			// tap (isCn false, isTranslated false) starts loadTranslate, and neither later check
			// matches, because the flags change only when handler gets message 4. The next tap
			// (true, true) sends 5 to show English; the one after (false, true) sends 4 to show
			// cnMap again.
			if (!isCn && !isTranslated) {
				loadTranslate();
			}
			if (!isCn && isTranslated) {
				handler.sendEmptyMessage(4);
			} 
			if (isCn && isTranslated) {
				handler.sendEmptyMessage(5);
			}
			break;
		case R.id.totopBtn:
			scrollView.smoothScrollTo(0,0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Chinese title and body under the keys "title" and "content", written by loadTranslate's
	 * thread before it posts message 4.
	 */
	private HashMap<String, String> cnMap;	// 标题内容中文翻译
	
	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * handleMessage runs there and may touch views. Codes: 1 abstract loaded, 2 any request
	 * failure, 3 server message toast, 4 show Chinese, 5 show English.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					TextBean text = (TextBean) msg.obj;
					showAbstractTitle.setText(text.getTitle());
					// The author block joins author, journal name with year, address and id with
					// ";\n" separators; it is revealed when showAuthorBtn is tapped.
					showAuthor.setText(text.getAuthor()
							+ ";\n" + text.getBookname() + "." + text.getYear()
							+ ";\n" + text.getAuthorAdd()
							+ ";\n" + text.getId());
					showAbstractContent.setText(text.getAbstractEn());
					String abstractAddress = text.getAbstarctUrl();
					// Which full-text button appears depends on the URL: neither when it is empty,
					// the download button when it ends in "pdf", otherwise the web link button.
					// For example, a URL ending ".pdf" shows downloadPdfBtn and hides freeBtn.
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
				}
				break;
			case 2:
				Toast.makeText(AbstractActivity.this, "数据请求错误", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (msg.obj != null) {
					Toast.makeText(AbstractActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				// Both flags are set before cnMap is checked; message 4 arrives either right after
				// loadTranslate stored cnMap or from a later toggle.
				isCn = true;
				isTranslated = true;
				if (cnMap != null) {
					showAbstractTitle.setText(cnMap.get("title"));
					showAbstractContent.setText(cnMap.get("content"));
					translateBtn.setBackgroundResource(R.drawable.cn_en);
				}
				break;
			case 5:
				isCn = false;
				// textBean is null when the abstract failed to load, so there is no English to show.
				if (textBean != null) {
					showAbstractTitle.setText(textBean.getTitle());
					showAbstractContent.setText(textBean.getAbstractEn());
				}
				translateBtn.setBackgroundResource(R.drawable.en_cn);
				break;
			}
			
			// These steps run after every code, failures included, so the state layout always
			// leaves the loading state and the shared dialog closes whichever operation opened it.
			stateLayout.setStateType(4);// 加载完成
			
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		};
	};
	
	// 发送广播：收藏更新
		private void sendBroadcast(int category, int num) {
			// Broadcasts action "update_collect_num" with the category and count. This activity
			// uses category 4 for a collect, 6 for a full-text request and 7 for a download that
			// returns null, each with count 1.
			Intent mIntent = new Intent("update_collect_num");
			mIntent.putExtra("category", category);
			mIntent.putExtra("num", num);
			sendBroadcast(mIntent);
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/** 
	 * 循环读取文件，并下载，同时计算下载进度。 
	 */
	private class DownloadPdf extends AsyncTask<String, Integer, String> {

		/**
		 * Disables the button while the task runs so further taps cannot start another download.
		 */
		@Override
		protected void onPreExecute() {
			downloadPdfBtn.setEnabled(false);
			downloadPdfBtn.setText("正在下载");
		}

		/**
		 * Builds the same paths as checkPdf plus a .tmp path, then streams the URL into the .tmp
		 * file. Returns null on success or when the PDF already exists, "1" when no path could be
		 * built, and "2" on a malformed URL or I/O error.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				String pdfName = "metstr_" + abstractId + ".pdf";
				String tmpPdf = "metstr_" + abstractId + ".tmp";
		        // 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/metstr/pdf/" ;
					// 创建File对象，用于存储PDF文件
					File file = new File(savePath);
		            //判断文件路径是否存在，不存在，则创建
		            if (!file.exists()) {
		            	file.mkdirs();
		            }
		            pdfFilePath = savePath + pdfName;
		            tmpFilePath = savePath + tmpPdf;
				}
				
				if (pdfFilePath == null || pdfFilePath == "") {
					return "1";
				}
		        
				File pdfFile = new File(pdfFilePath);
				if (pdfFile.exists()) {
					return null;
				} else {
					File tmpFile = new File(tmpFilePath);
					FileOutputStream fos = new FileOutputStream(tmpFile);
					URL url = new URL(params[0]);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();// 连接
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					
					int count = 0;
					// 每次读取1024个字节
					byte[] buf = new byte[1024];
					// Reads 1024-byte blocks until read returns 0 or less. Progress is count /
					// length * 100; for a 2048-byte body, the first block publishes 50. The .tmp
					// file is renamed to .pdf only after the last read, so a partial download
					// never sits under the name checkPdf looks for.
					do {
						int numread = is.read(buf);
						count += numread;
						// 下载进度
						publishProgress((int) (((float) count / length) * 100));
						if (numread <= 0) {
							// 下载完成
							tmpFile.renameTo(pdfFile);
							break;
						}
						
						fos.write(buf, 0, numread);// 写入数据
					} while (true);

					fos.close();
					is.close();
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
		 * Runs on the main thread and shows the latest percentage as the button text.
		 */
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			// 更新下载进度
			downloadPdfBtn.setText(progresses[0] + "%");
		}

		/**
		 * Re-enables the button in every case. A null result relabels it to read the full text and
		 * broadcasts category 7; "2" relabels it back to the free full-text link.
		 */
		@Override
		protected void onPostExecute(String result) {
			// "1" means no external storage was mounted, "2" that the download failed.
			if (result != null && result.equals("1")) {
				Toast.makeText(AbstractActivity.this, "没有检测到SD卡，不能下载", Toast.LENGTH_SHORT).show();
			} else if (result != null) {
				downloadPdfBtn.setText("免费全文链接");
				Toast.makeText(AbstractActivity.this, "数据请求错误", Toast.LENGTH_SHORT).show();
			} else {
				downloadPdfBtn.setText("阅读全文");
				// 增加本地下载数
				sendBroadcast(7, 1);
			}
			downloadPdfBtn.setEnabled(true);
		}

		/**
		 * When the task is cancelled, onPostExecute does not run, so the button is re-enabled here
		 * instead.
		 */
		@Override
		protected void onCancelled() {
			downloadPdfBtn.setEnabled(true);
		}
		
	}
}
