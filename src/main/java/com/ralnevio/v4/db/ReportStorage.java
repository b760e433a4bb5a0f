package com.ralnevio.v4.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralnevio.report.ColumnFieldMapper;
import com.ralnevio.report.ReportData;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored reports and their upload status.
 */
public class ReportStorage {

	private static final String TABLE = "report";
	private final ColumnFieldMapper mapper = new ColumnFieldMapper();

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public long insert(ReportData data) {
		return DbHelper.db().insert(TABLE, null, mapper.toContentValues(data));
	}

	public void updateStatus(int status, Long... ids) {
		if (ids == null || ids.length == 0) {
			return;
		}
		StringBuilder where = new StringBuilder("id IN (");
		String[] args = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			where.append(i == 0 ? "?" : ",?");
			args[i] = String.valueOf(ids[i]);
		}
		ContentValues values = new ContentValues();
		values.put("status", status);
		DbHelper.db().update(TABLE, values, where.append(")").toString(), args);
	}

	public List<ReportData> queryByStatus(int status) {
		List<ReportData> datas = new ArrayList<ReportData>();
		Cursor cursor = DbHelper.db().query(TABLE, null, "status=?",
				new String[] { String.valueOf(status) }, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				ReportData data = new ReportData();
				mapper.fromCursor(cursor, data);
				datas.add(data);
			}
		} finally {
			cursor.close();
		}
		return datas;
	}

	/**
	 * Gives rows left in PROGRESS, whose upload never answered, the given status.
	 */
	public void resetStatus(int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		DbHelper.db().update(TABLE, values, "status=?",
				new String[] { String.valueOf(ReportData.REPORT_STATUS_PROGRESS) });
	}
}
