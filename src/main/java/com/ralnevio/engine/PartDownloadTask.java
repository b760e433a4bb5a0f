/*
 * Downloads one byte range of the request's file, from from plus alreadyReceived through to
 * inclusive, and writes it at that same offset, so parts can run side by side on one file.
 * Progress and the end result go to the handler taken from request.threadHandler at the start, as
 * the messages listed below. If the request's handler is replaced while bytes are still arriving,
 * the task stops and reports a cancellation to the handler it began with.
 */
package com.ralnevio.engine;

import android.os.Handler;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one part of a request's file with a Range request and writes it in place. Tells the
 * request's threadHandler, part index in arg2: 0 bytes received (arg1 count), 1 part complete,
 * 2 cancelled (the request was stopped), 3 failed (arg1 2109 when the reply is no package, else
 * 2107).
 */
class PartDownloadTask implements Runnable {

	private final DownloadRequest request;
	private final int index;
	private final long from;
	private final long to;
	private final long alreadyReceived;

	PartDownloadTask(DownloadRequest request, int index, long from, long to, long alreadyReceived) {
		this.request = request;
		this.index = index;
		this.from = from;
		this.to = to;
		this.alreadyReceived = alreadyReceived;
	}

	@Override
	public void run() {
		// Captured once so the check in the loop can spot a replaced handler; a null handler means
		// the task ends without sending any message.
		Handler handler = request.threadHandler;
		if (handler == null) {
			return;
		}
		if (alreadyReceived > 0) {
			// counts the saved bytes, as a finished part does
			handler.obtainMessage(0, (int) alreadyReceived, index).sendToTarget();
		}
		// For example, from 1000, to 1999 and 300 bytes already saved give position 1300, so only
		// bytes 1300 to 1999 are requested.
		long position = from + alreadyReceived;
		// The HttpGet only collects the headers that setRequestHeaders builds; they are copied
		// onto the HttpURLConnection, which does the actual request.
		HttpGet get = new HttpGet(request.uri.toString());
		request.setRequestHeaders(get, (int) position, (int) to);
		HttpURLConnection connection = null;
		RandomAccessFile file = null;
		try {
			connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
			connection.setConnectTimeout(NetworkConfig.connectTimeout);
			connection.setReadTimeout(NetworkConfig.readTimeout);
			connection.setRequestProperty("User-Agent", DownloadManager.userAgent);
			for (Header header : get.getAllHeaders()) {
				connection.setRequestProperty(header.getName(), header.getValue());
			}
			String type = connection.getContentType();
			// Anything but a 206 reply with an APK content type fails the part: 206 with another
			// type gives 2109, and any other code, such as a full 200 reply, gives 2107.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL || type == null
					|| !type.startsWith(AdConstants.apkContentType)) {
				handler.obtainMessage(3, connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? 2109 : 2107, index)
						.sendToTarget();
				return;
			}
			file = new RandomAccessFile(request.getFilePath(), "rw");
			file.seek(position);
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int n;
			// The loop ends when the range is filled or when read returns 0 or less.
			while (position <= to && (n = in.read(buffer)) > 0) {
				if (request.threadHandler != handler) {
					handler.obtainMessage(2, 0, index).sendToTarget();
					return;
				}
				// to is inclusive, so to + 1 - position bytes remain; at position 1990 with to
				// 1999, an 8192-byte read writes just 10.
				n = (int) Math.min(n, to + 1 - position);
				file.write(buffer, 0, n);
				position += n;
				handler.obtainMessage(0, n, index).sendToTarget();
			}
			// Only a filled range counts as complete; a stream that ends early reports failure
			// 2107.
			handler.obtainMessage(position > to ? 1 : 3, position > to ? 0 : 2107, index).sendToTarget();
		} catch (IOException e) {
			// Connect, read and write errors, timeouts included, all report 2107.
			handler.obtainMessage(3, 2107, index).sendToTarget();
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
