/*
 * Holds one process-wide Volley RequestQueue and an ImageLoader sharing it with a BitmapLruCache;
 * getInstance creates both lazily and destroyInstance stops the queue and drops both.
 */
package com.ralnevio.recommend.util;

import android.content.Context;

import com.ralnevio.util.PBLog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyRequestQueue {
	private static RequestQueue sRequestQueue = null;
	private static ImageLoader sImageLoader = null;

	public static void destroyInstance() {
		PBLog.i("destroyInstance");
		if(sRequestQueue != null){
			// Stopping first ends the queue's dispatch threads; clearing both then lets the next
			// getInstance build new ones.
			sRequestQueue.stop();
			sRequestQueue = null;
			sImageLoader = null;
		}
	}

	public static ImageLoader getImageLoader(Context context) {
		PBLog.i("getImageLoader");
		if (sImageLoader == null) {
			// Called only for its side effect of creating the loader, and the queue if needed.
			VolleyRequestQueue.getInstance(context);
		}

		return sImageLoader;
	}

	public static RequestQueue getInstance(Context context) {
		PBLog.i("getInstance");
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(context);
		}

		if (sImageLoader == null) {
			sImageLoader = new ImageLoader(sRequestQueue, new BitmapLruCache());
		}

		return sRequestQueue;
	}
}
