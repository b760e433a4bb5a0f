package com.ralnevio.engine;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds the report URLs of download events: the report type, the event code, the download url
 * and the ad's own params (adInfo is a query string).
 */
public class ReportBuilder {

	static final String REPORT_URL = "http://report.example/report";

	public static String buildFromRequest(DownloadRequest request, int eventType, int shouldClearPendingEvents) {
		return buildFromUrl(request.getUri().toString(), request.getAdInfo(), ReportType.DOWNLOAD, eventType)
				+ "&clr=" + shouldClearPendingEvents;
	}

	public static String buildFromUrl(String downloadUrl, String adInfo, ReportType type, int eventType) {
		StringBuilder url = new StringBuilder(REPORT_URL);
		url.append("?rt=").append(type.name().toLowerCase()).append("&ev=").append(eventType);
		url.append("&url=").append(Uri.encode(downloadUrl));
		if (!TextUtils.isEmpty(adInfo)) {
			url.append(adInfo.startsWith("&") ? "" : "&").append(adInfo);
		}
		return url.toString();
	}
}
