package com.ralnevio.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the download notifications: a tap on a finished one installs its APK; dismissing a
 * progress one stops showing that download's progress.
 */
public class DownloadReceiver extends BroadcastReceiver {

	private final DownloadManager manager;

	public DownloadReceiver(DownloadManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AdConstants.actionDownloadFinish.equals(intent.getAction())) {
			String path = intent.getStringExtra("full_path");
			if (path != null) {
				manager.installApk(path);
			}
		} else if (AdConstants.actionDownloadProgressDismiss.equals(intent.getAction())) {
			((DownloadHandler) manager.handler).hideProgress(intent.getIntExtra("id", 0));
		}
	}
}
