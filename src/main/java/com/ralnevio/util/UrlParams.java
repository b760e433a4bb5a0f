package com.ralnevio.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Query string helpers.
 */
public class UrlParams {

	/**
	 * Parses "k1=v1&k2=v2" into a map with URL-decoded values.
	 */
	public static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (TextUtils.isEmpty(query)) {
			return params;
		}
		for (String piece : query.split("&")) {
			Pair<String, String> pair = splitParam(piece);
			if (!TextUtils.isEmpty(pair.first)) {
				params.put(pair.first, Uri.decode(pair.second));
			}
		}
		return params;
	}

	/**
	 * Splits "k=v" at its first '=' and leaves the value encoded; without '=' the value is empty.
	 */
	public static Pair<String, String> splitParam(String param) {
		int index = param.indexOf('=');
		if (index < 0) {
			return new Pair<String, String>(param, "");
		}
		return new Pair<String, String>(param.substring(0, index), param.substring(index + 1));
	}
}
