/*
 * Stand-in for the reader app's own server, http://app.example: channels, news lists by time
 * window, detail, comments, praise, the read and share rewards, favourites and archive, the
 * device sign-in (sets the "sid" cookie that names the reader; its guide flags are 1 once the
 * reader has been in before), profile, avatar upload, feedback, wallet, earnings and their
 * history by day, hot news and the channel switch. Replies are {"code":0,"message":"",
 * "data":...}. Channels and news are seeded at start and kept in memory with what readers do;
 * every answer is computed from the request. POST /news/publish (cid, title) adds a news item
 * now, as an editor would.
 */
package com.ralnevio.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

public class AppApiServer implements HttpHandler {

	static final String HOST = "http://app.example/";
	private static final int PAGE = 10;
	private static final long MINUTE = 60 * 1000;
	/** All news, for the channel list of the default recommend channel. */
	private static final int RECOMMEND = 99999;
	/** The newest version code released in every market; a newer one is still under review. */
	private static final int RELEASED_VERSION = 1;
	private static final Object[][] CHANNELS = { { RECOMMEND, "推荐", 1 }, { 1, "科技", 1 }, { 2, "财经", 1 },
			{ 3, "体育", 1 }, { 4, "娱乐", 0 }, { 5, "健康", 0 } };

	private static class News {
		String id;
		int cid;
		String title;
		long time;
		int praise;
		int reads;
	}

	private static class Comment {
		String id;
		String newsId;
		String uname;
		String face;
		String content;
		long time;
		int praise;
		int replyCount;
		Comment reply;
	}

	private static class User {
		String id;
		String sid;
		String idfa;
		String name;
		String sex = "";
		String face = "";
		String innId;
		String inviter;
		long ctime;
		long utime;
		byte[] avatar;
		final List<Object[]> earnings = new ArrayList<Object[]>();
		final Set<String> done = new HashSet<String>();
		final LinkedList<String> favourites = new LinkedList<String>();
		final LinkedList<String> archives = new LinkedList<String>();
	}

	private final Gson gson = new Gson();
	private final List<News> news = new ArrayList<News>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final List<String> feedback = new ArrayList<String>();

	public AppApiServer() {
		long now = System.currentTimeMillis();
		for (int i = 12; i > 0; i--) {
			for (int c = 1; c < CHANNELS.length; c++) {
				News n = publish((Integer) CHANNELS[c][0], CHANNELS[c][1] + "快讯 " + i, now - (i * 5 + c) * MINUTE);
				addComment(n, "小明", "说得好", n.time + MINUTE, null);
				addComment(n, "小红", "学习了", n.time + 2 * MINUTE, null);
			}
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = StubServer.body(ex);
		Map<String, String> p = StubServer.params(ex, body);
		User user = userOf(ex);
		if (path.startsWith("/img/")) {
			StubServer.send(ex, 200, "image/png", image(path));
		} else if (path.startsWith("/avatar/")) {
			User owner = users.get(path.substring("/avatar/".length()));
			if (owner == null || owner.avatar == null) {
				StubServer.send(ex, 404, "text/plain", "no avatar");
			} else {
				StubServer.send(ex, 200, "image/jpeg", owner.avatar);
			}
		} else if (path.startsWith("/article/") && find(path.substring("/article/".length())) != null) {
			StubServer.send(ex, 200, "text/html; charset=utf-8", content(find(path.substring("/article/".length()))));
		} else if (path.equals("/news/channels")) {
			List<Object> list = new ArrayList<Object>();
			for (Object[] c : CHANNELS) {
				list.add(map("id", c[0], "name", c[1], "top", c[2]));
			}
			ok(ex, list);
		} else if (path.equals("/news/list")) {
			newsList(ex, p);
		} else if (path.equals("/news/detail")) {
			detail(ex, find(p.get("id")), user);
		} else if (path.equals("/news/comments")) {
			long before = time(p.get("time"), Long.MAX_VALUE);
			List<Object> list = new ArrayList<Object>();
			for (Comment c : commentsOf(p.get("id"))) {
				if (c.time < before && list.size() < PAGE) {
					list.add(comment(c, user));
				}
			}
			ok(ex, map("comments", list, "cdn", HOST));
		} else if (path.equals("/news/hot")) {
			List<News> hot = new ArrayList<News>(news);
			hot.sort((a, b) -> score(b) != score(a) ? score(b) - score(a) : Long.compare(b.time, a.time));
			ok(ex, map("list", newsJson(hot.subList(0, Math.min(5, hot.size())))));
		} else if (path.equals("/news/switch")) {
			ok(ex, map("sw", Integer.parseInt(p.get("version")) <= RELEASED_VERSION ? 1 : 0));
		} else if (path.equals("/news/publish")) {
			ok(ex, newsJson(Arrays.asList(publish(Integer.parseInt(p.get("cid")), p.get("title"),
					System.currentTimeMillis()))).get(0));
		} else if (path.equals("/person/device")) {
			device(ex, user, p);
		} else if (path.equals("/person/feedback")) {
			if (p.get("content") == null || p.get("content").trim().isEmpty()) {
				fail(ex, 1, "反馈内容为空");
			} else {
				feedback.add(p.get("content"));
				ok(ex, null);
			}
		} else if (user == null) {
			fail(ex, 401, "未登录");
		} else {
			personal(ex, path, p, user, body);
		}
	}

	/** The requests that need the reader. */
	private void personal(HttpExchange ex, String path, Map<String, String> p, User user, byte[] body)
			throws IOException {
		News n = find(p.get("id"));
		if (path.equals("/news/read") && n != null) {
			n.reads++;
			ok(ex, map("tasks", reward(user, "read " + n.id, "阅读文章", 10)));
		} else if (path.equals("/news/share") && n != null) {
			reward(user, "share " + n.id, "分享文章", 30);
			ok(ex, null);
		} else if (path.equals("/news/praise") && !isEmpty(p.get("cid"))) {
			Comment c = findComment(p.get("cid"));
			if (c == null) {
				fail(ex, 404, "没有这条评论");
				return;
			}
			Map<String, Object> task = reward(user, "praise " + c.id, "点赞", 2);
			c.praise += task == null ? 0 : 1;
			ok(ex, map("tasks", task));
		} else if (path.equals("/news/praise") && n != null) {
			Map<String, Object> task = reward(user, "praise " + n.id, "点赞", 2);
			n.praise += task == null ? 0 : 1;
			ok(ex, map("tasks", task));
		} else if (path.equals("/news/comment") && n != null) {
			if (isEmpty(p.get("content"))) {
				fail(ex, 1, "评论内容为空");
				return;
			}
			Comment c = addComment(n, user.name, p.get("content"), System.currentTimeMillis(),
					findComment(p.get("reply")));
			c.face = user.avatar == null ? "" : "avatar/" + user.id;
			Map<String, Object> json = comment(c, user);
			json.put("cdn", HOST);
			json.put("tasks", reward(user, "comment " + n.id, "发表评论", 5));
			ok(ex, json);
		} else if (path.equals("/news/favourite") && n != null) {
			user.favourites.remove(n.id);
			if ("1".equals(p.get("fav"))) {
				user.favourites.addFirst(n.id);
			}
			ok(ex, null);
		} else if (path.equals("/news/archive") && n != null) {
			user.archives.remove(n.id);
			if (!"1".equals(p.get("archived"))) {
				user.favourites.remove(n.id);
				user.archives.addFirst(n.id);
			}
			ok(ex, null);
		} else if (path.equals("/news/favourites") || path.equals("/news/archives")) {
			List<String> ids = path.equals("/news/favourites") ? user.favourites : user.archives;
			int page = Math.max(1, Integer.parseInt(p.get("page")));
			List<News> list = new ArrayList<News>();
			for (int i = (page - 1) * PAGE; i < Math.min(page * PAGE, ids.size()); i++) {
				list.add(find(ids.get(i)));
			}
			ok(ex, map("list", newsJson(list), "imageHost", HOST, "page", page * PAGE < ids.size() ? page + 1 : -1));
		} else if (path.equals("/person/profile")) {
			profile(ex, user, p);
		} else if (path.equals("/person/avatar")) {
			byte[] avatar = part(ex, body, "avatar");
			if (avatar == null) {
				fail(ex, 1, "没有头像");
				return;
			}
			user.avatar = avatar;
			user.face = HOST + "avatar/" + user.id;
			ok(ex, null);
		} else if (path.equals("/person/info")) {
			String total = String.valueOf(coins(user, null));
			ok(ex, map("exchange", HOST + "exchange", "info",
					map("credits", total, "today", String.valueOf(coins(user, today(0))), "total", total)));
		} else if (path.equals("/person/earnings")) {
			List<Object> list = new ArrayList<Object>();
			for (Object[] e : user.earnings) {
				if (day((Long) e[2]).equals(today(0))) {
					list.add(0, map("title", e[0], "coins", e[1]));
				}
			}
			ok(ex, list);
		} else if (path.equals("/person/history")) {
			Set<String> days = new LinkedHashSet<String>();
			for (int i = user.earnings.size() - 1; i >= 0; i--) {
				days.add(day((Long) user.earnings.get(i)[2]));
			}
			List<Object> list = new ArrayList<Object>();
			for (String day : days) {
				list.add(map("title", day, "coins", coins(user, day)));
			}
			ok(ex, list);
		} else if (path.equals("/exchange")) {
			StubServer.send(ex, 200, "text/html; charset=utf-8",
					"<html><body><h1>兑换</h1><p>余额 " + coins(user, null) + " 分</p></body></html>");
		} else if (path.startsWith("/news/")) {
			fail(ex, 404, "没有这条新闻");
		} else {
			StubServer.send(ex, 404, "text/plain", "no such path: " + path);
		}
	}

	/**
	 * direction 0: the newest page, or the page older than utime; direction 1: the newest page of
	 * what is newer than etime. page is the window the list covers and the server's time.
	 */
	private void newsList(HttpExchange ex, Map<String, String> p) throws IOException {
		int cid = Integer.parseInt(p.get("cid"));
		boolean newer = "1".equals(p.get("direction"));
		long after = newer ? time(p.get("etime"), 0) : 0;
		long before = newer ? Long.MAX_VALUE : time(p.get("utime"), Long.MAX_VALUE);
		List<News> list = new ArrayList<News>();
		for (News n : news) {
			if ((cid == RECOMMEND || n.cid == cid) && n.time > after && n.time < before && list.size() < PAGE) {
				list.add(n);
			}
		}
		Map<String, Object> page = map("stime", list.isEmpty() ? p.get("stime") : iso(list.get(list.size() - 1).time),
				"etime", list.isEmpty() ? p.get("etime") : iso(list.get(0).time), "utime",
				iso(System.currentTimeMillis()));
		ok(ex, map("list", newsJson(list), "imageHost", HOST, "page", page));
	}

	private void detail(HttpExchange ex, News n, User user) throws IOException {
		if (n == null) {
			fail(ex, 404, "没有这条新闻");
			return;
		}
		Map<String, Object> info = newsJson(Arrays.asList(n)).get(0);
		info.put("content", content(n));
		info.put("cid", String.valueOf(n.cid));
		info.put("cname", channel(n.cid));
		List<Object> first = new ArrayList<Object>();
		for (Comment c : commentsOf(n.id)) {
			if (first.size() < 3) {
				first.add(comment(c, user));
			}
		}
		List<Object> related = new ArrayList<Object>();
		for (News r : news) {
			if (r.cid == n.cid && r != n && related.size() < 3) {
				related.add(map("_id", r.id, "id", r.id, "title", r.title, "sname", source(r), "icon", icon(r)));
			}
		}
		ok(ex, map("info", info, "cdn", HOST, "favorite", user != null && user.favourites.contains(n.id) ? 1 : 0,
				"ispraise", user != null && user.done.contains("praise " + n.id) ? 1 : 0, "comment", first,
				"related", related));
	}

	/** Signs the device in: the cookie's reader, or a new one; the reply sets the cookie. */
	private void device(HttpExchange ex, User user, Map<String, String> p) throws IOException {
		boolean isNew = user == null;
		if (isNew) {
			user = new User();
			user.id = "u" + (users.size() + 1);
			user.sid = UUID.randomUUID().toString();
			user.idfa = isEmpty(p.get("mac")) ? user.id : p.get("mac");
			user.name = "读者" + (users.size() + 1);
			user.innId = String.valueOf(100001 + users.size());
			user.ctime = System.currentTimeMillis();
			users.put(user.id, user);
		}
		user.utime = System.currentTimeMillis();
		Map<String, Object> json = user(user);
		json.put("isnew", isNew ? 1 : 0);
		// the guides' flags: 1 once the reader has been in before, so each guide shows once
		for (String guide : new String[] { "fl", "fr", "fs" }) {
			json.put(guide, isNew ? 0 : 1);
		}
		ex.getResponseHeaders().add("Set-Cookie", "sid=" + user.sid + "; Path=/");
		ok(ex, json);
	}

	private void profile(HttpExchange ex, User user, Map<String, String> p) throws IOException {
		String code = p.get("code");
		User inviter = null;
		if (isEmpty(p.get("name"))) {
			fail(ex, 1, "昵称不能为空");
			return;
		}
		if (!isEmpty(code) && !code.equals(user.inviter)) {
			for (User u : users.values()) {
				inviter = code.equals(u.innId) && u != user && user.inviter == null ? u : inviter;
			}
			if (inviter == null) {
				fail(ex, 1, "邀请码无效");
				return;
			}
			user.inviter = code;
			reward(inviter, "invite " + user.id, "邀请好友", 100);
		}
		user.name = p.get("name");
		user.sex = p.get("sex") == null ? "" : p.get("sex");
		Map<String, Object> task = reward(user, "profile", "完善资料", 20);
		Map<String, Object> json = user(user);
		json.put("tasks", task);
		ok(ex, json);
	}

	/** Pays a task once: the task's json, or null when done before. */
	private Map<String, Object> reward(User user, String key, String title, int coins) {
		if (!user.done.add(key)) {
			return null;
		}
		user.earnings.add(new Object[] { title, coins, System.currentTimeMillis() });
		return map("title", title, "coins", coins);
	}

	/** Coins earned on day, or in all when day is null. */
	private static int coins(User user, String day) {
		int sum = 0;
		for (Object[] e : user.earnings) {
			sum += day == null || day((Long) e[2]).equals(day) ? (Integer) e[1] : 0;
		}
		return sum;
	}

	private Map<String, Object> user(User u) {
		return map("_id", u.id, "idfa", u.idfa, "name", u.name, "sex", u.sex, "face", u.face, "credits", coins(u, null),
				"income", coins(u, today(0)), "yestoday", coins(u, today(-1)), "innId", u.innId, "directInviter",
				u.inviter, "download", HOST + "download", "ctime", iso(u.ctime), "utime", iso(u.utime));
	}

	private Map<String, Object> comment(Comment c, User user) {
		Map<String, Object> json = map("_id", c.id, "uname", c.uname, "face", c.face, "content", c.content, "ctime",
				iso(c.time), "praise", c.praise, "replyCount", c.replyCount, "ispraise",
				user != null && user.done.contains("praise " + c.id) ? 1 : 0);
		if (c.reply != null) {
			json.put("reply", map("_id", c.reply.id, "uname", c.reply.uname));
		}
		return json;
	}

	private List<Map<String, Object>> newsJson(List<News> list) {
		List<Map<String, Object>> json = new ArrayList<Map<String, Object>>();
		for (News n : list) {
			List<Object> pics = new ArrayList<Object>();
			for (int i = 1; i <= 3; i++) {
				pics.add(map("url", "img/" + n.id + "_" + i + ".png"));
			}
			json.add(map("_id", n.id, "title", n.title, "sname", source(n), "subtitle", n.title, "icon", icon(n),
					"imgext", pics, "utime", iso(n.time), "ctime", iso(n.time), "praise", n.praise, "read", n.reads,
					"reply", commentsOf(n.id).size(), "articleurl", HOST + "article/" + n.id));
		}
		return json;
	}

	private News publish(int cid, String title, long time) {
		News n = new News();
		n.id = "n" + (news.size() + 1);
		n.cid = cid;
		n.title = title;
		n.time = time;
		int at = 0;
		while (at < news.size() && news.get(at).time > time) {
			at++;
		}
		news.add(at, n);
		return n;
	}

	private Comment addComment(News n, String uname, String content, long time, Comment reply) {
		Comment c = new Comment();
		c.id = "c" + (comments.size() + 1);
		c.newsId = n.id;
		c.uname = uname;
		c.face = "";
		c.content = content;
		c.time = time;
		c.reply = reply;
		if (reply != null) {
			reply.replyCount++;
		}
		comments.add(0, c);
		return c;
	}

	/** The news' comments, newest first. */
	private List<Comment> commentsOf(String newsId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (c.newsId.equals(newsId)) {
				list.add(c);
			}
		}
		list.sort((a, b) -> Long.compare(b.time, a.time));
		return list;
	}

	private News find(String id) {
		for (News n : news) {
			if (n.id.equals(id)) {
				return n;
			}
		}
		return null;
	}

	private Comment findComment(String id) {
		for (Comment c : comments) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private int score(News n) {
		return n.praise + n.reads + commentsOf(n.id).size();
	}

	private User userOf(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		for (User u : users.values()) {
			if (cookie != null && cookie.contains("sid=" + u.sid)) {
				return u;
			}
		}
		return null;
	}

	private static String content(News n) {
		return "<html><body><h1>" + n.title + "</h1><p>" + source(n) + "</p><p>" + n.title + "。</p></body></html>";
	}

	private static String source(News n) {
		return "RichRead " + channel(n.cid);
	}

	private static Object channel(int cid) {
		for (Object[] c : CHANNELS) {
			if (c[0].equals(cid)) {
				return c[1];
			}
		}
		return "";
	}

	private static String icon(News n) {
		return "img/" + n.id + ".png";
	}

	/** A 64x48 picture of one colour, picked by its name. */
	static byte[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The bytes of the multipart body's part called name, or null. */
	private static byte[] part(HttpExchange ex, byte[] body, String name) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return null;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
			int start = part.indexOf("\r\n\r\n");
			if (start > 0 && part.substring(0, start).contains("name=\"" + name + "\"")) {
				return part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String iso(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/** Millis of an ISO time, or otherwise when it is empty, "0" or unreadable. */
	private static long time(String iso, long otherwise) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(iso).getTime();
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** The local day of millis, e.g. "20160307". */
	private static String day(long millis) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
	}

	/** Today's day moved by days. */
	private static String today(int days) {
		return day(System.currentTimeMillis() + days * 24 * 60 * MINUTE);
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private void ok(HttpExchange ex, Object data) throws IOException {
		reply(ex, map("code", 0, "message", "", "data", data));
	}

	private void fail(HttpExchange ex, int code, String message) throws IOException {
		reply(ex, map("code", code, "message", message));
	}

	private void reply(HttpExchange ex, Map<String, Object> json) throws IOException {
		StubServer.send(ex, 200, "application/json; charset=utf-8", gson.toJson(json));
	}
}
