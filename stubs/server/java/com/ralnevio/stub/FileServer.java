/*
 * Stand-in for the APK download server (host file.example): serves the files put into it as
 * application/vnd.android.package-archive with Content-Length, and a "Range: bytes=a-b" request
 * with 206 and that slice. Counts the body bytes it sends.
 */
package com.ralnevio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer implements HttpHandler {

	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	public static final AtomicLong bytesSent = new AtomicLong();

	/** Serves data at the path. */
	public static void put(String path, byte[] data) {
		files.put(path, data);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] data = files.get(exchange.getRequestURI().getPath());
		if (data == null) {
			StubServer.send(exchange, 404, "text/plain", "no such file");
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range == null ? "" : range);
		int status = 200;
		if (m.matches()) {
			int from = Integer.parseInt(m.group(1));
			int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			data = Arrays.copyOfRange(data, from, to + 1);
			status = 206;
		}
		bytesSent.addAndGet(data.length);
		StubServer.send(exchange, status, "application/vnd.android.package-archive", data);
	}
}
