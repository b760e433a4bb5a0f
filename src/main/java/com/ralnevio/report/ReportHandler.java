/*
 * Runs report actions on the manager's handler thread: each Message carries a ReportMessage whose
 * action string picks which ReportTask to create and start on the shared task executor.
 */
package com.ralnevio.report;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.util.PBLog;

import java.lang.ref.WeakReference;

class ReportHandler extends Handler {

	final ReportManager owner;
	/**
	 * Checked before every message; once the manager has been collected, messages are dropped.
	 */
	private final WeakReference<ReportManager> ref;

	public ReportHandler(ReportManager owner, Looper looper, ReportManager manager) {
		super(looper);
		this.owner = owner;
		this.ref = new WeakReference<ReportManager>(manager);
	}

	public void handleRequest(ReportMessage msg) {
		if (ref.get() == null) {
			return;
		}
		
		if ("get_request".equals(msg.action)) {
			PBLog.d(ReportManager.tag, "receive [get] request ....!!!");
			ReportRequest req = new ReportRequest(msg.type, owner.context).withUrl(msg.url);
			// Every sent single report also triggers a resend of stored FAILED rows.
			req.createTask().executeAsync();
			ref.get().uploadFailedData();
		} else if ("batch".equals(msg.action)) {
			PBLog.d(ReportManager.tag, "receive [batch] request ....");
			ReportUploadTask task = new ReportUploadTask(msg.type);
			task.setContext(owner.context);
			task.executeAsync(msg.params);
		}else if("history_failed_data".equals(msg.action)){
			// Failed rows are only retried while a connection exists.
			if(!ConnectionUtil.isAvailable() || msg.datas == null){
				return;
			}
			PBLog.d(ReportManager.tag, "receive [upload history failded data] request ....");
			HistoryUploadTask task = new HistoryUploadTask(msg.datas);
			task.setContext(owner.context);
			task.executeAsync(new Void[0]);
		}else if("post_ad_req_count".equals(msg.action)){
		    PBLog.d(ReportManager.tag, "Postpone ad_request_count when network not available");
		    ReportRequest req = new ReportRequest(msg.type, owner.context).withUrl(msg.url);
            // prepareAsync only validates, which for a counter report stores it with FAILED status
            // when a connection exists; it goes out later with the failed-data upload.
            req.createTask().prepareAsync();
		}

	}

	@Override
	public void handleMessage(Message msg) {
		handleRequest((ReportMessage) msg.obj);
	}

}
