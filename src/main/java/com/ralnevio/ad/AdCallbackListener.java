/*
 * Listener attached to each interstitial ad that AdDemoActivity shows, keeping a reference to the
 * activity that created it.
 */
package com.ralnevio.ad;

import com.chancelib.ad.AdListener;

class AdCallbackListener implements AdListener {
	//当前Activity
	final AdDemoActivity activity;
	
	AdCallbackListener(AdDemoActivity activity){
		this.activity = activity;
	}

	@Override
	public void AdCallback(int actionId, String params) {
	}
	
}
