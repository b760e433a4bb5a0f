/*
 * Fields map to columns through their @Column annotations, with id as the primary key. Sizes,
 * times, network type and status are all stored as long.
 */
package com.ralnevio.engine;

import com.ralnevio.v4.db.Column;

/**
 * One row of the download table.
 */
public class DownloadData {
	@Column(primaryKey = true)
	public long id;
	@Column
	public String url;
	@Column
	public String file_name;
	@Column
	public String file_path;
	@Column
	public String adInfo;
	@Column
	public long network_type;
	@Column
	public long request_time;
	@Column
	public String pkg_name;
	@Column
	public String version;
	@Column
	public long total_size;
	@Column
	public long download_status;
}
