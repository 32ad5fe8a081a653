/*
 * Wraps one process-wide SQLite database behind static helpers for insert, update, delete, raw and
 * parameterised queries, and converting cursors to JSON. The nested open helper creates the
 * database with eight tables. The static database field is set only by init on the instance from
 * getInstance, so init must run before any static method; until then the field is null and every
 * helper fails. Insert, delete and update call onDbChanged with the table name on every registered
 * MXActivity and MXTabActivity, but only when rows were actually affected. bulkInsert and execSQL
 * never notify.
 */
package com.pribebex.bmzzhcyxs9258.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pribebex.bmzzhcyxs9258.MXActivity;
import com.pribebex.bmzzhcyxs9258.MXTabActivity;
import com.pribebex.bmzzhcyxs9258.utils.MXUtils;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MXDBHelper {

	/**
	 * Opens "pribebex.db" at schema version 1; onCreate runs only when the file is new and builds
	 * every table at once.
	 */
	static class DBHelper extends SQLiteOpenHelper {

		final MXDBHelper helper;

		DBHelper(MXDBHelper helper, Context context) {
			super(context, "pribebex.db", null, 1);
			this.helper = helper;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE mx_number (id INTEGER PRIMARY KEY );");
			db.execSQL("CREATE TABLE mx_push (id INTEGER PRIMARY KEY, title TEXT, content TEXT, extra TEXT, date TEXT);");
			db.execSQL("CREATE TABLE mx_page_property (id INTEGER PRIMARY KEY, key TEXT, value TEXT);");
			// The primary key is the triple cat_id, item_id, dept_id, so inserting a second row
			// with the same three values fails instead of adding a duplicate.
			db.execSQL("CREATE TABLE mx_collect ( cat_id TEXT, item_id TEXT, module TEXT, data_module TEXT,dept_id TEXT, PRIMARY KEY ( cat_id , item_id, dept_id ) );");
			db.execSQL("CREATE TABLE mx_cart (cart_id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id TEXT, pro_id TEXT, module TEXT,dept_id TEXT, data_module TEXT, number TEXT);");
			db.execSQL("CREATE TABLE mx_dept ( dept_id  TEXT PRIMARY KEY , dept_name TEXT, dept_pics TEXT, dept_description TEXT, dept_content TEXT, dept_thumb TEXT, dept_person TEXT, dept_tel TEXT, dept_addr TEXT, dept_createtime TEXT, dept_status TEXT, dept_memo TEXT, dept_admin TEXT, dept_location TEXT);");
			db.execSQL("CREATE TABLE mx_cache (id INTEGER PRIMARY KEY , key TEXT, value TEXT);");
			db.execSQL("CREATE TABLE mx_form_offline (id INTEGER PRIMARY KEY AUTOINCREMENT , url TEXT, tablename TEXT, data TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS mx_number");
			db.execSQL("DROP TABLE IF EXISTS mx_push");
			db.execSQL("DROP TABLE IF EXISTS mx_page_property");
			db.execSQL("DROP TABLE IF EXISTS mx_collect");
			db.execSQL("DROP TABLE IF EXISTS mx_cart");
			db.execSQL("DROP TABLE IF EXISTS mx_dept");
			db.execSQL("DROP TABLE IF EXISTS mx_cache");
			db.execSQL("DROP TABLE IF EXISTS mx_form_offline");
			onCreate(db);
		}
	}

	private static SQLiteDatabase database;
	private static MXDBHelper instance;

	public static String addSlashes(String source) {
		return MXUtils.addSlashes(source);
	}

	public static void bulkInsert(String table, ContentValues[] values) {
		// All rows go into one transaction; if insertOrThrow throws on any row,
		// setTransactionSuccessful is skipped, the finally block rolls back the whole batch, and
		// the exception reaches the caller.
		database.beginTransaction();
		try {
			for (ContentValues value : values) {
				long row = database.insertOrThrow(table, null, value);
				if (row <= 0) {
					continue;
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public static void delete(String table, String where) {
		// The where text is used as finished SQL with no bound arguments; a null where deletes
		// every row of the table.
		int delete = database.delete(table, where, null);
		if (delete > 0) {
			for (MXActivity activity : activities) {
				activity.onDbChanged(table);
			}

			for (MXTabActivity mxTabActivity : tabActivities) {
				mxTabActivity.onDbChanged(table);
			}
		}
	}

	public static void execSQL(String sql) {
		try {
			database.execSQL(sql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazily creates the single instance, whose only role in this class is to carry init.
	 */
	public static MXDBHelper getInstance() {
		if (instance == null) {
			instance = new MXDBHelper();
		}
		return instance;
	}

	public static String getString(String table, String whereColumn,
			String whereArg, String columnToReturn) {
		return getString(table, new String[] { whereColumn },
				new String[] { whereArg }, columnToReturn);
	}

	/**
	 * Builds a selection such as "cat_id=? and item_id=?" from the paired arrays and returns
	 * columnToReturn from the first matching row. It returns null when nothing matches, or when
	 * the array lengths differ, which only prints to stderr.
	 */
	public static String getString(String table,
			String whereColumns[], String whereArgs[],
			String columnToReturn) {
		String value = null;
		if (whereColumns.length != whereArgs.length) {
			System.err
					.println("whereColumns.length!=whereArgs.length");
		} else {
			StringBuffer sb = new StringBuffer();
			// values are bound as parameters; null is matched as the text "null"
			String args[] = new String[whereArgs.length];
			for (int i = 0; i < whereColumns.length; i++) {
				if (sb.length() > 0) {
					sb.append(" and ");
				}
				sb.append(whereColumns[i]).append("=?");
				args[i] = String.valueOf(whereArgs[i]);
			}
			Cursor c = database.query(table, null, sb.toString(),
					args, null, null, null);
			// Only the first matching row is read; later matches are ignored.
			if (c.moveToFirst()) {
				value = c.getString(c
						.getColumnIndex(columnToReturn));
			}
			if (c != null) {
				c.close();
			}
		}

		return value;
	}

	private static Set<MXActivity> activities = new HashSet<MXActivity>();
	private static Set<MXTabActivity> tabActivities = new HashSet<MXTabActivity>();

	public static void insert(String table, ContentValues v) {
		// insert returns -1 instead of throwing on failure, for example on a duplicate key, so a
		// failed insert notifies nobody.
		long insert = database.insert(table, "", v);
		if (insert != -1) {
			for (MXActivity activity : activities) {
				activity.onDbChanged(table);
			}

			for (MXTabActivity mxTabActivity : tabActivities) {
				mxTabActivity.onDbChanged(table);
			}
		}
	}

	/**
	 * Returns null instead of throwing when the SQL fails, so callers must check for null, and
	 * they must close the cursor they receive.
	 */
	public static Cursor query(String sql) {
		Cursor query = null;
		try {
			query = database.rawQuery(sql, null);
		} catch (SQLiteException e) {

		}
		return query;
	}

	public static Cursor query(String table, String where) {
		return database.query(table, null, where, null, null, null,
				null);
	}

	public static Object query(String sql, int position) {
		return query(sql, position, null);
	}

	/**
	 * Reads only the row at the zero-based position and returns null when the result has fewer
	 * rows. A non-empty key returns that one column as a String; an empty or null key returns
	 * every column as a name-to-string map. The cursor is closed in both cases.
	 */
	public static Object query(String sql, int position, String key) {
		Object obj = null;
		Cursor rawQuery = database.rawQuery(sql, null);
		if (rawQuery.moveToPosition(position)) {
			if (!TextUtils.isEmpty(key)) {
				obj = rawQuery.getString(rawQuery
						.getColumnIndex(key));
			} else {
				Map<String, String> map = new HashMap<String, String>();
				String columnNames[] = rawQuery
						.getColumnNames();
				for (int i = 0; i < columnNames.length; i++) {
					map.put(columnNames[i],
							rawQuery.getString(i));
				}
				obj = map;
			}
		}
		rawQuery.close();
		return obj;
	}

	/**
	 * Listeners are held in static sets, so registering the same activity twice keeps one entry,
	 * and each activity stays referenced until it is unregistered.
	 */
	public static void registerMXActivity(MXActivity activity) {
		activities.add(activity);
	}

	public static void registerMXTabActivity(
			MXTabActivity mxtabActivity) {
		tabActivities.add(mxtabActivity);
	}

	/**
	 * Reads from the cursor's current position to the end, turning each row into a JSON object of
	 * column name to string value, and then closes the cursor. A null cursor gives "[]"; the
	 * method returns null only when an SQLiteException occurs.
	 */
	public static String toJSONString(Cursor cursor) {
		try {
			JSONArray array = new JSONArray();
			while (cursor != null && cursor.moveToNext()) {
				final JSONObject object = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					object.put(cursor.getColumnName(i),
							cursor.getString(i));
				}
				array.add(object);
			}
			if (cursor != null) {
				cursor.close();
			}
			return array.toJSONString();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void unregisterMXActivity(MXActivity activity) {
		activities.remove(activity);
	}

	public static void unregisterMXTabActivity(
			MXTabActivity mxtabActivity) {
		tabActivities.remove(mxtabActivity);
	}

	public static void update(String table, ContentValues v, String where) {
		update(table, v, where, true);
	}

	/**
	 * Passing notify false writes the rows without calling any onDbChanged listener.
	 */
	public static void update(String table, ContentValues v,
			String where, boolean notify) {
		int update = database.update(table, v, where, null);
		if (notify && update > 0) {
			for (MXActivity activity : activities) {
				activity.onDbChanged(table);
			}

			for (MXTabActivity mxTabActivity : tabActivities) {
				mxTabActivity.onDbChanged(table);
			}
		}
	}

	/**
	 * Opens or creates the file and stores the writable handle in the static field shared by every
	 * helper; a second call replaces that handle.
	 */
	public void init(Context context) {
		database = new DBHelper(this, context)
				.getWritableDatabase();
	}

}
