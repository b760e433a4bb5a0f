/*
 * One stored report row: its target url, the query parameters as JSON, a type label, creation time
 * and upload status.
 */
package com.ralnevio.report;

public class ReportData {
	public static final String REPORT_TYPE_CRASH = "report_type_crash";
	public static final String REPORT_TYPE_AD_REQUEST = "RequestList";
	public static final String REPORT_TYPE_AD_SHOW = "DisplayList";
	public static final String REPORT_TYPE_AD_CLICK = "ClickList";
	public static final String REPORT_TYPE_APP_INFO = "AppList";
	public static final String REPORT_TYPE_LOCAL_CACHE = "LocalCachedList";
	public static final String REPORT_TYPE_DOWNLOAD = "DownloadList";
	public static final String REPORT_TYPE_INSALL_APP = "InstallationList";
	public static final String REPORT_TYPE_COUNTER_LIST = "CounterList";

	/**
	 * Values of the status column; FAILED rows are the ones later reloaded and resent by the
	 * history upload, which first moves them to PROGRESS.
	 */
	public static final int REPORT_STATUS_PENDING = 0;
	public static final int REPORT_STATUS_PROGRESS = 1;
	public static final int REPORT_STATUS_SUCCESS = 2;
	public static final int REPORT_STATUS_FAILED = 4;
	
	/**
	 * Filled from storage.insert when a row is saved; otherwise it keeps its default.
	 */
	@com.ralnevio.v4.db.Column(primaryKey = true)
	public long id;
	@com.ralnevio.v4.db.Column
	public String url;
	@com.ralnevio.v4.db.Column
	public String reportJsonData;
	@com.ralnevio.v4.db.Column
	public String type;
	@com.ralnevio.v4.db.Column
	public long createTime;
	@com.ralnevio.v4.db.Column
	public int status;
	@Override
	public String toString() {
		return "ReportData [id=" + id + ", url=" + url + ", reportJsonData="
				+ reportJsonData + ", type=" + type + ", createTime="
				+ createTime + ", status=" + status + "]";
	}
	
}
