/*
 * Stand-in for the servers the code calls (reader API, ad server, report server, file server): one
 * JDK HttpServer on a free loopback port that answers as a plain HTTP proxy. start() points the
 * JVM's http.proxyHost/http.proxyPort at it, so the code's own URLs reach it unchanged; each
 * request goes to the handler registered for its host.
 */
package com.ralnevio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

	private static StubServer running;

	private final HttpServer server;
	private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<String, HttpHandler>();

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::dispatch);
		route("report.example", new ReportServer());
		route("app.example", new AppApiServer());
		route("update.example", new UpdateServer());
		route("file.example", new FileServer());
		route("ad.example", new AdServer());
		server.start();
	}

	/** Starts the server once and points the JVM's HTTP proxy at it. */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			running = new StubServer();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port()));
		return running;
	}

	/** Points the proxy at a closed port, so every request fails as with no server. */
	public static void unreachable() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void route(String host, HttpHandler handler) {
		hosts.put(host, handler);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestURI().getHost();
		if (host == null) {
			host = exchange.getRequestHeaders().getFirst("Host");
		}
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		HttpHandler handler = hosts.get(host);
		try {
			if (handler == null) {
				send(exchange, 404, "text/plain", "no such host: " + host);
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	// ---- helpers for the handlers

	public static void send(HttpExchange exchange, int status, String contentType, String body)
			throws IOException {
		send(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange exchange, int status, String contentType, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The query string and, for a form post, the body's fields. */
	public static Map<String, String> params(HttpExchange exchange, byte[] body) {
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	public static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String piece : form.split("&")) {
			int eq = piece.indexOf('=');
			String key = eq < 0 ? piece : piece.substring(0, eq);
			String value = eq < 0 ? "" : piece.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}
