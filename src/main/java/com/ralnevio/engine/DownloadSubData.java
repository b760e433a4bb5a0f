package com.ralnevio.engine;

import com.ralnevio.v4.db.Column;

/**
 * One part of a download: its byte range; the bytes received so far are updated as they come.
 */
public class DownloadSubData {
	@Column(primaryKey = true)
	public long id;
	@Column
	public long download_id;
	@Column
	public int download_index;
	@Column
	public long from_position;
	@Column
	public long to_position;
}
