/*
 * Startup splash screen: it shows the welcome layout, fetches a welcome image URL on a worker
 * thread, and passes the URL to a main-thread Handler for display; after 2 seconds it opens
 * MainActivity and finishes. onCreate also stores screen and device data in shared static fields
 * and starts a background config parse. It also prunes download records that have no PDF on
 * storage and resets the update flag. Finally it creates the storage folder and sends phone info
 * once, tracked in the "config" preferences.
 */
package com.jalrebex.metstrhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.common.UserInfoManager;
import com.jalrebex.metstr.db.DBManager;
import com.jalrebex.metstr.util.ConstVar;
import com.jalrebex.metstr.util.Debugs;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstr.util.Tool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class WelcomeActivity extends Activity {
	private DBManager dbManager;
	private ImageView imageView;
	private DisplayImageOptions options;

	/**
	 * Created during construction, so it handles messages on the main thread; only getWelcomeImage
	 * sends what == 1, and a null or empty URL leaves the layout's own image in place.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String imageUrl = (String) msg.obj;
				if (!StringUtils.isEmpty(imageUrl)) {
					ImageLoader.getInstance().displayImage(imageUrl, imageView,
							options);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbManager = new DBManager(this);
		// Must be built before loadWelcomeView, because that starts the image fetch whose handler
		// passes these options to displayImage.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		loadWelcomeView();
		initPm();
		loadConfigData();
		UserInfoManager.initLoginState(this);// 初始化登陆状态
		checkDownloadPdf();
		initUpdate();
		makePath();
		sendPhoneMsg();
	}

	/**
	 * Creates the metstr folder only when external storage is mounted; any failure is only logged.
	 */
	private void makePath() {
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String savePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/metstr";
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
			}
		} catch (Exception e) {
			Debugs.debug("WelcomeActivity....makePath....err..."
					+ e.toString());
		}

	}

	/**
	 * 显示欢迎页，2秒后进入主界面
	 */
	private void loadWelcomeView() {
		setContentView(R.layout.welcome);
		imageView = (ImageView) findViewById(R.id.imageView);
		getWelcomeImage();
		// The delay runs independently of the image fetch, so navigation happens after 2000 ms
		// whether or not the image has arrived.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
		}, 2000);
	}

	/**
	 * 初始化屏幕尺寸
	 */
	private void initPm() {
		int w = getWindowManager().getDefaultDisplay().getWidth();
		int h = getWindowManager().getDefaultDisplay().getHeight();
		// Stores the shorter side as width and the longer as height whatever the current
		// orientation; for example, a 1920x1080 landscape display gives width 1080 and height
		// 1920.
		if (h > w) {
			ConstVar.screenWidth = w;
			ConstVar.screenHeight = h;
		} else {
			ConstVar.screenWidth = h;
			ConstVar.screenHeight = w;
		}
		ConstVar.gridImageheight = Tool.dp2px(this, 120);
		ConstVar.gridImageheight1 = Tool.dp2px(this, 170);
		ConstVar.MODEL = android.os.Build.MODEL; // 获取手机的型号
		ConstVar.OS = android.os.Build.VERSION.SDK_INT + "";
	}

	/**
	 * 加载资讯配置信息
	 */
	private void loadConfigData() {
		new Thread() {
			@Override
			public void run() {
				try {
					Parse.parseConfig(WelcomeActivity.this,
							ConstVar.FMRS_CONFIG_URL, ConstVar.FEBM_CONFIG_URL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 检测本地是否有下载的pdf
	 */
	private void checkDownloadPdf() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> pdfIdList = new ArrayList<String>();
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String savePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/metstr/pdf/";
					File file = new File(savePath);
					if (file.exists() && file.isDirectory()) {
						String[] filelist = file.list();
						if (filelist == null)
							return;
						String recordId = null;
						for (int i = 0; i < filelist.length; i++) {
							if (filelist[i].endsWith("pdf")) {
								// The id is the part after the first underscore, minus ".pdf":
								// "report_42.pdf" gives "42"; a name without an underscore adds
								// null instead.
								if (filelist[i].split("_").length > 1) {
									recordId = filelist[i].split("_")[1].replace(
											".pdf", "");
								} else {
									recordId = null;
								}
								pdfIdList.add(recordId);
							}
						}
					}
				} else {
					return;
				}
				// 去除遗留的下载记录
				ArrayList<String> recordIdList = dbManager.queryDownloadRecordIdList();
				// Records whose id has no matching PDF on storage are deleted. If storage is not
				// mounted or the folder cannot be listed, no record is touched.
				recordIdList.removeAll(pdfIdList);
				// Runs on this worker thread, so DBManager is used off the main thread here.
				for (int i = 0; i < recordIdList.size(); i++) {
					dbManager.removeDownloadRecord(recordIdList.get(i));
				}
			}
		}).start();
	}

	/**
	 * 重置自动检测新版本更新
	 */
	private void initUpdate() {
		SharedPreferences pre = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		// Cleared on every launch, so the update check starts from false each time the app starts.
		editor.putBoolean("update", false);
		editor.commit();
	}

	/**
	 * 获取欢迎页图片
	 */
	private void getWelcomeImage() {
		new Thread() {
			public void run() {
				try {
					String imageUrl = Parse.parseWelcomeImage(
							WelcomeActivity.this, ConstVar.WEL_IMAGE);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = imageUrl;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	//发送手机信息（只发送一次）
	private void sendPhoneMsg(){
		SharedPreferences pre = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		boolean isHaveSend =pre.getBoolean("phonemsg", false);
		// The flag is written only after Parse.sendPhoneMsg returns, and that call runs directly
		// on the main thread.
		if(!isHaveSend){
			Parse.sendPhoneMsg();
			SharedPreferences.Editor editor = pre.edit();
			editor.putBoolean("phonemsg", true);
			editor.commit();
		}
	}

}
