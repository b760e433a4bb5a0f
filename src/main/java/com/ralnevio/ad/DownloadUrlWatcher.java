/*
 * Reuses the placement watcher to store each edited text as the activity's download url.
 */
package com.ralnevio.ad;

import android.text.Editable;

class DownloadUrlWatcher extends InterstitialPlacementWatcher {
	
	DownloadUrlWatcher(AdDemoActivity activity){
		super(activity);
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.downloadUrl = s.toString();
	}
	
}
