/*
 * Singleton front end for report uploads. sendRequest and sendBatch wrap their arguments in a
 * ReportMessage and post it to a handler on a dedicated HandlerThread, so callers never block;
 * ReportHandler then starts the matching task. Rows stored with FAILED status are reloaded, cut
 * into batches and posted back as history uploads after each non-counter single request and when
 * the network listener reports a Wi-Fi connection. shutdown quits that thread and clears the
 * singleton.
 */
package com.ralnevio.report;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ralnevio.data.ReportBatch;
import com.ralnevio.engine.NetworkConstants;
import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.db.ReportStorage;
import com.ralnevio.v4.net.ConnectivityMonitor;

import java.util.LinkedList;
import java.util.List;

public class ReportManager implements com.ralnevio.v4.network.NetworkListener {
	static final String tag = ReportManager.class.getSimpleName();
	/**
	 * volatile so the double-checked lock in getInstance never hands out a partly built manager.
	 */
	private static volatile ReportManager instance;
	Context context;
	private ReportHandler handler;
	private ReportStorage storage = new ReportStorage();
	private Looper looper;
	
	private void postFailedData(List<ReportData> failedDatas){
		Message msg = handler.obtainMessage();
		ReportMessage message = new ReportMessage(this);
		message.action = "history_failed_data";
		message.datas = failedDatas;
		msg.obj = message;
		msg.sendToTarget();
	}
	
	/**
	 * Groups rows in list order into ReportBatch objects created with 20, opening a new batch
	 * whenever the current one reports isFull. An empty list gives null rather than an empty list,
	 * which uploadFailedData checks.
	 */
	private List<ReportBatch> splitIntoBatches(List<ReportData> failedDatas) {
		List<ReportBatch> batches = null;
		if (failedDatas.isEmpty()) {
			return batches;
		}
		batches = new LinkedList<ReportBatch>();
		ReportBatch batch = new ReportBatch(20);
		batches.add(batch);
		for (int i = 0; i < failedDatas.size(); i++) {
			if (batch.isFull()) {
				batch = new ReportBatch(20);
				batches.add(batch);
			}
			batch.addReport(failedDatas.get(i));
		}

		return batches;
	}
	
	private List<ReportData> loadFailedData(){
		List<ReportData> failedDatas = storage.queryByStatus(ReportData.REPORT_STATUS_FAILED);
		PBLog.d(tag, " failed data count :" +failedDatas.size());
		return failedDatas;
	}
	
	public void uploadFailedData(){
		List<ReportData> failedDatas = loadFailedData();
		if(failedDatas == null){
			return ;
		}
		List<ReportBatch> batches = splitIntoBatches(failedDatas);
		if(batches == null){
			return;
		}
		// One message per batch, so each batch becomes its own HistoryUploadTask on the handler
		// thread.
		for (ReportBatch batch : batches) {
			postFailedData(batch.getReports());
		}
	}
	
	private ReportManager(Context context) {
		super();
		this.context = context;
		
		ConnectivityMonitor monitor = ConnectivityMonitor.getInstance(this.context);
		
		HandlerThread triggerLooperThread = new HandlerThread("TriggerHandlerThread");
        triggerLooperThread.start();
        looper = triggerLooperThread.getLooper();
        // The same manager is passed both as owner and as the weakly held reference.
        handler = new ReportHandler(this, triggerLooperThread.getLooper(), this);
        monitor.registerListener(this);
        
        // resetStatus is called with FAILED only when a connection exists at construction time.
        if(ConnectionUtil.isAvailable()){
			new ReportStorage().resetStatus(ReportData.REPORT_STATUS_FAILED);
		}
        
	}

	/**
	 * Only the context of the call that builds the instance is kept; later contexts are ignored
	 * until shutdown clears the instance.
	 */
	public static ReportManager getInstance(Context ctx){
		if(instance == null){
			synchronized (ReportManager.class) {
				if(instance == null){
					instance = new ReportManager(ctx);
				}
			}	
		}
		return instance;
	}
	
	
	@Override
	public void onNetworkChanged(int networkType, int connectivity) {
		// Only a connect on Wi-Fi triggers the retry; other networks and disconnects are ignored.
		if(NetworkConstants.NETWORK_TYPE_WIFI == networkType && NetworkConstants.NETWORK_STATE_CONNECTED == connectivity){
			PBLog.d(tag, "connect wifi network upload  ....");
			uploadFailedData();
		}
	}

	
	public void sendRequest(String url, String type) {
		if(!URLUtil.isValidUrl(url) || TextUtils.isEmpty(type)){
			return ;
		}
		ReportMessage message = new ReportMessage(this);
		message.type = type;
		// Counter reports take the deferred path that stores without sending; every other type is
		// sent at once.
		if(type.equals(ReportData.REPORT_TYPE_COUNTER_LIST)){
			message.action = "post_ad_req_count";
		}else{
			message.action = "get_request";
		}
		message.url = url;
		Message msg = handler.obtainMessage();
		msg.obj = message;
		msg.sendToTarget();
	}
	
	
	/**
	 * No checks here; ReportUploadTask rejects empty data or an empty type when the message is
	 * processed.
	 */
	public void sendBatch(String type, Object[] datas) {
		ReportMessage message = new ReportMessage(this);
		message.action = "batch";
		message.params = datas;
		message.type = type;
		Message msg = handler.obtainMessage();
		msg.obj = message;
		msg.sendToTarget();
	}
	
	
	/**
	 * Looper.quit drops any messages still queued, and the manager stops hearing network changes.
	 * Clearing instance lets the next getInstance build a new manager.
	 */
	public void shutdown() {
		ConnectivityMonitor.getInstance(context).unregisterListener(this);
		synchronized(ReportManager.class) {
			if(looper != null) {
				looper.quit();
				looper = null;
			}
			instance = null;
		}
	}



}
