/*
 * Runs the home screen: it binds the header buttons and three module entries, loads a banner list
 * and a news list on background threads, and advances the banner on a timer. Worker threads hand
 * results back through the handler, either by posting a runnable that swaps list contents or by
 * sending a numbered message (1 builds banner dots, 2 shows news, 3 marks login success, 4 reports
 * login failure). When the network is up, stored credentials start a background login at startup.
 * A receiver registered in onCreate repeats that request when its broadcast arrives, and module
 * clicks check the stored user's access string before opening anything.
 */
package com.jalrebex.metstrhd;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.account.CaptureActivity;
import com.jalrebex.metstr.account.LoginActivity;
import com.jalrebex.metstr.account.SettingActivity;
import com.jalrebex.metstr.account.UserAccountActivity;
import com.jalrebex.metstr.adapter.BannerAdapter;
import com.jalrebex.metstr.adapter.HotNewsAdapter;
import com.jalrebex.metstr.bean.HotNews;
import com.jalrebex.metstr.bean.ReceiveMessage;
import com.jalrebex.metstr.bean.Update;
import com.jalrebex.metstr.bean.UserInfo;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UserInfoManager;
import com.jalrebex.metstr.ctebm.CTEBMActivity;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstr.febm.FebmActivity;
import com.jalrebex.metstr.fmrs.FmrsActivity;
import com.jalrebex.metstr.ui.BannerGallery;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstr.ui.NoScrollListView;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.NetworkUtils;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.jalrebex.metstr.util.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener,
		UpdateManager.CheckUpdateListener {
	private Button settingBtn;
	private Button leftBtn;
	private Button qrBtn;
	private ScrollView scrollView;
	private BannerGallery bannerGallery;
	private LinearLayout dotLinear;
	private LinearLayout fmrsLinear;
	private LinearLayout febmLinear;
	private LinearLayout ctebmLinear;
	private List<HotNews> newsList;
	private HotNewsAdapter newsAdapter;
	private BannerAdapter bannerAdapter;
	private Intent intent;
	private LinearLayout newsLinear;
	private Dialog loadingDialog;
	private NoScrollListView newsLv;
	private TextView showFmrsOpen;
	private TextView showFebmOpen;
	private TextView showCtebmOpen;
	private int downloadNum;
	private DBManager dbManager;
	/**
	 * Time of the last Back press that showed the exit prompt, in milliseconds; starting at 0
	 * makes the first press always prompt.
	 */
	private long firstBack = 0;
	/**
	 * Shared with bannerAdapter by reference and changed only on the main thread through
	 * handler.post, so the adapter and the dot count see the same contents.
	 */
	ArrayList<HashMap<String, String>> bannerList = new ArrayList<HashMap<String, String>>();
	/**
	 * Milliseconds between banner advances in playAd.
	 */
	private final int delay_time = 3000;
	/**
	 * Read by the banner thread on each loop and cleared in onDestroy; volatile so the worker sees
	 * the cleared value and its loop ends.
	 */
	private volatile boolean isAdRunning = false;
	/**
	 * Selection index that only grows; changeDot reduces it modulo the banner count to pick a dot.
	 */
	private int count = 0;
	/**
	 * Index of the dot now enabled, so changeDot can turn it off before enabling the next one.
	 */
	private int lastEnabledPoint = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		MyApplication.getInstance().addActivity(this);
		dbManager=new DBManager(this);
		// initView must run first because initAdImage sets the adapter on the gallery it looks up,
		// and the loaders' main-thread callbacks use those adapters and views.
		initView();
		initAdImage();
		loadAdData();
		loadNewsData();
		playAd();
		checkDownloadNum();
		// Without a network only a toast appears; the stored-credential login and update check are
		// skipped, while the loaders above still run and only log their failures.
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "网络没有连接,请检查后重试", Toast.LENGTH_SHORT).show();
		} else {
			UserInfo user = UserInfoManager.getUserInfo(this);
			// Login is attempted only when both the stored phone and the stored password are
			// non-empty.
			if (user != null && !StringUtils.isEmpty(user.getUserPhone())&&!StringUtils.isEmpty(user.getPwd())) {
				login(user.getUserPhone(), user.getPwd());
			}
			// The listener is set before the check so that checkUpdate here can save the result to
			// preferences.
			UpdateManager.getUpdateManager().setCheckListener(this);
			UpdateManager.getUpdateManager().checkAppUpdate(this,
					ConstVar.CHECK_VERSION, ConstVar.ISCHECK, false);
		}
		// The receiver stays registered until finish unregisters it.
		registerBroadcastReceiver();
		
	}

	private void initView() {
		settingBtn = (Button) findViewById(R.id.settingBtn);
		leftBtn = (Button) findViewById(R.id.leftBtn);
		qrBtn = (Button) findViewById(R.id.qrBtn);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		bannerGallery = (BannerGallery) findViewById(R.id.bannerGallery);
		dotLinear = (LinearLayout) findViewById(R.id.dotLinear);
		fmrsLinear = (LinearLayout) findViewById(R.id.fmrs_linear);
		febmLinear = (LinearLayout) findViewById(R.id.febm_linear);
		ctebmLinear = (LinearLayout) findViewById(R.id.ctebm_linear);
		showFmrsOpen = (TextView) findViewById(R.id.showFmrsOpen);
		showFebmOpen = (TextView) findViewById(R.id.showFebmOpen);
		showCtebmOpen = (TextView) findViewById(R.id.showCtebmOpen);
		newsLinear = (LinearLayout) findViewById(R.id.newsLinear);
		newsLv = (NoScrollListView) findViewById(R.id.news_lv);
		newsList = new ArrayList<HotNews>();
		newsAdapter = new HotNewsAdapter(this, newsList);
		// The adapter wraps newsList by reference, so later swaps of the list's contents only need
		// notifyDataSetChanged.
		newsLv.setAdapter(newsAdapter);
		scrollView.smoothScrollTo(0, 0);
		settingBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		qrBtn.setOnClickListener(this);
		fmrsLinear.setOnClickListener(this);
		febmLinear.setOnClickListener(this);
		ctebmLinear.setOnClickListener(this);
	}

	/**
	 * Created during construction on the main thread, so it runs there and turns messages from
	 * worker threads into UI changes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Builds one 10 dp dot per banner and enables dot 0. The runnable that fills
			// bannerList is posted just before this message on the same queue, so the list is
			// already filled when this runs.
			case 1:
				for (int i = 0; i < bannerList.size(); i++) {
					View view = new View(MainActivity.this);
					view.setBackgroundResource(R.drawable.point);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tool.dp2px(
							MainActivity.this, 10.0F),
							Tool.dp2px(MainActivity.this, 10.0F));
					// Raw pixels, unlike the dot size, which is converted from dp.
					lp.leftMargin = 10;
					view.setLayoutParams(lp);
					view.setEnabled(false);
					dotLinear.addView(view);
				}
				// Matches lastEnabledPoint's starting value of 0.
				dotLinear.getChildAt(0).setEnabled(true);
				bannerAdapter.notifyDataSetChanged();
				break;
			case 2:
				// Reveals the news block when any list arrives, then scrolls back to the top after
				// the list changes.
				newsLinear.setVisibility(View.VISIBLE);
				newsAdapter.notifyDataSetChanged();
				scrollView.smoothScrollTo(0, 0);
				break;
			// Hides each module's open label when the access string has that module's letter in
			// either case (B for fmrs, C for febm, D for ctebm). For example, access "bD" hides
			// the fmrs and ctebm labels and shows the febm one.
			case 3:
				Toast.makeText(MainActivity.this, "登陆成功", Toast.LENGTH_SHORT)
						.show();
				UserInfo user = UserInfoManager.getUserInfo(MainActivity.this);
					if (user != null) {
						leftBtn.setBackgroundResource(R.drawable.head_login);
						if(user.getUserAccess().contains("B")||user.getUserAccess().contains("b")){
							showFmrsOpen.setVisibility(View.GONE);
						}else{
							showFmrsOpen.setVisibility(View.VISIBLE);
						}
						if(user.getUserAccess().contains("C")||user.getUserAccess().contains("c")){
							showFebmOpen.setVisibility(View.GONE);
						}else{
							showFebmOpen.setVisibility(View.VISIBLE);
						}
						if(user.getUserAccess().contains("D")||user.getUserAccess().contains("d")){
							showCtebmOpen.setVisibility(View.GONE);
						}else{
							showCtebmOpen.setVisibility(View.VISIBLE);
						}
					}
				
				// Also reached from onActivityResult, where no dialog may be showing, hence the
				// isShowing check.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 4:
				// Holds the server's message, or the fixed fallback text when the request threw;
				// an empty string shows no toast.
				String error = (String) msg.obj;
				if (!StringUtils.isEmpty(error)) {
					Toast.makeText(MainActivity.this, error, Toast.LENGTH_SHORT)
							.show();
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 5:
				// Opens login for a result and shows the logged-out head icon; a result code of 1
				// returns through onActivityResult as message 3.
				Intent intent = new Intent(MainActivity.this,
						LoginActivity.class);
				startActivityForResult(intent, 0);
				leftBtn.setBackgroundResource(R.drawable.head_logout);
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 图片轮播
	 */
	private void loadAdData() {
		// Fetches banners off the main thread; a null or empty result leaves the current list and
		// dots unchanged, and any exception is only logged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					ArrayList<HashMap<String, String>> tempBannerList = Parse
							.loadAdData(MainActivity.this, ConstVar.AD_URL);
					if (tempBannerList != null && tempBannerList.size() > 0) {
						// The swap is posted rather than done here because the adapter reads
						// bannerList on the main thread; message 1 is queued after it so the dots
						// match the new size.
						handler.post(new Runnable() { public void run() { bannerList.clear(); bannerList.addAll(tempBannerList); bannerAdapter.notifyDataSetChanged(); } });
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					Debugs.debug("MainActivity........loadAdData....err..."
							+ e.toString());
				}
			}
		}).start();

	}

	private void initAdImage() {
		// The adapter shares bannerList, so items appear once the loader fills it.
		bannerAdapter = new BannerAdapter(this, bannerList);
		bannerGallery.setAdapter(bannerAdapter);
		bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
			}
		});
		bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Keeps the dot row in step with the gallery, whose position can exceed the list
				// size because playAd keeps increasing count.
				changeDot(position, bannerList.size());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Maps a gallery position onto a dot index modulo length; for example, position 7 with 3
	 * banners gives dot 1. It then disables the previous dot and enables the new one, so the dots
	 * from message 1 must already exist.
	 */
	public void changeDot(int position, int length) {
		position = position % length;
		dotLinear.getChildAt(lastEnabledPoint).setEnabled(false);
		dotLinear.getChildAt(position).setEnabled(true);
		lastEnabledPoint = position;
	}

	/**
	 * 轮播图高度为屏幕宽度的三分之一
	 */
	private void adaptAd() {
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bannerGallery
				.getLayoutParams();
		// Height is a third of the stored screen width; for example, a width of 1080 px gives a
		// 360 px banner. The params object is changed in place.
		rlp.height = ConstVar.screenWidth / 3;
	}

	/**
	 * 轮播动画
	 * 
	 * @param position
	 */
	private void imageViewInAnimation(int position) {
		// getChildAt indexes the laid-out children, not adapter positions; playAd passes 0, so the
		// first visible child slides, and nothing happens while no child is laid out.
		ImageView v = (ImageView) bannerGallery.getChildAt(position);
		if (v != null) {
			v.startAnimation(getTranslateAnimation());
		}
	}

	private Animation getTranslateAnimation() {
		AnimationSet as = new AnimationSet(true);
		// Moves the view one full parent width to the left over 500 ms, with no vertical motion.
		TranslateAnimation tAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -1,
				Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		tAnimation.setDuration(500);
		as.addAnimation(tAnimation);
		return as;
	}

	private void loadNewsData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The cached list read from local storage is shown first, and the network list
					// then replaces it; each step leaves the current list alone on null or empty.
					// Both steps share one try, so an exception while reading the cache also skips
					// the network fetch.
					ArrayList<HotNews> localNewsList = (ArrayList<HotNews>) Tool
							.readObject(MainActivity.this, "newslist");
					if (localNewsList != null && localNewsList.size() > 0) {
						// Each swap is posted before message 2 for the same ordering reason as the
						// banner list.
						handler.post(new Runnable() { public void run() { newsList.clear(); newsList.addAll(localNewsList); newsAdapter.notifyDataSetChanged(); } });
						handler.sendEmptyMessage(2);
					}
					ArrayList<HotNews> tempNewsList = Parse.getNewsList(
							MainActivity.this, ConstVar.NEWS_URL);
					if (tempNewsList != null && tempNewsList.size() > 0) {
						handler.post(new Runnable() { public void run() { newsList.clear(); newsList.addAll(tempNewsList); newsAdapter.notifyDataSetChanged(); } });
						handler.sendEmptyMessage(2);
					}
				} catch (final Exception e) {
					Debugs.debug("MainActivity........loadNewsData....err..."
							+ e.toString());
				}
			}
		}).start();
	}

	/**
	 * 登陆
	 * 
	 * @param name
	 * @param pwd
	 */
	private void login(final String name, final String pwd) {
		// The dialog is created once and reused; it is shown before the thread starts and closed
		// by message 3 or 4.
		if (loadingDialog == null) {
			loadingDialog = DialogWidget.createLoadingDialog(this, "正在登陆...");
		}
		loadingDialog.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("username", name);
					paramMap.put("password", pwd);
					ReceiveMessage reMsg = Parse.parseLoginResult(
							MainActivity.this, ConstVar.LOGIN_URL, paramMap);
					// A failed reply and a thrown exception both become message 4; only the
					// exception uses the fixed fallback text.
					if (reMsg.isSuccess()) {
						msg.what = 3;
						msg.obj = reMsg.getMsg();
					} else {
						msg.what = 4;
						msg.obj = reMsg.getMsg();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 4;
					msg.obj = "登陆失败-_-";
				}
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 更新收藏夹数量
	 * 
	 * @param name
	 * @param pwd
	 */
	private void updateCollectNum(final String name, final String pwd) {
		// Repeats the login request with the given credentials off the main thread; exceptions are
		// only printed.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("username", name);
					paramMap.put("password", pwd);
					ReceiveMessage reMsg = Parse.parseLoginResult(
							MainActivity.this, ConstVar.LOGIN_URL, paramMap);
					if (reMsg.isSuccess()) {
						msg.what = 7;
						msg.obj = reMsg.getMsg();
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
	}


	/**
	 * 轮播
	 */
	private void playAd() {
		adaptAd();
		// Set before the thread starts so its first loop check passes.
		isAdRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass sleeps first and then posts one step to the main thread: slide the
				// first visible child and select the next position.
				while (isAdRunning) {
					SystemClock.sleep(delay_time);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageViewInAnimation(0);
							count++;
							bannerGallery.setSelection(count);
						}
					});
				}
			}
		}).start();
	}

	private void checkDownloadNum() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner loop ends after its current sleep; a step already posted may still run.
		isAdRunning = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The account and settings screens open without a login check; the scanner requires a
		// successful login.
		case R.id.leftBtn:
			Intent userAccountIntent = new Intent(this,
					UserAccountActivity.class);
			startActivity(userAccountIntent);
			break;
		case R.id.settingBtn: {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.qrBtn:
			if (UserInfoManager.isLoginSuccess(this)) {
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(this, "您尚未登录，登陆后再进行扫描", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.fmrs_linear:
			// Reads the user saved under "user" on each click. A logged-in user whose access
			// contains B or b opens the module, other logged-in users get a toast, and anyone else
			// goes to login for a result. The action report runs in every case.
			UserInfo user = (UserInfo) Tool.readObject(this, "user");
			if (user != null && user.isLogin()) {
				if(user.getUserAccess().contains("B")||user.getUserAccess().contains("b")){
					Intent intent = new Intent(this, FmrsActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(this, "您没有权限对此进行操作", Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 0);
			}
			Parse.userAction("6");
			break;
		case R.id.febm_linear:
			// Same flow, with C or c gating febm.
			UserInfo user1 = (UserInfo) Tool.readObject(this, "user");
			if (user1 != null && user1.isLogin()) {
				if(user1.getUserAccess().contains("C")||user1.getUserAccess().contains("c")){
					Intent intent = new Intent(this, FebmActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(this, "您没有权限对此进行操作", Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 0);
			}
			Parse.userAction("18");
			break;
		case R.id.ctebm_linear:
			// Same flow, with D or d gating ctebm.
			UserInfo user2 = (UserInfo) Tool.readObject(this, "user");
			if (user2 != null && user2.isLogin()) {
				if(user2.getUserAccess().contains("D")||user2.getUserAccess().contains("d")){
					Intent intent = new Intent(this, CTEBMActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(this, "您没有权限对此进行操作", Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 0);
			}
			Parse.userAction("19");
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Unregisters the receiver registered in onCreate when the activity finishes.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 is acted on, whatever the request code; it reuses message 3 to show
		// the success toast and refresh the access labels.
		switch (resultCode) {
		case 1:
			handler.sendEmptyMessage(3);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondBack = System.currentTimeMillis();
			// Two presses within 1000 ms exit. At t=5000 and t=5600 the gap is 600, so exitApp
			// runs; at t=5000 and t=6200 the gap is 1200, so the second press only prompts again
			// and becomes the new firstBack.
			if (secondBack - firstBack > 1000) {
				Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
				firstBack = secondBack;
			} else {
				MyApplication.getInstance().exitApp();
			}
		}
		// Returns true for every key, so the default Back handling does not run.
		return true;
	}

	@Override
	public void checkUpdate(boolean isUpdate, Update update) {
		SharedPreferences pre = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		// Both branches write the "update" flag in the private "config" preferences, so a false
		// result clears an earlier true; commit writes synchronously.
		if (isUpdate) {
			editor = pre.edit();
			editor.putBoolean("update", true);
			editor.commit();
		} else {
			editor = pre.edit();
			editor.putBoolean("update", false);
			editor.commit();
		}
	}

	/** 注册广播 */
	public void registerBroadcastReceiver() {
		// Listens only for the "update_collect_num" action.
		registerReceiver(mBroadcastReceiver,
				new IntentFilter("update_collect_num"));
	}

	/** 收藏数量更新广播 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("update_collect_num".equals(intent
					.getAction())) {
				UserInfo user = UserInfoManager.getUserInfo(MainActivity.this);
				// No request is sent when no user is stored; checkDownloadNum runs either way.
				if (user != null) {
					String loginAccount = user.getUserPhone();
					String pwd = user.getPwd();
					updateCollectNum(loginAccount, pwd);
				}
				checkDownloadNum();
			}
		}
	};

}
