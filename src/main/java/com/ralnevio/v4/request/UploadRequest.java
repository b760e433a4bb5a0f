package com.ralnevio.v4.request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One upload to the report server, and the ids of the stored reports it carries.
 */
public abstract class UploadRequest {

	/** Batches are posted as JSON, one list of records per report type. */
	static final String BATCH_URL = "http://report.example/batch";

	protected String url;
	protected String content;
	protected String contentType;
	private HashMap<String, String> headers = new HashMap<String, String>();
	private Long[] reportIds;

	public String getUrl() {
		return url;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public String getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}

	public Long[] getReportIds() {
		return reportIds;
	}

	public void setReportIds(Long[] reportIds) {
		this.reportIds = reportIds;
	}

	/**
	 * Adds a record to the body's list of its type.
	 */
	static void addRecord(JSONObject body, String type, Object record) {
		try {
			JSONArray list = body.optJSONArray(type);
			if (list == null) {
				list = new JSONArray();
				body.put(type, list);
			}
			list.put(record);
		} catch (JSONException e) {
			// a null type: the record is left out
		}
	}

	void setBatch(JSONObject body) {
		url = BATCH_URL;
		content = body.toString();
		contentType = "application/json; charset=utf-8";
	}
}
