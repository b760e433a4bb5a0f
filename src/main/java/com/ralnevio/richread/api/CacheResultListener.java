/*
 * Wraps another listener so that a network reply is stored on disk before it is passed on. Errors
 * go straight through.
 */
package com.ralnevio.richread.api;

import com.android.volley.VolleyError;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.utils.SerializableDiskCache;

import java.io.Serializable;

/** Saves a successful reply's data under key, for performCacheRequest, then hands the reply on. */
public class CacheResultListener<T> implements BaseApi.ResponseListener<T> {

	/**
	 * The disk cache name the data is saved under; performCacheRequest reads it back with the same
	 * key.
	 */
	private final String key;
	private final BaseApi.ResponseListener<T> listener;

	public CacheResultListener(String key, BaseApi.ResponseListener<T> listener) {
		this.key = key;
		this.listener = listener;
	}

	@Override
	public void onResponse(Result<T> response) {
		// Only a successful reply whose data is Serializable is saved. A failed reply or null data
		// leaves the earlier cache in place.
		if (response != null && response.isSuccess() && response.data instanceof Serializable) {
			SerializableDiskCache.saveObject((Serializable) response.data, key, RichReader.S_CTX);
		}
		// The wrapped listener gets every reply, whether it was saved or not.
		listener.onResponse(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		listener.onErrorResponse(error);
	}
}
