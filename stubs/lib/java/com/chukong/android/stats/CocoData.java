/*
 * Stand-in for the CocoData analytics SDK (it can't be had here): no analytics server is reached;
 * each call is written to the log under the tag "CocoData".
 */
package com.chukong.android.stats;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class CocoData {

	private static final String TAG = "CocoData";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "event " + eventId);
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "resume " + activity.getClass().getName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "pause " + activity.getClass().getName());
	}

	public static void onDestroy() {
		Log.i(TAG, "destroy");
	}
}
