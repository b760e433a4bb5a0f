package com.ralnevio.report;

import java.util.List;

/**
 * One action that ReportManager posts to its ReportHandler.
 */
class ReportMessage {

	final ReportManager owner;
	/** "get_request", "batch", "history_failed_data" or "post_ad_req_count". */
	String action;
	String type;
	String url;
	/** A batch's datas array, handed on whole as the task's one param. */
	Object params;
	List<ReportData> datas;

	ReportMessage(ReportManager owner) {
		this.owner = owner;
	}
}
