package com.ralnevio.v4.db;

import android.content.ContentValues;

import com.ralnevio.report.ColumnFieldMapper;
import com.ralnevio.report.ReportData;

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
		return DbHelper.queryRows(ReportData.class, TABLE, "status=?", String.valueOf(status));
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
