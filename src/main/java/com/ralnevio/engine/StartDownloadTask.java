/*
 * Calls DownloadManager.download with the url, the ad info and false, on whichever thread runs
 * this task.
 */
package com.ralnevio.engine;

/**
 * Runs a user's download off the caller's thread.
 */
public class StartDownloadTask implements Runnable {

	private final DownloadManager manager;
	private final String downloadUrl;
	private final String adInfo;

	public StartDownloadTask(DownloadManager manager, String downloadUrl, String adInfo) {
		this.manager = manager;
		this.downloadUrl = downloadUrl;
		this.adInfo = adInfo;
	}

	@Override
	public void run() {
		manager.download(downloadUrl, adInfo, false);
	}
}
