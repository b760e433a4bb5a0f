package com.ralnevio.engine;

/**
 * Hears when the download client's queries of the downloaded and the downloading apps are done.
 */
public interface AppQueryListener {

	void onDownloadedAppQueryDone(boolean flag);

	void onDownloadingAppQueryDone(boolean flag);
}
