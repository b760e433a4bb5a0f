/*
 * Starts the AdsManager singleton with the application context when the application is created,
 * before any activity runs.
 */
package com.ralnevio.ad;

import android.app.Application;

public class ChanceApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AdsManager.getInstance(this.getApplicationContext()).start();
	}
	
}
