package com.ralnevio.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.engine.DownloadManager;
import com.ralnevio.report.ReportManager;

/**
 * Starts the ad SDK's services for the app: the download manager, which the controllers'
 * download client uses, and the report manager, which their logger sends through.
 */
public class AdsManager {

	private static AdsManager instance;

	private final Context context;

	private AdsManager(Context context) {
		this.context = context;
	}

	public static synchronized AdsManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdsManager(context);
		}
		return instance;
	}

	public void start() {
		DownloadManager.getInstance(context, new Handler(Looper.getMainLooper())).initialize();
		ReportManager.getInstance(context);
	}
}
