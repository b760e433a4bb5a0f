package com.ralnevio.engine;

import com.ralnevio.v4.db.Column;

/**
 * An ad kept for showing offline until it expires.
 */
public class PreDownloadData {
	@Column(primaryKey = true)
	private long id;
	@Column
	private int type;
	@Column
	private String ad_data;
	@Column
	private long expire_time;

	public int getType() {
		return type;
	}

	public String getAdData() {
		return ad_data;
	}
}
