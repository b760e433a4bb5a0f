package com.ralnevio.richread.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.net.SimpleRequest;
import com.ralnevio.richread.net.UploadParam;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.SerializableDiskCache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the app's server on one Volley queue. Each request carries the saved cookie and this
 * api's tag, so stop() ends only this api's requests.
 */
public class BaseApi {

	public static final String HOST = "http://app.example";

	public interface ResponseListener<T> extends Response.Listener<Result<T>>, Response.ErrorListener {
	}

	private static RequestQueue sQueue;

	private final Object mTag = new Object();

	protected <T> Request<?> performGetRequest(String url, ResponseListener<T> listener, Class<T> clazz) {
		return add(new SimpleRequest<T>(Request.Method.GET, url, headers(), listener, listener, clazz));
	}

	protected <T> Request<?> performPostRequest(String url, Map<String, String> params,
			ResponseListener<T> listener, Class<T> clazz) {
		return add(new SimpleRequest<T>(Request.Method.POST, url, headers(), params, listener, listener, clazz));
	}

	protected <T> Request<?> performUploadRequest(String url, UploadParam upload, Map<String, String> params,
			ResponseListener<T> listener, Class<T> clazz) {
		return add(new SimpleRequest<T>(Request.Method.POST, url, headers(), upload, params, listener, listener,
				clazz));
	}

	/**
	 * Answers with what was saved under cacheKey; with nothing saved, with no data. Like a network
	 * answer it comes later on the main looper, so a caller that asks while its views are being
	 * built (a pager's page made visible) gets it once they exist.
	 */
	protected <T> void performCacheRequest(final String cacheKey, final ResponseListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				Result<T> result = new Result<T>();
				result.data = (T) SerializableDiskCache.readObject(cacheKey, RichReader.S_CTX);
				listener.onResponse(result);
			}
		});
	}

	public void stop() {
		queue().cancelAll(mTag);
	}

	/** path with its query built from name, value pairs; a null value is sent empty. */
	protected static String url(String path, String... nameValues) {
		Uri.Builder builder = Uri.parse(HOST + path).buildUpon();
		for (int i = 0; i < nameValues.length; i += 2) {
			builder.appendQueryParameter(nameValues[i], nameValues[i + 1] == null ? "" : nameValues[i + 1]);
		}
		return builder.build().toString();
	}

	protected static Map<String, String> params(String... nameValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1] == null ? "" : nameValues[i + 1]);
		}
		return params;
	}

	private Request<?> add(Request<?> request) {
		request.setTag(mTag);
		return queue().add(request);
	}

	private static Map<String, String> headers() {
		String cookie = Preferences.getCookie();
		return TextUtils.isEmpty(cookie) ? Collections.<String, String>emptyMap()
				: Collections.singletonMap("Cookie", cookie);
	}

	private static synchronized RequestQueue queue() {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(RichReader.S_CTX);
		}
		return sQueue;
	}
}
