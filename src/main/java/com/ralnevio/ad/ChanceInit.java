/*
 * Static holder for the single AdLoader that AdFactory reads. init builds a new loader and runs
 * the jar's init with base version 1.0, and deinit ends the stats session, resets the loader and
 * nulls it. init must come before setAppId, deinit and any ad fetch, because each of them
 * dereferences loader.
 */
package com.ralnevio.ad;

import android.app.Activity;

import com.chukong.android.stats.CocoData;

public class ChanceInit {
    public static final String mBaseVer = "1.0";
    public static AdLoader loader;
    
    public static void deinit() {
    	CocoData.onDestroy();
        loader.reset();
        loader = null;
    }
    
    public static void init(Activity activity, String returnCodeUrl,String chanceId) {
    	loader = new AdLoader(activity);
		loader.invokeInit(activity,returnCodeUrl,chanceId,mBaseVer);
	}
    
    public static void setAppId(String chanceId) {
		loader.invokeSetAppId(chanceId);
	}

}
