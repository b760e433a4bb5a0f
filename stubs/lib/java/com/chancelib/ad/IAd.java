/*
 * Stand-in for the Chance ad SDK's ad handle (the SDK can't be had here): one banner or
 * interstitial ad. ChanceInit.getAd gives the stand-in's placeholder ad.
 */
package com.chancelib.ad;

import android.app.Activity;
import android.view.ViewGroup;

public interface IAd {

	void setPlacementID(String placementId);

	void setAdListener(AdListener listener);

	void show(Activity activity);

	void show(ViewGroup parent);

	void destory();
}
