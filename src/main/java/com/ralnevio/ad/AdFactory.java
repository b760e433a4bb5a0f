/*
 * Maps the requested AdEnum kind to the ad name the loader expects and fetches the ad through the
 * static ChanceInit.loader, so ChanceInit.init must have run first.
 */
package com.ralnevio.ad;

import android.app.Activity;

import com.chancelib.ad.IAd;

public class AdFactory {
	
	public static IAd getAd(AdEnum adEnum, Activity activity) {
		return getAd(adEnum,activity,new AdOption());
	}
	
	
	/**
	 * @param options  可通过AdOption类，传入自定义参数
	 */
	public static IAd getAd(AdEnum adEnum, Activity activity,AdOption options) {
		IAd ad = null;
		switch (adEnum) {
		case BANNER:
			ad = ChanceInit.loader.getAd("Banner",options);
			break;
		case INTERSTITIAL:
			ad = ChanceInit.loader.getAd("Interstitial",options);
			break;
		// Any other kind leaves ad null and returns it.
		default:
			break;
		}
		return ad;
	}
	
}
