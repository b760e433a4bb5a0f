package com.ralnevio.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.ralnevio.report.ReportData;
import com.ralnevio.report.ReportManager;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.db.PackageDao;

import java.util.List;

/**
 * DownloadManager's message loop on the main thread. From the requests: 0 start, 1 download
 * started, 2 progress (arg1 percent), each with the notification builder; 3 complete (or, with
 * arg1 2205, no storage); 4 error (arg1 code); 8 cancelled. From the manager: 5 pending requests
 * loaded, 6 start the next request (arg1 a TriggerType), 7 a HIGH request waits for the current
 * LOW one, 9 send a report url, 10 the pre-downloads (to the DownloadCallback). The requests'
 * messages (3 with a code as 4) and the manager's notices 11 and 21-26 are handed on to the
 * client's callback handler.
 */
class DownloadHandler extends Handler {

	private static final String TAG = "CoCoAdSDK-DownloadHandler";
	/** The event reported when a download is complete. */
	static final int EVENT_COMPLETE = 2101;

	private final DownloadManager manager;
	/** The request whose progress notification the user dismissed. */
	private Integer hiddenRequestId;

	DownloadHandler(DownloadManager manager) {
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	void hideProgress(int requestId) {
		hiddenRequestId = requestId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		DownloadRequest request = manager.currentRequest;
		switch (msg.what) {
		case 0:
		case 1:
		case 2:
			if (request != null) {
				updateNotification(request, msg, msg.what != 2
						|| !Integer.valueOf(request.getRequestId()).equals(hiddenRequestId));
			}
			break;
		case 3:
			if (msg.arg1 == 0) {
				updateNotification(request, msg, true);
				new PackageDao().saveAdInfo(request.getPkgName(), request.getAdInfo());
				manager.reportData(EVENT_COMPLETE, 1);
				manager.downloadQueue.remove(request);
				// a finished download is not queued again at the next start
				request.deleteDownloadRecord();
				request.stop();
				manager.currentRequest = null;
				sendEmptyMessage(6);
				break;
			}
			// no storage (2205) comes as 3 with its code: an error like 4
		case 4:
			manager.reportData(msg.arg1, 0);
			manager.handleError(msg.arg1);
			break;
		case 5:
			synchronized (manager.pendingRequests) {
				for (DownloadRequest pending : manager.pendingRequests) {
					manager.downloadQueue.enqueue(pending);
				}
				manager.pendingRequests.clear();
			}
			sendEmptyMessage(6);
			return;
		case 6:
			DownloadRequest next = manager.downloadQueue.peek();
			if (request == null && next != null) {
				PBLog.d(TAG, "start " + next + ", trigger " + TriggerType.values()[msg.arg1]);
				manager.currentRequest = next;
				if (next.getDownloadId() <= 0) {
					next.setDownloadId(next.insertDownloadRecord());
				}
				next.start();
			}
			return;
		case 7:
			if (request != null) {
				request.stop();
				request.resetWithStatus(DownloadStatus.PAUSED);
				manager.currentRequest = null;
			}
			sendEmptyMessage(6);
			return;
		case 9:
			ReportManager.getInstance(manager.context).sendRequest((String) msg.obj,
					ReportData.REPORT_TYPE_DOWNLOAD);
			return;
		case 10:
			if (manager.callback != null) {
				manager.callback.onPreDownloadQueried((List<PreDownloadData>) msg.obj);
			}
			return;
		case 22:
			hiddenRequestId = null;
			break;
		default:
			break;
		}
		if (manager.callbackHandler != null) {
			manager.callbackHandler.obtainMessage(msg.what == 3 && msg.arg1 != 0 ? 4 : msg.what,
					msg.arg1, msg.arg2, msg.obj).sendToTarget();
		}
	}

	/**
	 * Shows the request's notification, unless the request is silent or show is false.
	 */
	private void updateNotification(DownloadRequest request, Message msg, boolean show) {
		manager.notificationBuilder = (NotificationCompat.Builder) msg.obj;
		if (show && !request.isSilent()) {
			manager.notificationManager.notify(request.getRequestId(),
					manager.notificationBuilder.build());
		}
	}
}
