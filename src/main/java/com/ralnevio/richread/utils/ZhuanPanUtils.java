package com.ralnevio.richread.utils;

import java.net.URLEncoder;

public class ZhuanPanUtils {

	/** The wheel page's query: the user, the browser's user agent and the request's time. */
	public static String getADUrl(String userAgent, String timestamp) {
		return "&uid=" + URLEncoder.encode(Preferences.getId()) + "&ua="
				+ URLEncoder.encode(userAgent == null ? "" : userAgent) + "&ts=" + timestamp;
	}
}
