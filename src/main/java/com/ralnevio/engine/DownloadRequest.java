package com.ralnevio.engine;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.NotificationCompat;

import com.ralnevio.d.DeviceKey;
import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.util.PBLog;
import com.ralnevio.v4.db.DownloadDao;
import com.ralnevio.v4.db.DownloadSubDao;
import com.ralnevio.v4.text.NotificationText;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.client.methods.HttpGet;

/**
 * A wrapper class defines parameters needed for download request.
 *
 */
public class DownloadRequest {
    /// Task to probe server's connection status and total size of file download links.
    private Runnable probeTask;
    /// Task to create file on disk before starting download threads.
    Runnable createFileTask;
    /// HandlerThread associated with this download request. All downloading work is done at this thread.
    private HandlerThread downloadThread;
    /// Handler of download thread of this request.
    Handler threadHandler;
    /// Handler used to call back after the download reaches particular phases.
    Handler callbackHandler;
    /// Application Context
    Context context;
    /// Resource of the file download from.
    Uri uri;
    /// File name of resource.
    String fileName;
    /// Path to file location on SDcard.
    String folderPath;
    /// Size of target download object.
    int totalSize;
    /// ID in download table.
    long downloadId;
    /// The Thread Pool manage download threads.
    private ExecutorService executor;
    /// Number thread to download the file.
    final int threadCount;
    /// Queue priority
    private Priority priority;
    /// Mutex lock to protect job scheduling.
    Object lock;
    /// Flag that indicate if the request has already been scheduled.
    boolean scheduled;
    /// Number of threads complete job.
    int completedThreads;
    /// Number of threads failed to finish job.
    int failedThreads;
    /// Number of threads cancelled.
    int canceledThreads;
    /// Ad Info;
    private String adInfo;
    /// Id to identify this request.
    private int requestId;
    /// Builder to build notification bar item.
    NotificationCompat.Builder notificationBuilder;
    /// Current status of this request.
    int status;
    /// Package info of the downloaded archive.
    PackageInfo archiveInfo;
    /**
     * Set when a part reports 2109 or the finished file is not a readable package archive. It is
     * cleared after each final report.
     */
    boolean invalidPackage;
    /// Flag to indicate if the file is downloaded from WiFi.
    private boolean fromWifi;
    /// Flag to indicate if the request is a download-only request.
    boolean silent;
    /// Download file.
    RandomAccessFile output;
    /// Package name of this request.
    private String pkgName;
    /// Version code of the app this request downloads.
    private String version;
    /// Flag to indicate if the request is paused.
    private boolean paused;
    /**
     * Counts probe retries used so far. Only the constructor resets it, so a later probe of the
     * same request may get fewer attempts.
     */
    int retryCount;

    /**
     * adInfo must not be null, since its hash becomes the request id. The executor must be a
     * ThreadPoolExecutor, and its maximum pool size fixes how many parts the file is split into.
     */
    public DownloadRequest(Context context, Uri uri, Handler handler,
            ExecutorService executor, Priority priority, long downloadId,
            int totalsize, String adInfo, int status, String pkgName, String version,
            boolean fromWifi, boolean downloadOnly) {

        probeTask = new ConnectionProbeTask(this);
        createFileTask = new FileCreateTask(this);
        lock = new Object();
        invalidPackage = false;
        retryCount = 0;

        this.fromWifi = false;
        this.silent = false;
        this.paused = false;
        this.downloadId = -1;

        this.context = context;
        this.uri = uri;
        this.fileName = fileNameOf(this.uri);
        totalSize = 0;
        folderPath = ConnectionUtil.getDownloadFolder();
        this.callbackHandler = handler;
        this.executor = executor;
        this.threadCount = ((ThreadPoolExecutor) this.executor).getMaximumPoolSize();
        this.priority = priority;
        scheduled = false;
        this.downloadId = downloadId;
        this.totalSize = totalsize;
        this.adInfo = adInfo;
        // Requests with equal adInfo strings get equal ids. The id is also the request code of the
        // finish PendingIntent.
        this.requestId = this.adInfo.hashCode();
        this.notificationBuilder = new NotificationCompat.Builder(this.context);
        this.status = status;
        this.pkgName = pkgName;
        this.version = version;
        this.fromWifi = fromWifi;
        this.silent = downloadOnly;
    }

    public DownloadRequest(Context context, Uri uri, Handler handler,
            ExecutorService executor, Priority priority,
            String adInfo, String pkgName, String version, int resId,
            boolean fromWifi, boolean downloadOnly) {
        // A new request starts with size 0, so start() probes the server first. It starts with
        // status NEW, so the ticker is shown. start() refuses downloadId 0 until setDownloadId
        // stores a positive id.
        this(context, uri, handler, executor, priority,
                0, 0, adInfo, RequestStatus.NEW, pkgName, version,
                fromWifi, downloadOnly);
    }

    /**
     * Name of the downloaded file, taken from the last path segment of the resource.
     */
    private static String fileNameOf(Uri uri) {
        // Decoding first turns an encoded name like "a%20b.apk" into "a b.apk". File.getName then
        // drops anything before a decoded slash, so the name stays directly under folderPath. A
        // URI with no path gives null.
        String name = Uri.decode(uri.getLastPathSegment());
        return name == null ? null : new File(name).getName();
    }

    /**
     * Setup notification bar for a downloading task.
     */
    private void setupNotification() {
        notificationBuilder.setContentTitle(fileName);
        notificationBuilder.setProgress(0, 0, true);
        notificationBuilder.setContentText(NotificationText.starting);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        // The content intent carries an empty Intent until showCompleteNotification sets the
        // finish intent.
        notificationBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0,
                new Intent(), 0x0));
        // Only a NEW request shows a ticker; a resumed one updates quietly.
        if (status == RequestStatus.NEW) {
            notificationBuilder.setTicker(NotificationText.starting + " " + fileName);
        } else {
            notificationBuilder.setTicker(null);
        }
    }

    /**
     * Display current progress of this request on Notification Bar.
     * @param  progress The download progress of this request.
     */
    final void notifyProgress(int progress) {
        if (!silent) PBLog.d("CoCoAdSDK-DownloadRequest",
                "Progress:" + progress);

        Intent intent = new Intent(AdConstants.actionDownloadProgressDismiss);
        intent.putExtra("id", requestId);
        // requestId as the request code gives each request its own PendingIntent, so its "id"
        // extra stays this request's id.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(context, requestId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setDeleteIntent(deleteIntent);
        notificationBuilder.setProgress(100, progress, false);
    }

    /**
     * Update notification bar when downloading begins.
     */
    final void showDownloadingNotification() {
        notificationBuilder.setContentText(NotificationText.downloading);
        notificationBuilder.setProgress(100, 0, false);
    }

    /**
     * Update notification bar when downlaoding complete.
     */
    final void showCompleteNotification() {
        Intent intent = new Intent(AdConstants.actionDownloadFinish);
        intent.putExtra("full_path", getFilePath());
        if (archiveInfo != null) {
            intent.putExtra("pkg_name", archiveInfo.packageName);
        }
        // Using requestId as the request code keeps each request's finish intent distinct.
        // FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId, intent,
                PendingIntent.FLAG_ONE_SHOT);
        notificationBuilder.setContentText(NotificationText.finished);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
    }

    /**
     * Clear completed jobs counters.
     */
    private void resetCounters() {
        canceledThreads = completedThreads = failedThreads = 0;
    }

    /**
     * Check if all threads finish job.
     */
    final boolean allThreadsDone() {
        // True once each part has completed, failed or been cancelled. The counters must be reset
        // before a new run, or old outcomes count toward it.
        return completedThreads + failedThreads + canceledThreads == threadCount;
    }

    /**
     * Clear reference to threads used by this request.
     */
    private void releaseThreads() {
        if (threadHandler != null) {
            // Pending probe and file tasks are dropped before the looper quits. The handler is
            // cleared so nothing more is posted to it.
            threadHandler.removeCallbacks(probeTask);
            threadHandler.removeCallbacks(createFileTask);
            threadHandler = null;
        }
        if (downloadThread != null) {
            downloadThread.quit();
            downloadThread = null;
        }
    }

    /**
     * Save the file total size in download table.
     */
    final void saveTotalSize() {
        ContentValues values = new ContentValues();
        values.put("total_size", totalSize);
        new DownloadDao().update(values,
                "id=" + downloadId, null);
    }

    /**
     * Setup all threads used by this request and build the break points data.
     */
    final void startThreads() {
        // Integer division leaves a remainder, and the last part takes it. With 1000 bytes and 3
        // parts, each part is 333 bytes.
        int perPayLoadSize = totalSize / threadCount;

        // Check if we have breakpoint info on disk. If it is , we'll use them to continue download.
        Cursor cursor = queryExistingSubData();
        PBLog.d("CoCoAdSDK-DownloadRequest",
                "mTotalSize:" + totalSize + ", perPayloadSize:" + perPayLoadSize + ", mDownloadTableId:" + downloadId);
        // With no saved parts, the file is split from scratch, and each range is saved before its
        // task runs.
        if (cursor == null) {
            // If there is no breakpoint info on disk.
            // Record break points info, then start the download threads.
            for (int i = 0; i < threadCount; ++i) {
                // Build breakpoint info for every download thread.
                long from = i * perPayLoadSize;
                long to = (i + 1) * perPayLoadSize - 1;
                // Giving the last part the rest turns 0-332, 333-665, 666-998 into 0-332, 333-665,
                // 666-999.
                if (i == (threadCount - 1)) {
                    to = totalSize - 1;
                }
                // Save breakpoint info for every download thread.
                saveSubData(downloadId, i, from, to);

                // Start one download threads.
                executor.execute(new PartDownloadTask(this, i, from, to, 0));
            }
        } else if (cursor.getCount() != threadCount) {
            // The saved parts were split for a different thread count, so their ranges no longer
            // match. They are discarded and the file is split again from zero.
            cursor.close();
            deleteSubData();

            for (int i = 0; i < threadCount; ++i) {
                long from = i * perPayLoadSize;
                long to = (i + 1) * perPayLoadSize - 1;
                if (i == (threadCount - 1)) {
                    to = totalSize - 1;
                }
                // Save breakpoint info for every download thread.
                saveSubData(downloadId, i, from, to);

                // Ranges are still saved while the executor is shut down, so a later start finds a
                // full set of parts.
                if (!executor.isShutdown()) {
                    // Start one download threads.
                    executor.execute(new PartDownloadTask(this, i, from, to, 0));
                }
            }
        } else {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long from = cursor.getLong(cursor.getColumnIndexOrThrow("from_position"));
                    long to = cursor.getLong(cursor.getColumnIndexOrThrow("to_position"));
                    long buffer = cursor.getLong(cursor.getColumnIndexOrThrow("buffer_received"));
                    int index = cursor.getInt(cursor.getColumnIndexOrThrow("download_index"));
                    cursor.moveToNext();
                    // Bytes remain while from + buffer is below to + 1. For example, from 0, to
                    // 332 and buffer 333 means the part is complete.
                    if (from + buffer < to + 1) {
                        // Start one download threads.
                        executor.execute(new PartDownloadTask(this, index, from, to, buffer));
                    } else {
                        // A finished part still goes through the handler. Message 0 adds its full
                        // size to progress, and message 1 counts it as completed so the job can
                        // finish.
                        int perBufferSize = (int) (to - from + 1);
                        // Notify UI the download progress.
                        threadHandler.obtainMessage(0, perBufferSize, index).sendToTarget();
                        // Notify UI that the has finish the download work.
                        threadHandler.obtainMessage(1, 0, index).sendToTarget();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
    }

    /**
     * Query current break point info of this request.
     * @return  A cursor of breakpoint info of this request.
     */
    private Cursor queryExistingSubData() {
        Cursor cursor = new DownloadSubDao().query(downloadId);
        // An empty result is treated the same as having no saved parts.
        if (cursor != null && cursor.getCount() == 0) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }

    /**
     * Delete breakpoint info of this request from disk.
     */
    private void deleteSubData() {
        new DownloadSubDao().delete(downloadId);
    }

    int getRequestId() {
        return requestId;
    }

    void setDownloadId(long downloadId) {
        // Row ids at or below zero mean the insert failed. The request is marked FAILED and keeps
        // its previous id.
        if (downloadId <= 0) {
            PBLog.d("CoCoAdSDK-DownloadRequest",
                    "DB operation error");
            resetWithStatus(RequestStatus.FAILED);
        } else {
            this.downloadId = downloadId;
        }
    }

    String getFilePath() {
        return folderPath + File.separator + fileName;
    }

    String getFileName() {
        return fileName;
    }

    Priority getPriority() {
        return priority;
    }

    Uri getUri() {
        return uri;
    }

    long getDownloadId() {
        return downloadId;
    }

    String getAdInfo() {
        return adInfo;
    }

    int getStatus() {
        return status;
    }

    PackageInfo getArchiveInfo() {
        return archiveInfo;
    }

    /**
     * Reset the job counters and update the status of this request.
     * @param  status The status of request to modify to.
     */
    void resetWithStatus(int status) {
        resetCounters();
        updateStatus(status);
    }

    /**
     * Update database for given download id and download index with given value.
     * @param  downloadId The id in DB.
     * @param  threadIndex  Index of breakpoint record.
     * @param  buffer Buffer info to update
     * @return The result of the database update.
     */
    int updateBuffer(long downloadId, int threadIndex, long buffer) {
        DownloadSubDao subDao = new DownloadSubDao();
        ContentValues values = new ContentValues();
        values.put("buffer_received", buffer);

        StringBuilder sb = new StringBuilder();
        sb.append("download_id");
        sb.append("=");
        sb.append(downloadId);
        sb.append(" and ");
        sb.append("download_index");
        sb.append("=");
        sb.append(threadIndex);
        return subDao.update(values, sb.toString(), null);
    }

    /**
     * Save breakpoint info in disk.
     * @param downloadId The record id in download table.
     * @param index The index of download data.
     * @param from  The start position of download pieces.
     * @param to The end position of download pieces.
     */
    private void saveSubData(long downloadId, int index, long from, long to) {
        DownloadSubData downloadSubData = new DownloadSubData();
        downloadSubData.download_id = downloadId;
        downloadSubData.download_index = index;
        downloadSubData.from_position = from;
        downloadSubData.to_position = to;

        new DownloadSubDao().insert(downloadSubData);
    }

    /**
     * Prepare request headers.
     * @param request The HTTP GET request to set headers on.
     * @param from The start position of download pieces.
     * @param to The end position of download pieces.
     */
    void setRequestHeaders(HttpGet request, int from, int to) {
        request.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        request.setHeader("Content-Type", "text/html; charset=utf-8");
        // Both ends are inclusive, so bytes=0-332 asks for 333 bytes.
        request.setHeader("Range", "bytes=" + from + "-" + to);
        request.setHeader("Accept-Encoding", "gzip, deflate, sdch");
        request.setHeader("Accept-Language", "en-US,en;q=0.8,zh;q=0.6,zh-CN;q=0.4");
        request.setHeader("DNT", "1");
        request.setHeader("DEVICE-KEY", DeviceKey.generate(context, String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Query this request's DB record.
     * @return A cursor refering to this request.
     */
    private Cursor queryRecord(long downloadId) {
        DownloadDao dao = new DownloadDao();
        return dao.query(downloadId);
    }

    /**
     * Update this request's status in download table.
     */
    private void updateStatus(int status) {
        this.status = status;
        ContentValues values = new ContentValues();
        values.put("download_status", status);
        // The update matches on the current downloadId; while that is 0 or negative, no row is
        // changed.
        new DownloadDao().update(values,
                "id=" + downloadId, null);
    }

    boolean isFromWifi() {
        return fromWifi;
    }

    boolean isSilent() {
        return silent;
    }

    String getPkgName() {
        return pkgName;
    }

    void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    boolean isPaused() {
        return paused;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    void setPriority(Priority priority) {
        this.priority = priority;
    }

    /**
     * Start this request on its own download thread.
     */
    void start() {
        PBLog.d("CoCoAdSDK-DownloadRequest",
                "postDownloadRequest, mDownloadTableId:" + downloadId);
        // If download table id is smaller than zero, then do not allow this request continue.
        if (downloadId <= 0) {
            PBLog.d("CoCoAdSDK-DownloadRequest",
                    "postDownloadRequest, mDownloadTableId is smaller than zero,"
                    + "we didn't need download,make sure DB operator is right.");
            return;
        }

        Cursor cursor = queryRecord(downloadId);
        if (cursor == null) {
            PBLog.d("CoCoAdSDK-DownloadRequest",
                    "postDownloadRequest, mDownloadTableId is bigger than zero,"
                    + "but can't query any record from DB.give up download.");
            return;
        }

        // Check the total size of downloading file, if downloading file have downloaded before.
        try {
            // With no row, totalSize keeps the value passed to the constructor.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                totalSize = cursor.getInt(cursor.getColumnIndexOrThrow(
                        "total_size"));
            }
        } finally {
            cursor.close();
            cursor = null;
        }


        // Setup a thread with an Handler attched.
        downloadThread = new HandlerThread("DownloadRequest-Thread");
        downloadThread.start();
        // DownloadThreadHandler, the probe task and the file task all run on this one thread, in
        // posting order.
        threadHandler = new DownloadThreadHandler(this, downloadThread.getLooper());

        // The builder must be filled in before message 0 hands it to the callback handler.
        setupNotification();

        // Send notification to UI thread and start download work.
        callbackHandler.obtainMessage(0,
                notificationBuilder).sendToTarget();

        // Cleared under the same lock that markScheduled uses.
        synchronized (lock) {
            scheduled = false;
        }

        // A size of 0 means the size is unknown, so the server is probed first and the probe then
        // posts createFileTask itself. A known size goes straight to file creation.
        if (totalSize == 0) {
            threadHandler.post(probeTask);
        } else {
            threadHandler.post(createFileTask);
        }
    }

    /**
     * Stop this request.
     */
    void stop() {
        // This only ends this request's thread; part tasks already on the executor are not stopped
        // here.
        releaseThreads();
    }

    /**
     * Mark this requst as prepared to be scheduled by executor.
     */
    void markScheduled() {
        synchronized (lock) {
            if (!scheduled) {
                scheduled = true;
            }
        }
    }

    /**
     * Insert request informations in database.
     * @return The row id of inserted record.
     */
    long insertDownloadRecord() {
        DownloadDao dao = new DownloadDao();
        DownloadData data = new DownloadData();
        data.file_name = fileName;
        data.file_path = folderPath + File.separator + fileName;
        data.url = uri.toString();
        data.adInfo = adInfo == null ? "" : adInfo;
        data.network_type = 0L;
        data.request_time = System.currentTimeMillis();
        data.pkg_name = pkgName;
        // The id is not stored here. start() does nothing until downloadId is positive.
        return dao.insert(data);
    }

    /**
     * Delete the download record of this request from disk.
     */
    void deleteDownloadRecord() {
        new DownloadDao().delete(downloadId);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Uri:");
        builder.append(uri.toString());
        builder.append(", FileName:");
        builder.append(fileName);
        builder.append(", mFolderPath:");
        builder.append(folderPath);
        builder.append(", totalSize:");
        builder.append(totalSize);
        builder.append(", PRI:");
        builder.append(priority);
        builder.append(", DownloadStatus:");
        builder.append(status);
        builder.append(", mDownloadFromWiFi:");
        builder.append(fromWifi);
        return builder.toString();
    }
}
