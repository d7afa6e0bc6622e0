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

	// ---- main screen, topics, weather, bulletins, version, more page (issues 2 and 8) ----

	// ---- radio (issue 3) ----

	// ---- chat (issue 4) ----

	// ---- accounts, users, follows (issues 5 and 9) ----

	// ---- find: post lists, sending, search, maps (issue 6) ----

	// ---- traffic page: replies, road reports, radio traffic (issue 7) ----
}
