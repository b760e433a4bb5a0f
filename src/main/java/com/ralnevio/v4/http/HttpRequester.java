package com.ralnevio.v4.http;

import android.content.Context;

import com.ralnevio.exception.PBException;
import com.ralnevio.util.ConnectionUtil;

import java.io.IOException;

/**
 * HTTP client of the ad requests, over the report uploads' HttpHelper: 2000 when no network is
 * connected, 2001 when the request fails.
 */
public class HttpRequester {

	private static HttpRequester instance;

	private final Context context;

	private HttpRequester(Context context) {
		this.context = context;
	}

	public static synchronized HttpRequester getInstance(Context context) {
		if (instance == null) {
			instance = new HttpRequester(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * A GET when body is null, else a POST of the body.
	 */
	public <T> T request(Class<T> type, String url, String method, String body) throws PBException {
		if (!ConnectionUtil.isNetworkAvailable(context)) {
			throw new PBException(2000, "no network connected");
		}
		try {
			return HttpHelper.getInstance(context).request(type, url, "GET".equals(method) ? null : body,
					null, null);
		} catch (IOException e) {
			throw new PBException(2001, String.valueOf(e.getMessage()));
		}
	}
}
