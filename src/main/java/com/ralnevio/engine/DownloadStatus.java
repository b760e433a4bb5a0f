package com.ralnevio.engine;

/**
 * The download_status values that DownloadManager writes and reads, beside those of RequestStatus.
 */
public class DownloadStatus {
	public static final int DOWNLOADING = 4;
	public static final int PAUSED = 5;
}
