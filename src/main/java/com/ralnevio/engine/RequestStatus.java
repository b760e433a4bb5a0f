package com.ralnevio.engine;

/**
 * Status of a DownloadRequest as stored in the download_status column. DownloadStatus writes the
 * same column, with values of its own.
 */
public class RequestStatus {
	public static final int NEW = 0;
	public static final int COMPLETED = 1;
	public static final int FAILED = 2;
	public static final int CANCELED = 3;
}
