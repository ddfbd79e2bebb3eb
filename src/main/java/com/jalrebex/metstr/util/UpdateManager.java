/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the APK to external
 * storage with a progress dialog, then starts the system installer. The version check and the
 * download each run on their own thread and report back only through mHandler on the main looper,
 * which makes every dialog and toast change. One shared instance holds the state, so mContext,
 * update and the file paths are whatever the latest checkAppUpdate and showDownloadDialog set.
 */
package com.jalrebex.metstr.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrebex.metstr.bean.Update;
import com.jalrebex.metstr.common.Parse;
import com.jalrebex.metstr.ui.DialogWidget;
import com.jalrebex.metstrhd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @ClassName: UpdateManager
 * @Description: 应用更新：检查版本、提示更新、下载并安装
 */
public class UpdateManager {

	/**
	 * Message codes for mHandler; CHECK_FINISH carries the Update in obj, with arg1 set to 1 when
	 * that version is newer.
	 */
	private static final int CHECK_FINISH = 1;
	private static final int DOWN_UPDATE = 2;
	private static final int DOWN_OVER = 3;
	private static final int DOWN_ERROR = 4;

	private static UpdateManager updateManager;

	/**
	 * Set by each checkAppUpdate that gets past the network check, then used for dialogs, toasts
	 * and the installer.
	 */
	private Context mContext;
	private CheckUpdateListener checkListener;
	private Update update;
	private Dialog loadingDialog;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	/**
	 * Last whole percentage written by the download thread and shown by the handler on
	 * DOWN_UPDATE.
	 */
	private int progress;
	/** 取消下载 */
	private boolean interceptFlag;
	/**
	 * Both are set in showDownloadDialog before the download thread starts; installApk reads
	 * apkFilePath after DOWN_OVER.
	 */
	private String savePath;
	private String apkFilePath;

	public interface CheckUpdateListener {
		void checkUpdate(boolean isUpdate, Update update);
	}

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	public void setCheckListener(CheckUpdateListener listener) {
		this.checkListener = listener;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The notice dialog needs a live Activity, so a non-Activity or finishing context gets
			// no dialog; the listener is told the result in every case.
			case CHECK_FINISH:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				update = (Update) msg.obj;
				boolean isUpdate = msg.arg1 == 1;
				if (isUpdate && mContext instanceof Activity
						&& !((Activity) mContext).isFinishing()) {
					showNoticeDialog();
				}
				if (checkListener != null) {
					checkListener.checkUpdate(isUpdate, update);
				}
				break;
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				mProgressText.setText(progress + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 检查更新
	 * @param isCheckNet 为 true 时先判断网络，没有网络则不检查
	 * @param isShowLoading 为 true 时检查期间显示"正在检查更新..."
	 */
	public void checkAppUpdate(final Context context, final String url,
			boolean isCheckNet, boolean isShowLoading) {
		// Without a network the method returns before changing any state, so neither a dialog nor
		// a listener call follows.
		if (isCheckNet && !NetworkUtils.isNetworkConnected(context)) {
			return;
		}
		mContext = context;
		if (isShowLoading && context instanceof Activity) {
			loadingDialog = DialogWidget.createLoadingDialog((Activity) context, "正在检查更新...");
			loadingDialog.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Update result = Parse.checkVersion(context, url);
				Message msg = new Message();
				msg.what = CHECK_FINISH;
				msg.arg1 = isNewer(result.getVersionName(), getVersionName(context)) ? 1 : 0;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Debugs.debug("UpdateManager....getVersionName...." + e.toString());
			// An empty local version splits into one empty part read as 0, so any server version
			// with a non-zero part counts as newer.
			return "";
		}
	}

	/** 逐段比较版本号，如 2.0.10 > 2.0.9 */
	private boolean isNewer(String serverVersion, String localVersion) {
		if (StringUtils.isEmpty(serverVersion)) {
			return false;
		}
		String[] serverParts = serverVersion.trim().split("\\.");
		String[] localParts = localVersion == null ? new String[0] : localVersion.trim().split("\\.");
		// Missing parts count as 0 and the first differing part decides: 2.0.10 against 2.0.9 is
		// newer (10 > 9), while 2.1 against 2.1.0 is equal and gives false.
		for (int i = 0; i < Math.max(serverParts.length, localParts.length); i++) {
			int serverPart = i < serverParts.length ? toNum(serverParts[i]) : 0;
			int localPart = i < localParts.length ? toNum(localParts[i]) : 0;
			if (serverPart != localPart) {
				return serverPart > localPart;
			}
		}
		return false;
	}

	private int toNum(String str) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 显示更新提示框 */
	private void showNoticeDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyle);
		View v = LayoutInflater.from(mContext).inflate(R.layout.updatedialog, null);
		TextView showVersion = (TextView) v.findViewById(R.id.showVersion);
		TextView showSize = (TextView) v.findViewById(R.id.showSize);
		TextView showUpdateContent = (TextView) v.findViewById(R.id.showUpdateContent);
		Button nextTime = (Button) v.findViewById(R.id.next_time);
		Button certainBtn = (Button) v.findViewById(R.id.certain_btn);
		showVersion.setText("最新版本：" + update.getVersionName());
		showSize.setText("文件大小：" + update.getSize());
		showUpdateContent.setText(update.getUpdateLog());
		nextTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		certainBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** 显示下载进度框并开始下载 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在下载新版本");
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The flag makes the download loop stop before its next read; the thread then
				// deletes the partial file.
				interceptFlag = true;
			}
		});
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();
		// Reset for each download so that a cancel from an earlier dialog does not stop this one
		// at once.
		interceptFlag = false;
		progress = 0;
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/metstr/";
		// The file name includes the server's version name, for example metstrhd_2.0.10.apk for
		// version 2.0.10.
		apkFilePath = savePath + "metstrhd_" + update.getVersionName() + ".apk";
		new Thread(downApkRunnable).start();
	}

	private Runnable downApkRunnable = new Runnable() {

		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(update.getDownloadUrl()).openConnection();
				conn.connect();
				// getContentLength is -1 when no length is sent, and the percentage then stays at
				// 0 for the whole download.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File dir = new File(savePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File apkFile = new File(apkFilePath);
				fos = new FileOutputStream(apkFile);
				int count = 0;
				int numread;
				byte[] buf = new byte[4096];
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// 100L keeps the product in long: 30,000,000 bytes times 100 would overflow
					// int. At 2,000,000 of 8,000,000 bytes the result is 25.
					int p = length > 0 ? (int) (count * 100L / length) : 0;
					// A message is sent only when the whole percentage changes, so the handler
					// gets at most about a hundred updates.
					if (p != progress) {
						progress = p;
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
				}
				// Closing here completes the file before the install message is sent; nulling it
				// keeps the finally block from closing it again.
				fos.close();
				fos = null;
				// A cancelled download only deletes the partial file; no message is sent, because
				// the dialog was already dismissed.
				if (interceptFlag) {
					apkFile.delete();
				} else {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				Debugs.debug("UpdateManager....downApk...." + e.toString());
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					Debugs.debug("UpdateManager....downApk...." + e.toString());
				}
			}
		}
	};

	/** 安装下载的 apk */
	private void installApk() {
		File apkFile = new File(apkFilePath);
		if (!apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			// file:// Uris are refused from API 24 and a device may have no installer.
			Debugs.debug("UpdateManager....installApk...." + e.toString());
			Toast.makeText(mContext, "无法安装，请到" + savePath + "手动安装", Toast.LENGTH_LONG).show();
		}
	}

}
