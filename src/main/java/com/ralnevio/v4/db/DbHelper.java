package com.ralnevio.v4.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralnevio.util.ConnectionUtil;

/**
 * The ad SDK's database. Its tables are created on first use, with the context ConnectionUtil
 * keeps.
 */
class DbHelper extends SQLiteOpenHelper {

	private static DbHelper instance;

	private DbHelper(Context context) {
		super(context, "ralnevio_sdk.db", null, 1);
	}

	static synchronized SQLiteDatabase db() {
		if (instance == null) {
			instance = new DbHelper(ConnectionUtil.getContext());
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE report (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
				+ " reportJsonData TEXT, type TEXT, createTime INTEGER, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
