/*
 * Every log method starts from event(), which adds the event name, publisher id and current time,
 * then appends its own values. send() then builds the URL and hands it with a report type to the
 * shared ReportManager. Load and error events go as ad-request reports, shows as ad-show and
 * not-ready as counter-list. Display and pre-download events take their type from the caller.
 */
package com.ralnevio.ads.internal;

import android.content.Context;
import android.net.Uri;

import com.ralnevio.report.ReportData;
import com.ralnevio.report.ReportManager;

/**
 * The controllers' event log: each event goes to the report server as a report URL through
 * ReportManager, with the publisher and the event's values as its query.
 */
class LogUtil {

	private static final String REPORT_URL = "http://report.example/report";

	private final Context context;

	private final String pubid;

	LogUtil(Context context, String pubid) {
		// Keeps the application context rather than the one given, so the logger holds no
		// activity.
		this.context = context.getApplicationContext();
		this.pubid = pubid;
	}

	private Uri.Builder event(String ev) {
		// For example, event("load") with pubid p gives REPORT_URL?ev=load&pubid=p&time=<current
		// millis>, each value encoded by appendQueryParameter.
		return Uri.parse(REPORT_URL).buildUpon().appendQueryParameter("ev", ev)
				.appendQueryParameter("pubid", pubid)
				.appendQueryParameter("time", String.valueOf(System.currentTimeMillis()));
	}

	private void send(Uri.Builder url, String type) {
		ReportManager.getInstance(context).sendRequest(url.build().toString(), type);
	}

	void logPageLoaded(String url, long elapsed, int adType) {
		send(event("load").appendQueryParameter("adtype", String.valueOf(adType))
				.appendQueryParameter("url", url)
				.appendQueryParameter("ms", String.valueOf(elapsed)), ReportData.REPORT_TYPE_AD_REQUEST);
	}

	void logShow(int adType, String pageUrl, String placementId) {
		send(event("show").appendQueryParameter("adtype", String.valueOf(adType))
				.appendQueryParameter("url", pageUrl)
				.appendQueryParameter("pid", placementId), ReportData.REPORT_TYPE_AD_SHOW);
	}

	void logError(int code, String msg, String extra) {
		send(event("error").appendQueryParameter("code", String.valueOf(code))
				.appendQueryParameter("msg", msg)
				.appendQueryParameter("extra", extra), ReportData.REPORT_TYPE_AD_REQUEST);
	}

	void logDisplayEvent(int adType, int action, int source, int orientation, String type) {
		send(event("display").appendQueryParameter("adtype", String.valueOf(adType))
				.appendQueryParameter("act", String.valueOf(action))
				.appendQueryParameter("src", String.valueOf(source))
				.appendQueryParameter("ori", String.valueOf(orientation)), type);
	}

	/** A show asked for while the ad was still loading. */
	void logNotReady(int adType) {
		send(event("notready").appendQueryParameter("adtype", String.valueOf(adType)),
				ReportData.REPORT_TYPE_COUNTER_LIST);
	}

	void logPreDownloadDisplay(int adType, int source, String adData, String type) {
		// Uses the same "show" event name as logShow, but the src and ad values mark the show as
		// one of a pre-downloaded ad.
		send(event("show").appendQueryParameter("adtype", String.valueOf(adType))
				.appendQueryParameter("src", String.valueOf(source))
				.appendQueryParameter("ad", adData), type);
	}
}
