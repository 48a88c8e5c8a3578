/*
 * Blocking GET helper that returns the body as a UTF-8 string or the "-1" failure value; its read
 * method is shared with MyHttpRequest for POST replies.
 */
package com.ixvirex.overseas.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET 请求（在子线程调用）
 */
public class HttpUtils {

	// 返回响应体；失败或状态码不是 200 时返回 "-1"
	public static String getStringFromServerByGet(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// Allows 10 s to connect and 20 s per read, so a stalled server throws a timeout,
			// which is caught and turned into "-1".
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setRequestMethod("GET");
			// Any status other than 200 returns "-1" without reading the body.
			if (con.getResponseCode() != 200) {
				return "-1";
			}
			return read(con);
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	// 以 UTF-8 读取响应体
	static String read(HttpURLConnection con) throws IOException {
		InputStream in = con.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 4 KB chunks and decodes once at the end, so a multi-byte UTF-8 character
			// split between chunks stays intact.
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
