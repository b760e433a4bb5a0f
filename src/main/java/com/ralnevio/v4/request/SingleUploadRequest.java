package com.ralnevio.v4.request;

import android.content.Context;

/**
 * One report sent as the query of a GET to its own url.
 */
public class SingleUploadRequest extends UploadRequest {

	public SingleUploadRequest(String url, Context context) {
		this.url = url;
	}

	public void setReportId(long id) {
		setReportIds(new Long[] { id });
	}
}
