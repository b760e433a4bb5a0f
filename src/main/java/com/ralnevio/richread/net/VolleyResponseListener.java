/*
 * Hears how a request ended: the parsed reply, or a status and message.
 */
package com.ralnevio.richread.net;

public interface VolleyResponseListener<T extends ResponseBase> {

	void onReturnSuccess(T response);

	void onReturnError(int status, String message);
}
