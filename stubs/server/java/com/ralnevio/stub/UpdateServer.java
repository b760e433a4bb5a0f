/*
 * Stand-in for the app's update check, http://update.example/v1/update/?version_code=...: lists
 * the released version when it is newer than the asking one, as {"code":0,"message":"",
 * "list":[{"ver":...,"url":...}]}, else an empty list.
 */
package com.ralnevio.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer implements HttpHandler {

	private static final int VERSION_CODE = 2;
	private static final String VERSION_NAME = "1.1";

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex, StubServer.body(ex));
		if (!ex.getRequestURI().getPath().startsWith("/v1/update")) {
			StubServer.send(ex, 404, "text/plain", "no such path");
			return;
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		String asked = p.get("version_code");
		if (asked == null || !asked.matches("\\d+")) {
			reply.put("code", 1);
			reply.put("message", "version_code missing");
		} else {
			List<Object> list = new ArrayList<Object>();
			if (Integer.parseInt(asked) < VERSION_CODE) {
				Map<String, Object> release = new LinkedHashMap<String, Object>();
				release.put("name", "RichRead");
				release.put("packagename", "com.ralnevio.richread");
				release.put("ver", VERSION_NAME);
				release.put("version_code", String.valueOf(VERSION_CODE));
				release.put("url", "http://update.example/download/richread-" + VERSION_NAME + ".apk");
				list.add(release);
			}
			reply.put("code", 0);
			reply.put("message", "");
			reply.put("list", list);
		}
		StubServer.send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(reply));
	}
}
