package com.ralnevio.v4.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnevio.engine.DownloadData;
import com.ralnevio.report.ColumnFieldMapper;

import java.util.List;

/**
 * The download table: one row per download.
 */
public class DownloadDao {

	private static final String TABLE = "download";
	private final ColumnFieldMapper mapper = new ColumnFieldMapper();

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long insert(DownloadData data) {
		return DbHelper.db().insert(TABLE, null, mapper.toContentValues(data));
	}

	public void update(ContentValues values, String where, String[] args) {
		DbHelper.db().update(TABLE, values, where, args);
	}

	public void delete(long id) {
		DbHelper.db().delete(TABLE, "id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * The row of the id; the caller closes the cursor.
	 */
	public Cursor query(long id) {
		return DbHelper.db().query(TABLE, null, "id=?", new String[] { String.valueOf(id) },
				null, null, null);
	}

	/**
	 * Every row in the order stored, or null when there is none.
	 */
	public List<DownloadData> queryAll() {
		List<DownloadData> datas = DbHelper.queryRows(DownloadData.class, TABLE, null);
		return datas.isEmpty() ? null : datas;
	}
}
