/*
 * Copies the whole text after each edit into the activity's banner placement id instead of the
 * interstitial one.
 */
package com.ralnevio.ad;

import android.text.Editable;

class BannerPlacementWatcher extends InterstitialPlacementWatcher {
	
	BannerPlacementWatcher(AdDemoActivity activity){
		super(activity);
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.bannerPlacementId = s.toString();
	}
	
}
