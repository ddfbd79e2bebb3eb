/*
 * Sets up shared services when the process starts and keeps app-wide state in statics. onCreate
 * stores the application context and the instance returned by getInstance, then configures the
 * image loader, the uncaught-exception handler, crash reporting and push. Activities register
 * through addActivity so exitApp can finish them all in one pass and then stop image loading.
 */
package com.jalrebex.metstrhd;

import android.app.Activity;
import android.content.Context;

import com.jalrebex.metstr.exception.CrashHandler;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashSet;
import java.util.Iterator;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
	/**
	 * Set in onCreate; null before it runs.
	 */
	public static Context context;

	/**
	 * Session id kept in memory only and shared through the static getter and setter.
	 */
	private static String sessionid;

	/**
	 * getInstance returns null until onCreate has run.
	 */
	private static MyApplication myApp;

	/**
	 * A set, so adding the same activity twice keeps one entry; entries stay until exitApp removes
	 * them.
	 */
	private HashSet<Activity> activities = new HashSet<Activity>();

	public static MyApplication getInstance() {
		return myApp;
	}

	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		myApp = this;
		initImageLoader(context);
		// 注册未捕获异常的处理
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(context);

		// 初始化Bugly
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		// Reports carry this channel, a version label built from the fixed name, and a 5000 ms
		// report delay.
		strategy.setAppChannel("myChannel");
		String versionName = "2.0.1";
		strategy.setAppVersion("MetStr_OA_" + versionName);
		strategy.setAppReportDelay(5000L);
		CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	public static String getSessionid() {
		return sessionid;
	}

	public static void setSessionid(String sessionid) {
		MyApplication.sessionid = sessionid;
	}

	public static void initImageLoader(Context context) {

		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);

	}

	public void addActivity(Activity a) {
		activities.add(a);
	}

	public void exitApp() {

		// Removal goes through the iterator so the set can shrink while it is walked; removing
		// straight from the set would throw ConcurrentModificationException.
		Iterator<Activity> itor = activities.iterator();
		while (itor.hasNext()) {
			Activity a = itor.next();
			a.finish();
			itor.remove();
		}
		ImageLoader.getInstance().stop();
	}

}
