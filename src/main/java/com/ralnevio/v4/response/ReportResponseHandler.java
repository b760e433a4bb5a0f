/*
 * Reads the report server's JSON reply into a ResponseResult, then writes SUCCESS or FAILED to the
 * uploaded report rows and passes the result to an optional callback.
 */
package com.ralnevio.v4.response;

import com.ralnevio.report.ReportData;
import com.ralnevio.v4.db.ReportStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the uploaded reports SUCCESS or FAILED by the server's reply.
 */
public class ReportResponseHandler implements ResponseHandler {

	private final String response;
	private final ReportStorage storage;
	private ResponseCallback callback;

	public ReportResponseHandler(String response, ReportStorage storage) {
		this.response = response;
		this.storage = storage;
	}

	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	public ResponseResult parse() {
		try {
			JSONObject json = new JSONObject(response);
			// Both keys are required; a missing key or a body that isn't JSON throws
			// JSONException.
			return new ResponseResult(json.getInt("err"), json.getBoolean("result"));
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public void handleResult(ResponseResult result, Long[] reportIds) {
		// A null result would throw here, so callers check what parse() returned first.
		storage.updateStatus(result.isSuccess() ? ReportData.REPORT_STATUS_SUCCESS
				: ReportData.REPORT_STATUS_FAILED, reportIds);
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
