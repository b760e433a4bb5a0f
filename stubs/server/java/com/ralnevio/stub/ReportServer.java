/*
 * Stand-in for the ad SDK's report server (host report.example): takes single reports as
 * GET /report?k=v&..., and batches as POST /batch with a JSON object of one list of record
 * objects per report type. Answers {"err":0,"result":true,"ver":1}, or err 1 and result false for
 * anything else. What it took is kept in memory for tests to read.
 */
package com.ralnevio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer implements HttpHandler {

	/** The params of each single report taken. */
	public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();
	/** Each batch taken, as "type:count" entries joined by ",". */
	public static final List<String> batches = new CopyOnWriteArrayList<String>();
	/** The body of each batch taken. */
	public static final List<String> batchBodies = new CopyOnWriteArrayList<String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = StubServer.body(exchange);
		boolean taken = false;
		if ("GET".equals(exchange.getRequestMethod()) && "/report".equals(path)) {
			Map<String, String> params = StubServer.params(exchange, body);
			taken = !params.isEmpty() && !params.containsKey("");
			if (taken) {
				reports.add(params);
			}
		} else if ("POST".equals(exchange.getRequestMethod()) && "/batch".equals(path)) {
			String batch = readBatch(new String(body, StandardCharsets.UTF_8));
			taken = batch != null;
			if (taken) {
				batches.add(batch);
				batchBodies.add(new String(body, StandardCharsets.UTF_8));
			}
		}
		StubServer.send(exchange, 200, "application/json",
				"{\"err\":" + (taken ? 0 : 1) + ",\"result\":" + taken + ",\"ver\":1}");
	}

	/** "type:count,...", or null unless every type holds a non-empty list of objects. */
	private static String readBatch(String body) {
		try {
			JSONObject json = new JSONObject(body);
			StringBuilder batch = new StringBuilder();
			for (Iterator<String> types = json.keys(); types.hasNext();) {
				String type = types.next();
				JSONArray list = json.getJSONArray(type);
				for (int i = 0; i < list.length(); i++) {
					list.getJSONObject(i);
				}
				if (list.length() == 0) {
					return null;
				}
				batch.append(batch.length() == 0 ? "" : ",").append(type).append(':').append(list.length());
			}
			return batch.length() == 0 ? null : batch.toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
