package com.ralnevio.v4.response;

/**
 * Hears the parsed reply of a report upload.
 */
public interface ResponseCallback {

	void onResult(ResponseResult result);
}
