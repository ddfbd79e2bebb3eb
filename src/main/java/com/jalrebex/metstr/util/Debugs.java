/*
 * Writes a debug line to Logcat under the tag "metstr", but only while ConstVar.LogFlag is true.
 */
package com.jalrebex.metstr.util;

import android.util.Log;

/**
 * 调试日志，只在 ConstVar.LogFlag 为 true 时输出
 */
public class Debugs {

	private final static String TAG = "metstr";

	public static void debug(String msg) {
		if (ConstVar.LogFlag) {
			Log.d(TAG, msg);
		}
	}
}
