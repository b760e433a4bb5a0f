/*
 * Reads and prunes the stored offline ads in the predownload table through DbHelper.
 */
package com.ralnevio.v4.db;

import com.ralnevio.engine.PreDownloadData;

import java.util.List;

/**
 * Ads kept for showing offline, each until its expire_time.
 */
public class PreDownloadDao {

	private static final String TABLE = "predownload";

	public void deleteExpired() {
		// Drops rows whose expire_time, in epoch milliseconds, has already passed.
		DbHelper.db().delete(TABLE, "expire_time<?",
				new String[] { String.valueOf(System.currentTimeMillis()) });
	}

	public List<PreDownloadData> queryAll() {
		return DbHelper.queryRows(PreDownloadData.class, TABLE, null);
	}
}
