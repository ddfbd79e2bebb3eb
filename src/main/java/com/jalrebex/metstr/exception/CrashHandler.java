/*
 * Installs a process-wide handler for exceptions that no thread catches. It logs each one with the
 * thread name and stack trace, then passes it on to whatever handler was installed before.
 */
package com.jalrebex.metstr.exception;

import android.content.Context;
import android.util.Log;

/**
 * 全局未捕获异常处理：记录日志后交给原来的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final static String TAG = "CrashHandler";

	private static CrashHandler instance = new CrashHandler();

	/** 原来的默认处理器，可能为 null */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 设为默认的未捕获异常处理器（重复调用不会套住自己）
	 */
	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			// Captured before replacing so the previous handler still runs after logging; if it
			// was null, only the log line is written.
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
