package com.ralnevio.engine;

import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.util.PBLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A task to create file placeholder on disk.
 *
 */
class FileCreateTask implements Runnable {
    /// The download request that this task is created to create file for.
    private final DownloadRequest request;

    FileCreateTask(DownloadRequest request) { 
        this.request = request;
    }

    @Override
    public void run() {
        PBLog.d("CoCoAdSDK-DownloadRequest", "createFileOnDisk");
        if (!ConnectionUtil.isStorageMounted()) {
            // Unmounted storage is reported with what 3 and code 2205. The status is left
            // unchanged.
            request.callbackHandler.obtainMessage(3,
                    2205, 0).sendToTarget();
        } else {
            // Check the storage left space.
            File file = new File(request.folderPath + File.separator + request.fileName);
            // An existing file already at full size is a resume and needs no free-space check.
            // Otherwise there must be room for the whole file, or 2110 is reported.
            if ((file.exists() && file.length() == request.totalSize)
                    || ConnectionUtil.hasEnoughSpace(request.totalSize)) {
                // Build a temp file, then create the downloading file and set its length to
                // the total size.
                try {
                    // The .temp file marks an unfinished download. DownloadThreadHandler deletes it
                    // once every part completes.
                    new File(request.folderPath + File.separator + request.fileName + ".temp")
                            .createNewFile();
                    request.output = new RandomAccessFile(request.folderPath + File.separator + request.fileName, "rw");
                    // The length is only set when it differs, so a resumed file keeps the bytes it
                    // already has.
                    if (request.output.length() != request.totalSize) {
                        request.output.setLength(request.totalSize);
                    }
                    // Record all download break points and start the download threads.
                    request.startThreads();
                    request.showDownloadingNotification();

                    // Notify download has started.
                    request.callbackHandler
                            .obtainMessage(1,
                                    request.notificationBuilder)
                            .sendToTarget();
                } catch (FileNotFoundException ex) {
                    request.callbackHandler.obtainMessage(4,
                            2103, 0).sendToTarget();
                    request.resetWithStatus(RequestStatus.FAILED);
                    request.output = null;
                    ex.printStackTrace();
                } catch (IOException ex) {
                    request.callbackHandler.obtainMessage(4,
                            2103, 0).sendToTarget();
                    request.resetWithStatus(RequestStatus.FAILED);
                    ex.printStackTrace();
                } finally {
                    // output is closed on every path, success included, right after the parts go
                    // to the executor. A close failure reports 2104 and marks FAILED even though
                    // parts were already started.
                    if (request.output != null) {
                        try {
                            request.output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            request.callbackHandler
                                    .obtainMessage(4,
                                            2104, 0).sendToTarget();
                            request.resetWithStatus(RequestStatus.FAILED);
                        }
                    }
                }
            } else {
                request.callbackHandler.obtainMessage(4,
                        2110, 0).sendToTarget();
                request.resetWithStatus(RequestStatus.FAILED);
            }

        }
    }
}
