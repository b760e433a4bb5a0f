package com.ralnevio.engine;

/**
 * Loads the stored downloads and pre-downloads off the main thread.
 */
public class DbQueryTask implements Runnable {

	private final DownloadManager manager;

	public DbQueryTask(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.queryPendingRequestFromDB();
		manager.queryPreDownloadFromDB();
		manager.dbQueryThread = null;
	}
}
