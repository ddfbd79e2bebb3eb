/*
 * Opens the SQLite history database through one shared helper per application context and creates
 * four history tables the first time the file is made; nothing here creates them again later.
 */
package com.jalrebex.metstr.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 历史记录数据库，建立 DBManager 使用的四张表（列顺序与 DBManager 的 INSERT 一致）。
 * 下载记录由 LitePal 的 DownloadRecord 保存，不在此库。
 */
public class DBHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "metstr.db";
	/**
	 * SQLiteOpenHelper calls onCreate only when the file does not exist yet. A change to a table
	 * or column therefore needs this number raised and onUpgrade filled in, or existing installs
	 * keep the old schema.
	 */
	private final static int DB_VERSION = 1;

	private static DBHelper instance;

	private final Context context;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * 单例；应用上下文换了（如测试中新建应用）时重新创建
	 */
	public static synchronized DBHelper getInstance(Context context) {
		// Stores the application context, not an activity, so the singleton never keeps a finished
		// activity alive.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DBHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only the fmrs and febm_text tables have a _type column; inserts into the clinical and
		// theme tables must list only _record and _time.
		db.execSQL("CREATE TABLE fmrs_historyrecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, _record TEXT, _type TEXT, _time TEXT)");
		db.execSQL("CREATE TABLE febm_clinical_historyrecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, _record TEXT, _time TEXT)");
		db.execSQL("CREATE TABLE febm_text_historyrecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, _record TEXT, _type TEXT, _time TEXT)");
		db.execSQL("CREATE TABLE febm_theme_historyrecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, _record TEXT, _time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第 1 版，无需升级
	}
}
