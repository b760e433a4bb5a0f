package com.ralnevio.v4.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnevio.engine.DownloadSubData;
import com.ralnevio.report.ColumnFieldMapper;

/**
 * The parts of each download, with the bytes each has received.
 */
public class DownloadSubDao {

	private static final String TABLE = "download_sub";

	public void insert(DownloadSubData data) {
		DbHelper.db().insert(TABLE, null, new ColumnFieldMapper().toContentValues(data));
	}

	public int update(ContentValues values, String where, String[] args) {
		return DbHelper.db().update(TABLE, values, where, args);
	}

	public void delete(long downloadId) {
		DbHelper.db().delete(TABLE, "download_id=?", new String[] { String.valueOf(downloadId) });
	}

	/**
	 * The parts of a download by index; the caller closes the cursor.
	 */
	public Cursor query(long downloadId) {
		return DbHelper.db().query(TABLE, null, "download_id=?",
				new String[] { String.valueOf(downloadId) }, null, null, "download_index");
	}
}
