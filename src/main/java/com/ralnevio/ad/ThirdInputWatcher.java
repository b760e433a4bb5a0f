package com.ralnevio.ad;

import android.text.Editable;

class ThirdInputWatcher extends FirstInputWatcher {
	
	ThirdInputWatcher(AdDemoActivity activity){
		super(activity);
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.downloadUrl = s.toString();
	}
	
}
