package com.ralnevio.engine;

import java.util.List;

/**
 * The download client's callback, set with DownloadManager.setCallback.
 */
public interface DownloadCallback {

	/** The pre-downloaded ads found in the DB when the manager starts. */
	void onPreDownloadQueried(List<PreDownloadData> datas);
}
