package com.ralnevio.engine;

import com.ralnevio.util.PBLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * A runnable task to probe a URL resource file status.
 *
 */
class ConnectionProbeTask implements Runnable {
    /// The download request that this task is created to probe.
    private final DownloadRequest request;

    ConnectionProbeTask(DownloadRequest request) {
        this.request = request; 
    }

    /**
     * Check connection status of download link.
     */
    private boolean checkConnection() {
        URL url;
        try {
            url = new URL(request.uri.toString());
        } catch (MalformedURLException e) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(NetworkConfig.connectTimeout);
            connection.setReadTimeout(NetworkConfig.readTimeout);
            connection.setRequestProperty("User-Agent", DownloadManager.userAgent);
            connection.connect();

            int statusCode = connection.getResponseCode();
            String contentType = connection.getContentType();
            PBLog.d("CoCoAdSDK-DownloadRequest",
                    "statusCode:" + statusCode + ", contentType:" + contentType);
            // Only a 200 with a content type starting with AdConstants.apkContentType passes; a
            // 206 or any other type fails the probe. getContentLength gives -1 when no length
            // header is sent, and that value is saved as is.
            if (statusCode == HttpURLConnection.HTTP_OK
                    && contentType != null
                    && contentType.startsWith(AdConstants.apkContentType)) {
                request.totalSize = connection.getContentLength();
                request.saveTotalSize();
                PBLog.d("CoCoAdSDK-DownloadRequest", "Got total size:" + request.totalSize);
                return true;
            } else {
                return false;
            }
        } catch (SocketTimeoutException e) {
            PBLog.d("CoCoAdSDK-DownloadRequest",
                    "ex:" + e.getMessage() + ", " + SocketTimeoutException.class.getSimpleName());
            return false;
        } catch (IOException e) {
            PBLog.d("CoCoAdSDK-DownloadRequest",
                    "ex:" + e.getMessage() + ", " + IOException.class.getSimpleName());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void run() {
        boolean connected = false;
        // Makes at most three attempts: the first, plus a retry each time retryCount is 0 and then
        // 1. After a probe that used every retry, a later probe of this request gets a single try.
        do {
            connected = checkConnection();
        } while (!connected && request.retryCount++ < 2);

        if (connected) {
            // Connect to remote resource successfully. Get the file size, now we can create
            // breakpoints.
            request.threadHandler.post(request.createFileTask);
        } else {
            // Reported as 2102 once every attempt has failed.
            request.callbackHandler.obtainMessage(4,
                    2102, 0).sendToTarget();
            request.resetWithStatus(RequestStatus.FAILED);
        }
    }
}
