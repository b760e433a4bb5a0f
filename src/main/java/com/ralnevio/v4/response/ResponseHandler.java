package com.ralnevio.v4.response;

/**
 * Turns a server reply into a result and applies it to the reports that were sent.
 */
public interface ResponseHandler {

	/** Null when the reply can't be read. */
	ResponseResult parse();

	void handleResult(ResponseResult result, Long[] reportIds);
}
