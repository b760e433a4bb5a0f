/*
 * Turns the messages that part tasks send to one request's download thread into progress,
 * completion and failure reports on the request's callback handler. Each message carries the part
 * index in arg2; what 0 adds a byte count in arg1, 1 marks a finished part, 2 a cancelled part,
 * and 3 a failed part with its error code in arg1. All of these run one at a time on the request's
 * looper thread, so the counters on DownloadRequest change one message at a time. Once every part
 * is accounted for, it writes the final status through resetWithStatus, which also clears the
 * counters.
 */
package com.ralnevio.engine;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnevio.util.PBLog;

import java.io.File;

/**
 * Handles the part tasks' messages of one download request on its download thread.
 */
class DownloadThreadHandler extends Handler {
    /// The download request related to this handler.
    private final DownloadRequest request;
    /// Records progress of each thread.
    private long[] threadBuffers;
    /// Records progress of this request.
    private long bytesReceived;

    /**
     * One slot per part, so the arg2 index of every message must lie in 0..threadCount-1.
     */
    DownloadThreadHandler(DownloadRequest request, Looper looper) {
        super(looper);
        this.request = request;
        threadBuffers = new long[request.threadCount];
    }

    @Override
    public void handleMessage(Message msg) {
        int index = msg.arg2;
        switch (msg.what) {
        case 0:
            if (!request.silent)
                PBLog.d("CoCoAdSDK-DownloadRequest",
                        "Index[" + index + "]: Received new buffer:" + msg.arg1);
            // Record down number of downloaded bytes.
            bytesReceived += msg.arg1;
            // The running per-part total is written to buffer_received, which startThreads reads
            // back as from + buffer to resume a part.
            threadBuffers[index] += msg.arg1;
            // Update DB record for download progress of current download thread.
            request.updateBuffer(request.downloadId, index, threadBuffers[index]);
            // Notify UI the download progress.
            final int progress = Math.round((int) bytesReceived / (float) request.totalSize * 100);
            request.notifyProgress(progress);
            // Notify UI the download progress.
            request.callbackHandler
                    .obtainMessage(2, progress, 0, request.notificationBuilder).sendToTarget();
            break;

        case 1:
            request.completedThreads++;
            if (!request.silent)
                PBLog.d("CoCoAdSDK-DownloadRequest", 
                        "Thread:" + msg.arg2 + " download complete." 
                        + request.completedThreads + "/" + request.threadCount
                        + " job complete.");
            // When every part has completed, the file must parse as a package archive; a null
            // archiveInfo is reported as error 2109.
            if (request.completedThreads == request.threadCount) {
                if (!request.silent)
                    PBLog.d("CoCoAdSDK-DownloadRequest",
                            "Job finished. All threads download complete.");
                PackageManager pm = request.context.getPackageManager();
                request.archiveInfo = pm.getPackageArchiveInfo(
                        request.folderPath + File.separator + request.fileName, 0);
                File tempFile = 
                        new File(request.folderPath + File.separator + request.fileName + ".temp");
                if (tempFile.exists()) {
                    // Removes the .temp marker that FileCreateTask created, whether or not the
                    // archive turns out to be valid.
                    tempFile.delete();
                }
                if (request.archiveInfo != null) {
                    // Notify UI finished message on notification bar and on UI.
                    request.showCompleteNotification();
                    request.callbackHandler.obtainMessage(3,
                            request.notificationBuilder).sendToTarget();
                    request.invalidPackage = false;
                    // The status is set on the field alone here, without resetWithStatus.
                    request.status = RequestStatus.COMPLETED;
                } else {
                    request.callbackHandler.obtainMessage(4,
                            2109, 0).sendToTarget();
                    request.invalidPackage = true;
                    request.resetWithStatus(RequestStatus.FAILED);
                }
                return;
            }

            // Reached when every part has ended but not all of them completed, for example 2
            // completed and 1 failed out of 3.
            if (request.allThreadsDone()) {
                if (!request.silent)
                    PBLog.d("CoCoAdSDK-DownloadRequest",
                            "Job finished. Some thread download complete, others failed.");
                // A 2109 from any failed part takes precedence; otherwise the mixed outcome is
                // reported as 2111.
                if (request.invalidPackage) {
                    request.callbackHandler.obtainMessage(4,
                            2109, 0).sendToTarget();
                } else {
                    request.callbackHandler
                            .obtainMessage(4,
                                    2111, 0)
                            .sendToTarget();
                }
                // The flag is cleared so that a later start of this request does not inherit it.
                request.invalidPackage = false;
                request.resetWithStatus(RequestStatus.FAILED);
            }
            break;

        case 2:
            request.canceledThreads++;
            PBLog.d("CoCoAdSDK-DownloadRequest",
                    "Thread:" + msg.arg2 + " canceled." 
                    + request.canceledThreads + "/" + request.threadCount + " job canceled.");
            if (request.allThreadsDone()) {
                // If cancels and failures are mixed, whichever message arrives last decides
                // between CANCELED and FAILED.
                request.callbackHandler.sendEmptyMessage(8);
                request.resetWithStatus(RequestStatus.CANCELED);
            }
            break;

        case 3:
            request.failedThreads++;
            PBLog.d("CoCoAdSDK-DownloadRequest",
                    "Thread:" + msg.arg2 + " download failed." 
                    + request.failedThreads + "/" + request.threadCount + " job failed.");

            // The flag stays set once any part reports 2109, so the final report prefers it even
            // if the last failing part carried a different code.
            if (msg.arg1 == 2109) {
                request.invalidPackage = true;
            }

            if (request.allThreadsDone()) {
                if (request.invalidPackage) {
                    request.callbackHandler.obtainMessage(4,
                            2109, 0).sendToTarget();
                } else {
                    // Otherwise the error code of the last part to fail is the one reported.
                    request.callbackHandler.obtainMessage(4,
                            msg.arg1, 0).sendToTarget();
                }
                request.invalidPackage = false;
                request.resetWithStatus(RequestStatus.FAILED);
                PBLog.d("CoCoAdSDK-DownloadRequest", "Job finished. Download job failed.");
                return;
            }
            break;

        default:
            break;
        }
    }
}
