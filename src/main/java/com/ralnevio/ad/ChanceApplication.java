package com.ralnevio.ad;

import android.app.Application;

public class ChanceApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AdsManager mAds = AdsManager.getInstance(this.getApplicationContext());
		mAds.start();
	}
	
}
