package com.ralnevio.listener;

import com.ralnevio.exception.PBException;
import com.ralnevio.response.AdResponse;

/**
 * The result of one ad request.
 */
public interface AdRequestCallback {

	void onResponse(AdResponse response);

	void onError(PBException exception);
}
