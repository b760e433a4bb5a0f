/*
 * Sends one blocking HTTP request with HttpURLConnection and returns the whole reply body as a
 * UTF-8 string; timeouts come from NetworkConfig.
 */
package com.ralnevio.v4.http;

import android.content.Context;

import com.ralnevio.engine.NetworkConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP client of the report uploads: a GET without content, else a POST of the content.
 */
public class HttpHelper {

	private static HttpHelper instance;

	private HttpHelper() {
	}

	public static synchronized HttpHelper getInstance(Context context) {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * Returns the reply body; a status other than 2xx throws.
	 */
	public <T> T request(Class<T> type, String url, String content, String contentType,
			Map<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(NetworkConfig.connectTimeout);
			connection.setReadTimeout(NetworkConfig.readTimeout);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			// A non-null content switches the request to a POST with output enabled; otherwise
			// HttpURLConnection sends its default GET.
			if (content != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				if (contentType != null) {
					connection.setRequestProperty("Content-Type", contentType);
				}
				OutputStream out = connection.getOutputStream();
				out.write(content.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			// Integer division keeps the status class: 204 gives 2 and passes, 304 gives 3 and
			// throws.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is a String, so type must be String or a supertype of it, or the cast
			// throws ClassCastException.
			return type.cast(body.toString("UTF-8"));
		} finally {
			// Runs on success and on every exception, releasing the connection.
			connection.disconnect();
		}
	}
}
