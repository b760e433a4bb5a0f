package com.ralnevio.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * One ad request: the ad server's address and a GET query built from the placement and the
 * device. The device's orientation at that time is kept for the view that shows the ad.
 */
public class AdRequest {

	private static final String URL = "http://ad.example/ad";

	private String placementID = "";

	/** Configuration.ORIENTATION_* of the device when the query was built; 0 before. */
	private int orientation = 0;

	public void setPlacementID(String placementID) {
		this.placementID = placementID;
	}

	public String getUrl() {
		return URL;
	}

	public int getOrientation() {
		return orientation;
	}

	public String getGetMethodUrl(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		orientation = context.getResources().getConfiguration().orientation;
		return new Uri.Builder()
				.appendQueryParameter("pid", placementID)
				.appendQueryParameter("pkg", context.getPackageName())
				.appendQueryParameter("osv", String.valueOf(Build.VERSION.SDK_INT))
				.appendQueryParameter("model", Build.MODEL)
				.appendQueryParameter("w", String.valueOf(metrics.widthPixels))
				.appendQueryParameter("h", String.valueOf(metrics.heightPixels))
				.appendQueryParameter("ori", String.valueOf(orientation))
				.build().toString();
	}
}
