package com.fm1039.assistant.zb;

import android.location.Location;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the app's web server. Each call answers the server's text (mostly JSON), or an
 * empty string when the server can't be reached. The server's address is the setting server_url
 * (App sets it at start).
 */
public final class Api {
	private static String SERVER = "http://127.0.0.1:18039";
	private static final int TIMEOUT = 15000;

	public static void setServer(String server) {
		SERVER = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
	}

	/** The server's address for a path, e.g. url("/map/staticimage"). */
	public static String url(String path) {
		return SERVER + path;
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Name and value pairs as a query string. */
	static String query(String... params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (sb.length() > 0) sb.append('&');
			sb.append(encode(params[i])).append('=').append(encode(params[i + 1]));
		}
		return sb.toString();
	}

	/** GET path?params; params are name and value pairs. */
	static String get(String path, String... params) {
		String q = query(params);
		return request(url(path) + (q.length() > 0 ? "?" + q : ""), null, null, null, null);
	}

	/** POST of a form; params are name and value pairs. */
	static String post(String path, String... params) {
		return request(url(path), "application/x-www-form-urlencoded", query(params).getBytes(), null, null);
	}

	/** POST of a multipart form with an optional file (left out when null or missing). */
	static String upload(String path, String fileField, File file, String... params) {
		String boundary = "----fm1039" + System.currentTimeMillis();
		return request(url(path), "multipart/form-data; boundary=" + boundary, null, boundary,
				new Object[] { params, fileField, file });
	}

	private static String request(String address, String contentType, byte[] body, String boundary, Object[] multipart) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (contentType != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				if (multipart != null) body = multipartBody(boundary, (String[]) multipart[0], (String) multipart[1], (File) multipart[2]);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != 200) return "";
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static byte[] multipartBody(String boundary, String[] params, String fileField, File file) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < params.length; i += 2) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n").getBytes("UTF-8"));
			out.write((params[i + 1] == null ? "" : params[i + 1]).getBytes("UTF-8"));
			out.write("\r\n".getBytes());
		}
		if (fileField != null && file != null && file.exists()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(readAll(new FileInputStream(file)));
			out.write("\r\n".getBytes());
		}
		out.write(("--" + boundary + "--\r\n").getBytes());
		return out.toByteArray();
	}

	static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// ---- main screen, topics, weather, bulletins, version, more page ----

	public static String getTagList() {
		return get("/main/tags");
	}

	public static String getWeiboListByTag(String tag, int count) {
		return get("/main/weibo/list", "tag", tag, "count", String.valueOf(count));
	}

	public static String getWeiboListByTagWithPage(String tag, int count, int page, int max) {
		return get("/main/weibo/list", "tag", tag, "count", String.valueOf(count), "page", String.valueOf(page), "max", String.valueOf(max));
	}

	public static String getWeiboCheck(String tag, String tid) {
		return get("/main/weibo/check", "tag", tag, "tid", tid);
	}

	public static String getTitles() {
		return get("/main/titles");
	}

	public static String getPollingTime() {
		return get("/main/polling");
	}

	public static String getWeather(String cityId) {
		return get("/main/weather", "cityid", cityId);
	}

	public static String getWeatherList(String cityId) {
		return get("/main/weather/list", "cityid", cityId);
	}

	public static String getXX() {
		return get("/main/xx");
	}

	public static String getBulletin(User user) {
		return get("/main/bulletins", "username", user == null ? "" : user.getUsername());
	}

	public static String getVersion() {
		return get("/main/version");
	}

	public static String getRecommendApps() {
		return get("/main/apps");
	}

	public static String sendSuggestion(String content, User user) {
		return post("/main/suggestion", "content", content, "username", user == null ? "" : user.getUsername());
	}

	// ---- radio ----

	/** The day's program list: {"result":true,"list":[{name, start, end, url, emcee:[{name, picture}]}]} */
	static String getProgramList() {
		return get("/radio/program");
	}

	// ---- chat ----

	/** The program's chat messages newer than index (the newest ones when index is 0). */
	static String getChatList(String program, int index) {
		return get("/chat/list", "program", program, "index", String.valueOf(index));
	}

	/** Sends a message to the program's chat as the user. */
	static String sendChat(String program, String username, String password, String content) {
		return post("/chat/send", "program", program, "username", username, "password", password, "content", content);
	}

	// ---- accounts, users, follows ----

	/** {"status":true,"user":{...}} or {"status":false,"message":...}; lastId is main's LAST_ID. */
	public static String login(String username, String password, String lastId) {
		return post("/user/login", "username", username, "password", password, "last_id", lastId);
	}

	/** {"status":true,"uid":...} or {"status":false,"message":...} (e.g. a taken name). */
	public static String register(String username, String password) {
		return post("/user/register", "username", username, "password", password);
	}

	/** {"status":true,"user":{...}} with the user's current counts. */
	public static String getUserInfo(String uid) {
		return get("/user/info", "uid", uid);
	}

	/** Stores the picture as the user's face: {"status":true,"face":address}. */
	public static String uploadFace(User user, File face) {
		return upload("/user/face/upload", "face", face, "username", user.getUsername(), "password", user.getPassword());
	}

	/** {"result":{"total","page_count","users":[...]}}: whom the user follows. */
	public static String getFollowByUid(User user, String uid, String page) {
		return get("/user/follows", "uid", uid, "page", page);
	}

	/** The same shape as getFollowByUid: who follows the user. */
	public static String getFansByUid(User user, String uid, String page) {
		return get("/user/fans", "uid", uid, "page", page);
	}

	/** The posts of one user, newest first (parserFireWeibo's shape). */
	public static String getWeiboByUid(String uid, int page) {
		return get("/user/posts", "uid", uid, "page", "" + page);
	}

	/** Clears a new-items count of the user (field e.g. "fans_new") on the server. */
	public static String resetWeiboCount(User user, String uid, String field) {
		return post("/user/reset_count", "username", user.getUsername(), "password", user.getPassword(), "uid", uid,
				"field", field);
	}

	// ---- find: post lists, sending, search, maps ----

	/** The hottest posts of a tag, a page at a time: {"list": [post...], "total_page": n}. */
	public static String getWeiboByFire(String tag, User user, int count, int page) {
		return get("/find/fire", "tag", tag, "uid", user == null ? "" : user.getUid(), "count", "" + count, "page", "" + page);
	}

	/** The posts of the users that the user follows (parserFriendAllWeibo's shape). */
	public static String getWeiboByFriends(String tag, User user, int count) {
		return getWeiboByFriendsWithPage(tag, user, count, 1);
	}

	public static String getWeiboByFriendsWithPage(String tag, User user, int count, int page) {
		return post("/find/friends", "tag", tag, "username", user.getUsername(), "password", user.getPassword(),
				"count", "" + count, "page", "" + page);
	}

	/** The posts of one user (parserFireWeibo's shape). */
	public static String getWeiboCheckByUid(String tag, String uid, int count) {
		return getWeiboCheckByUidWithPage(tag, uid, count, 1);
	}

	public static String getWeiboCheckByUidWithPage(String tag, String uid, int count, int page) {
		return get("/find/me", "tag", tag, "uid", uid, "count", "" + count, "page", "" + page);
	}

	/** The posts with a position near the fix (parserNearbyWeibo's shape). */
	public static String getWeiboListByTag(String tag, int count, Location loc) {
		return get("/find/nearby", "tag", tag, "count", "" + count, "latitude", "" + loc.getLatitude(), "longitude",
				"" + loc.getLongitude());
	}

	/** The posts of a tag that have a position: {"list": [post...]}. */
	public static String getWeiboMapList(String tag) {
		return get("/find/map", "tag", tag);
	}

	/** The posts whose text holds the word: {"list": [post...]}. */
	public static String searchWeibo(String word) {
		return get("/find/search", "word", word);
	}

	/** Sends a post; the voice clip goes up first and the post names it. {"status": true, "tid": ...} */
	public static String sendWeibo(User user, String tag, String content, File photo, File voice, int seconds,
			String latitude, String longitude) {
		String musicId = "0";
		if (voice != null && voice.exists()) {
			try {
				musicId = new org.json.JSONObject(upload("/find/voice", "voice", voice, "username", user.getUsername(),
						"password", user.getPassword())).getString("musicid");
			} catch (Exception e) {
				return "";
			}
		}
		return upload("/find/send", "photo", photo, "username", user.getUsername(), "password", user.getPassword(),
				"tag", tag, "content", content, "musicid", musicId, "timelong", "" + seconds, "latitude", latitude,
				"longitude", longitude);
	}

	/** The replies of a post: {"list": [{"username", "face", "dateline", "content"}...]}. */
	public static String getReplys(String tid) {
		return get("/find/replies", "tid", tid);
	}

	public static String addReply(User user, String tid, String content) {
		return post("/find/reply", "username", user.getUsername(), "password", user.getPassword(), "tid", tid,
				"content", content);
	}

	// ---- traffic page: replies, road reports, radio traffic ----

	/** The station's radio traffic reports newer than lastId, newest first: {status, list:[{lkid, content, addtime}]}. */
	public static String getRadioTrafficList(int lastId) {
		return get("/traffic/radio/list", "lastid", String.valueOf(lastId));
	}

	/** New replies to the user's posts after lastTid: "newest,count" when lastTid is "-1", else the count. */
	public static String getReplyCheck(String name, String pass, String lastTid) {
		return get("/traffic/reply/check", "username", name, "password", pass, "lasttid", lastTid);
	}

	/** The replies to the user's posts, newest first: {status, list:[{rid, tid, username, content, dateline, topic}]}. */
	public static String getReplysOfUser(User user) {
		return get("/traffic/reply/list", "username", user.getUsername(), "password", user.getPassword());
	}

	/** Posts a road condition report (lktype 1 畅通, 2 缓慢, 3 拥堵) under 路况直播, with the photo when not null. */
	public static String sendRoadCondition(User user, String lkType, String description, String latitude,
			String longitude, File photo) {
		return upload("/traffic/road/send", "photo", photo, "username", user.getUsername(), "password",
				user.getPassword(), "lktype", lkType, "lkdescription", description, "latitude", latitude, "longitude",
				longitude);
	}
}
