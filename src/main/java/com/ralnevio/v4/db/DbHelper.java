/*
 * Opens one shared SQLite database for the SDK's tables and maps query rows onto objects. db()
 * builds the helper lazily from the application context that ConnectionUtil.init() stored, so that
 * init must run first. queryRows() runs a query through db() and fills one new object per row with
 * ColumnFieldMapper. onCreate() makes all five tables when the database file is first created.
 */
package com.ralnevio.v4.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnevio.report.ColumnFieldMapper;
import com.ralnevio.util.ConnectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad SDK's database. Its tables are created on first use, with the context ConnectionUtil
 * keeps.
 */
class DbHelper extends SQLiteOpenHelper {

	private static DbHelper instance;

	private DbHelper(Context context) {
		super(context, "ralnevio_sdk.db", null, 1);
	}

	/**
	 * Synchronized so two threads can't build two helpers; the helper takes its context from
	 * ConnectionUtil, which must have been initialised.
	 */
	static synchronized SQLiteDatabase db() {
		if (instance == null) {
			instance = new DbHelper(ConnectionUtil.getContext());
		}
		return instance.getWritableDatabase();
	}

	/**
	 * The rows that match, in id order, each read into a new row object by its Column fields.
	 */
	static <T> List<T> queryRows(Class<T> type, String table, String where, String... args) {
		List<T> rows = new ArrayList<T>();
		ColumnFieldMapper mapper = new ColumnFieldMapper();
		// Null columns select every column; ordering by id means a table without an id column,
		// such as package, can't be read through here.
		Cursor cursor = db().query(table, null, where, args, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				// The row type needs an accessible no-argument constructor; reflection failures
				// are rethrown unchecked.
				T row = type.newInstance();
				mapper.fromCursor(cursor, row);
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE report (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
				+ " reportJsonData TEXT, type TEXT, createTime INTEGER, status INTEGER)");
		db.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
				+ " file_name TEXT, file_path TEXT, adInfo TEXT, network_type INTEGER,"
				+ " request_time INTEGER, pkg_name TEXT, version TEXT, total_size INTEGER,"
				+ " download_status INTEGER)");
		db.execSQL("CREATE TABLE download_sub (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " download_id INTEGER, download_index INTEGER, from_position INTEGER,"
				+ " to_position INTEGER, buffer_received INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE package (pkg_name TEXT PRIMARY KEY, adInfo TEXT)");
		db.execSQL("CREATE TABLE predownload (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,"
				+ " ad_data TEXT, expire_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
