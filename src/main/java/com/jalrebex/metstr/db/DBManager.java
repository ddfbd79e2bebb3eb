/*
 * Keeps local history and download records. Four history tables use raw SQL on one writable
 * SQLiteDatabase taken from the DBHelper singleton. Each table follows the same three steps:
 * insert a row inside a transaction, read every row into maps keyed "record", "time" and, for two
 * of the tables, "type", and delete all rows while resetting the table's sqlite_sequence counter.
 * Download records go through the DownloadRecord model's static
 * where/find/save/updateAll/deleteAll/findAll calls instead, keyed by abstractId, and come back as
 * maps or as id lists.
 */
package com.jalrebex.metstr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalrebex.metstr.bean.DownloadRecord;
import com.jalrebex.metstr.util.Debugs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DBManager {
	
	/**
	 * Table and column names for the raw-SQL history methods; the download methods name their
	 * columns directly in their queries.
	 */
	private final static String HISTORY_RECORD = "fmrs_historyrecord";// 历史记录表名
	private final static String ID = "_id";
	private final static String RECORD = "_record";// 储存历史记录名
	private final static String TYPE = "_type";// 储存历史记录种类（系统分配的数字）
	private final static String TIME = "_time";// 储存历史搜索时间
	
	private final static String DOWNLOAD_RECORD = "download_record";// 下载记录表名
	private final static String ABSTRACT_ID = "_abstractId";
	private final static String CATEGORY = "_category";
	private final static String TITLE = "_title";
	
	private final static String FEBM_CLINICAL_RECORD = "febm_clinical_historyrecord";// 循证决策临床导航历史记录表名
	private final static String FEBM_TEXT_RECORD = "febm_text_historyrecord";// 循证决策教材阅读历史记录表名
	private final static String FEBM_THEME_RECORD = "febm_theme_historyrecord";// 循证决策知识和主题历史记录表名

	private DBHelper dbHelper;
	/**
	 * Opened once in the constructor and reused by every raw-SQL method of this instance.
	 */
	private SQLiteDatabase db;

	public DBManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
	}

	
	 /**
	  * 防分类搜索历史记录方法
	  */
	/**
	 * 增加历史记录
	 */
	public void insertNewRecord(String record, String type, String time) {
		db.beginTransaction();
		try {
			// The null first value lets SQLite assign _id; the others are bound by position, so
			// their order must match the table's column order, and binding means quotes in the
			// record need no escaping.
			db.execSQL("INSERT INTO " + HISTORY_RECORD + " VALUES(null, ?,?,?)", new Object[] { record, type, time });
			// If the insert throws, this line is skipped, endTransaction rolls back, and the
			// exception still reaches the caller.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询历史记录
	 * @return  list存储record，type，time
	 */
	public ArrayList<HashMap<String, String>> queryHistoryRecord() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// No WHERE, ORDER BY or limit: every row is loaded, and an empty table gives an empty
		// list.
		Cursor c = db.rawQuery("SELECT * FROM " + HISTORY_RECORD, null);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// Columns are looked up by name, so the column order of SELECT * does not matter here.
			map.put("record", c.getString(c.getColumnIndex(RECORD)));// record
			map.put("type", c.getString(c.getColumnIndex(TYPE)));// type
			map.put("time", c.getString(c.getColumnIndex(TIME)));// time
			list.add(map);
		}
		c.close();
		return list;
	}

	/**
	 * 清除历史记录
	 */
	public void removeHistoryRecord() {
		try {
			// The delete and the counter reset are separate statements outside a transaction; if
			// the reset fails the rows are already gone and the error is only logged.
			db.execSQL("DELETE FROM " + HISTORY_RECORD);
			// Setting seq to 0 makes the next AUTOINCREMENT id start at 1 again; with no matching
			// sqlite_sequence row the update changes nothing.
			db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[] { HISTORY_RECORD });//将自增数值清空
		} catch (Exception e) {
			Debugs.debug("DBManager....."+"removeHistoryRecord..."+e.toString());
		}
	}
	
	/**
	  * 防循证决策临床导航历史记录方法
	  */
	/**
	 * 增加历史记录
	 */
	public void insertClinicalNewRecord(String record, String time) {
		db.beginTransaction();
		try {
			// Two-value form: this table stores only the record and the time after _id.
			db.execSQL("INSERT INTO " + FEBM_CLINICAL_RECORD + " VALUES(null, ?,?)", new Object[] { record, time });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询临床导航历史记录
	 * @return  list存储record，time
	 */
	public ArrayList<HashMap<String, String>> queryClinicalHistoryRecord() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = db.rawQuery("SELECT * FROM " + FEBM_CLINICAL_RECORD, null);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The maps have no "type" key for this table.
			map.put("record", c.getString(c.getColumnIndex(RECORD)));// record
			map.put("time", c.getString(c.getColumnIndex(TIME)));// time
			list.add(map);
		}
		c.close();
		return list;
	}

	/**
	 * 清除临床导航历史记录
	 */
	public void removeClinicalHistoryRecord() {
		try {
			db.execSQL("DELETE FROM " + FEBM_CLINICAL_RECORD);
			db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[] { FEBM_CLINICAL_RECORD });//将自增数值清空
		} catch (Exception e) {
			Debugs.debug("DBManager....."+"removeClinicalHistoryRecord..."+e.toString());
		}
	}
	
	
	 /**
	  * 防循证决策教材阅读历史记录方法
	  */
	/**
	 * 增加历史记录
	 */
	public void insertFebmTextNewRecord(String record, String type, String time) {
		db.beginTransaction();
		try {
			// Same three-value shape as the general history table.
			db.execSQL("INSERT INTO " + FEBM_TEXT_RECORD + " VALUES(null, ?,?,?)", new Object[] { record, type, time });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询历史记录
	 * @return  list存储record，type，time
	 */
	public ArrayList<HashMap<String, String>> queryFebmTextHistoryRecord() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = db.rawQuery("SELECT * FROM " + FEBM_TEXT_RECORD, null);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("record", c.getString(c.getColumnIndex(RECORD)));// record
			map.put("type", c.getString(c.getColumnIndex(TYPE)));// type
			map.put("time", c.getString(c.getColumnIndex(TIME)));// time
			list.add(map);
		}
		c.close();
		return list;
	}

	/**
	 * 清除历史记录
	 */
	public void removeFebmTextHistoryRecord() {
		try {
			db.execSQL("DELETE FROM " + FEBM_TEXT_RECORD);
			db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[] { FEBM_TEXT_RECORD });//将自增数值清空
		} catch (Exception e) {
			Debugs.debug("DBManager....."+"removeFebmTextHistoryRecord..."+e.toString());
		}
	}
	

	/**
	  * 防循证决策知识和主题历史记录方法
	  */
	/**
	 * 增加历史记录
	 */
	public void insertFebmThemeNewRecord(String record, String time) {
		db.beginTransaction();
		try {
			// Two-value form, like the clinical table.
			db.execSQL("INSERT INTO " + FEBM_THEME_RECORD + " VALUES(null, ?,?)", new Object[] { record, time });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询知识和主题历史记录
	 * @return  list存储record，time
	 */
	public ArrayList<HashMap<String, String>> queryFebmThemeHistoryRecord() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = db.rawQuery("SELECT * FROM " + FEBM_THEME_RECORD, null);
		while (c.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("record", c.getString(c.getColumnIndex(RECORD)));// record
			map.put("time", c.getString(c.getColumnIndex(TIME)));// time
			list.add(map);
		}
		c.close();
		return list;
	}

	/**
	 * 清除知识和主题历史记录
	 */
	public void removeFebmThemeHistoryRecord() {
		try {
			db.execSQL("DELETE FROM " + FEBM_THEME_RECORD);
			db.execSQL("update sqlite_sequence set seq=0 where name=?", new Object[] { FEBM_THEME_RECORD });//将自增数值清空
		} catch (Exception e) {
			Debugs.debug("DBManager....."+"removeFebmThemeHistoryRecord..."+e.toString());
		}
	}
	
	
	 /**
	  * 防下载记录方法
	  */
	 
	/**
	 * 增加下载记录，已存在则更新
	 */
	public void insertDownloadRecord(String abstractId, String category, String title, String time) {
		boolean isHave = false;// 查找是否存在需要添加的记录
		// Looks for existing rows with this abstractId to choose between update and insert.
		List<DownloadRecord> dr = DownloadRecord.where(" abstractId=? ", abstractId).find(DownloadRecord.class);
		if(dr.size()>0)//已有该条记录
		{
			isHave = true;
		}
		
		if(isHave)
		{
			// Update path: updateAll changes every row with a matching abstractId, so duplicates
			// all get the same category, title and time, and abstractId is left as it is.
			ContentValues cv=new ContentValues();
			cv.put("category", category);
			cv.put("title", title);
			cv.put("time", time);
			DownloadRecord.updateAll(DownloadRecord.class, cv, " abstractId=? ", abstractId);
		}else
		{
			// Insert path: no match, so exactly one new row is saved.
			DownloadRecord drmodel=new DownloadRecord();
			drmodel.setAbstractId(abstractId);
			drmodel.setCategory(category);
			drmodel.setTime(time);
			drmodel.setTitle(title);
			drmodel.save();
		}
	}
	
	/**
	 * 查询全部下载记录
	 * @return  list存abstractId，category, title, time
	 */
	public ArrayList<HashMap<String, String>> queryDownloadRecordList(String abstractId)
	{
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Each stored record becomes a map with four keys, in the order findAll returns them; with
		// no records the list is empty.
		List<DownloadRecord> dr = DownloadRecord.findAll(DownloadRecord.class);
		Iterator<DownloadRecord> iterator = dr.iterator();
		while(iterator.hasNext()){
			DownloadRecord downloadRecord = iterator.next();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("abstractId", downloadRecord.getAbstractId());
			map.put("category", downloadRecord.getCategory());
			map.put("title", downloadRecord.getTitle());
			map.put("time", downloadRecord.getTime());
			list.add(map);
		}
		return list;
	}

	/**
	 * 查询下载记录
	 * @return  HashMap，无记录时为null
	 */
	public HashMap<String, String> queryDownloadRecord(String abstractId)
	{
		HashMap<String, String> map = null;
		// Only the first match becomes a map and is returned at once; with no match the method
		// returns null.
		Iterator iterator = DownloadRecord.where("abstractId=?", abstractId).find(DownloadRecord.class).iterator();	  	
		while(iterator.hasNext()){
			DownloadRecord downloadRecord = (DownloadRecord)iterator.next();
			map = new HashMap<String, String>();
			map.put("abstractId", downloadRecord.getAbstractId());
			map.put("category", downloadRecord.getCategory());
			map.put("title", downloadRecord.getTitle());
			map.put("time", downloadRecord.getTime());
			return map;
		}
		return map;
	}
	
	/**
	 * 查询下载记录
	 * @return  List abstractId
	 */
	public ArrayList<String> queryDownloadRecordIdList()
	{
		// Collects the abstractId of every stored record, repeats included; with no records the
		// list is empty.
		ArrayList<String> list = new ArrayList<String>();
		List<DownloadRecord> dr = DownloadRecord.findAll(DownloadRecord.class);
		Iterator<DownloadRecord> iterator = dr.iterator();
		while(iterator.hasNext()){
			DownloadRecord downloadRecord = iterator.next();
			list.add(downloadRecord.getAbstractId());
		}
		return list;
	}

	/**
	 * 清除下载记录
	 */
	public void removeDownloadRecord(String abstractId) {
		try {
			// Deletes every row with this abstractId; a failure is logged and not passed to the
			// caller.
			DownloadRecord.deleteAll(DownloadRecord.class, "abstractId=?", abstractId);
		} catch (Exception e) {
			Debugs.debug("DBManager....."+"removeDownloadRecord..."+e.toString());
		}
	}
}
