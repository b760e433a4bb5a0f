/*
 * Stand-in for the ad SDK's ad server (host ad.example). GET /ad?pid=..&... answers an ad for a
 * placement it knows: {"result":true,"err":0,"plpd":3600,"displayScale":"80","ori":"0",
 * "url":".../page?pid=.."}, with "mbBanner" and "mbButton" for a more-games one ("1" show it, "0"
 * download the market instead), and {"result":false,"err":1002} for one it doesn't. GET
 * /page?pid=.. serves the ad's page, GET /list?ori=.. a page that lists every placement's ad.
 * GET /recommend answers the recommended apps as a JSON list of {"name","pkg","icon","url"}
 * (the APK at http://file.example/<pkg>.apk), GET /icon?pkg=.. an app's icon (a PNG of one colour).
 */
package com.ralnevio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer implements HttpHandler {

	private static final String HOST = "http://ad.example";

	/** The placements it knows, with the ad type of each (2 interstitial, 3 more games). */
	public static final Map<String, Integer> placements = new ConcurrentHashMap<String, Integer>();

	/** The more-games type of each more-games placement. */
	public static final Map<String, String> moreGameTypes = new ConcurrentHashMap<String, String>();

	/** The apps it recommends, by package, with the name of each. */
	public static final Map<String, String> recommended = Collections.synchronizedMap(
			new LinkedHashMap<String, String>());

	static {
		recommended.put("com.example.weather", "Weather");
		recommended.put("com.example.notes", "Notes");
		placements.put("interstitial", 2);
		placements.put("moregame", 3);
		placements.put("market", 3);
		moreGameTypes.put("moregame", "1");
		moreGameTypes.put("market", "0");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = StubServer.params(exchange, StubServer.body(exchange));
		Integer type = placements.get(String.valueOf(params.get("pid")));
		if ("/ad".equals(path)) {
			StubServer.send(exchange, 200, "application/json", answer(params.get("pid"), type));
		} else if ("/page".equals(path) && type != null) {
			StubServer.send(exchange, 200, "text/html", "<html><body><h1>Ad of " + params.get("pid")
					+ "</h1><p>ad type " + type + "</p><p id=\"apps\"></p><script>function onAppStatus(s)"
					+ " { document.getElementById('apps').textContent = JSON.stringify(s); }</script>"
					+ "</body></html>");
		} else if ("/list".equals(path)) {
			StringBuilder list = new StringBuilder("<html><body><ul>");
			for (String pid : placements.keySet()) {
				list.append("<li><a href=\"").append(HOST).append("/page?pid=").append(pid).append("\">")
						.append(pid).append("</a></li>");
			}
			StubServer.send(exchange, 200, "text/html", list.append("</ul></body></html>").toString());
		} else if ("/recommend".equals(path)) {
			StubServer.send(exchange, 200, "application/json", recommend());
		} else if ("/icon".equals(path) && recommended.containsKey(params.get("pkg"))) {
			StubServer.send(exchange, 200, "image/png", AppApiServer.image(params.get("pkg")));
		} else {
			StubServer.send(exchange, 404, "text/plain", "no such page: " + path);
		}
	}

	private static String recommend() {
		try {
			JSONArray list = new JSONArray();
			synchronized (recommended) {
				for (Map.Entry<String, String> app : recommended.entrySet()) {
					list.put(new JSONObject().put("name", app.getValue()).put("pkg", app.getKey())
							.put("icon", HOST + "/icon?pkg=" + app.getKey())
							.put("url", "http://file.example/" + app.getKey() + ".apk"));
				}
			}
			return list.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String answer(String pid, Integer type) {
		try {
			JSONObject ad = new JSONObject();
			ad.put("result", type != null);
			ad.put("err", type != null ? 0 : 1002);
			if (type != null) {
				ad.put("plpd", 3600);
				ad.put("displayScale", "80");
				ad.put("ori", "0");
				ad.put("url", HOST + "/page?pid=" + pid + "&adtype=" + type);
				ad.put("mbBanner", moreGameTypes.get(pid));
				ad.put("mbButton", moreGameTypes.get(pid));
			}
			return ad.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
