/*
 * Stand-in for LitePal's DataSupport (LitePal is not served by Maven Central): a small working ORM over Android
 * SQLite. A model's table is its simple class name; its columns are its non-static String fields, plus an
 * autoincrement id. Only the members the app calls are here.
 */
package org.litepal.crud;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalApplication;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataSupport {

	private static SQLiteDatabase db;
	private static Object dbContext;
	private static final Set<Class<?>> tables = new HashSet<Class<?>>();

	public static class ClusterQuery {
		private final String[] conditions;

		ClusterQuery(String[] conditions) {
			this.conditions = conditions;
		}

		public <T> List<T> find(Class<T> modelClass) {
			return query(modelClass, conditions);
		}
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, new String[0]);
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return database(modelClass).update(modelClass.getSimpleName(), values, selection(conditions), args(conditions));
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return database(modelClass).delete(modelClass.getSimpleName(), selection(conditions), args(conditions));
	}

	public boolean save() {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				// Only non-static String fields are written. LitePal also maps numeric, boolean
				// and date fields, which this stub neither stores nor creates columns for.
				values.put(f.getName(), (String) f.get(this));
			}
		} catch (IllegalAccessException e) {
			return false;
		}
		// Every call inserts a new row and the generated id is never given back to the model.
		// LitePal instead updates a model it has already saved.
		return database(getClass()).insert(getClass().getSimpleName(), null, values) != -1;
	}

	private static <T> List<T> query(Class<T> modelClass, String[] conditions) {
		List<T> list = new ArrayList<T>();
		Cursor c = database(modelClass).query(modelClass.getSimpleName(), null, selection(conditions), args(conditions), null, null, "id");
		try {
			while (c.moveToNext()) {
				T model = modelClass.newInstance();
				for (Field f : columns(modelClass)) {
					f.set(model, c.getString(c.getColumnIndex(f.getName())));
				}
				list.add(model);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static String selection(String[] conditions) {
		return conditions.length == 0 ? null : conditions[0];
	}

	private static String[] args(String[] conditions) {
		if (conditions.length < 2) {
			return null;
		}
		String[] args = new String[conditions.length - 1];
		System.arraycopy(conditions, 1, args, 0, args.length);
		return args;
	}

	private static List<Field> columns(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : modelClass.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static synchronized SQLiteDatabase database(Class<?> modelClass) {
		if (db == null || !db.isOpen() || dbContext != LitePalApplication.getContext()) {
			dbContext = LitePalApplication.getContext();
			db = LitePalApplication.getContext().openOrCreateDatabase("litepal.db", 0, null);
			tables.clear();
		}
		if (!tables.add(modelClass)) {
			return db;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName())
				.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(modelClass)) {
			sql.append(", ").append(f.getName()).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
		return db;
	}
}
