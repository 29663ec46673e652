package com.p1001.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 书城服务器接口
 * <p>
 * Every call blocks, so callers run it on a worker thread. The reply body is returned as it
 * came; "505" means the server could not be reached. The server's address is the setting
 * SERVER (system property p1001.server), which points at this machine.
 */
public class Model {

	public static String SERVER = System.getProperty("p1001.server", "http://127.0.0.1:8088/");

	public static final String NET_ERROR = "505";

	private static String post(String path, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("utf-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("utf-8");
		} catch (Exception e) {
			return NET_ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getThemReader(String params) {
		return post("them", params);
	}

	public static String getRecommend(String params) {
		return post("recommend", params);
	}

	public static String getRanking(String params) {
		return post("ranking", params);
	}

	public static String getSearchInfo(String params) {
		return post("search", params);
	}

	public static String getBookInfo(String params) {
		return post("bookinfo", params);
	}

	public static String getBookContent(String params) {
		return post("content", params);
	}

	public static String getUserInfo(String params) {
		return post("user", params);
	}

	public static String getLoginInfo(String params) {
		return post("login", params);
	}

	public static String getPwd(String params) {
		return post("pwd", params);
	}
}
