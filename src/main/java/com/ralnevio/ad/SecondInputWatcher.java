package com.ralnevio.ad;

import android.text.Editable;

class SecondInputWatcher extends FirstInputWatcher {
	
	SecondInputWatcher(AdDemoActivity activity){
		super(activity);
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.bannerPlacementId = s.toString();
	}
	
}
