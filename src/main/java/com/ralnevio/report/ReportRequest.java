/*
 * Carries the type, url, context and optional callback of one report for the SingleReportTask it
 * creates; withUrl returns this for chaining.
 */
package com.ralnevio.report;

import android.content.Context;

import com.ralnevio.v4.response.ResponseCallback;

class ReportRequest {
	Context context;
	String url;
	ResponseCallback callback;
	String type;
	
	public ReportRequest(String type, Context context) {
		this.type = type;
		this.context = context;
	}

	public SingleReportTask createTask(){
		return new SingleReportTask(this);
	}

	public ReportRequest withUrl(String url){
		this.url = url;
		return this;
	}
	
}
