/*
 * Blocking form POST: builds a URL-encoded body from the name/value pairs, sends it with a fixed
 * length and reads a 200 reply through HttpUtils.read; any exception or other status gives "-1".
 */
package com.ixvirex.overseas.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * POST 表单请求（在子线程调用）
 */
public class MyHttpRequest {

	// 参数按 UTF-8 表单编码发送；返回响应体，失败或状态码不是 200 时返回 "-1"
	public static String getHttpPost(String url, List<BasicNameValuePair> params) {
		HttpURLConnection con = null;
		try {
			StringBuilder sb = new StringBuilder();
			for (BasicNameValuePair p : params) {
				// The separator goes before every pair after the first, e.g. pairs a=1 and b=2
				// give "a=1&b=2".
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is sent as an empty string, e.g. "name=" with nothing after it.
				String value = p.getValue() == null ? "" : p.getValue();
				// URLEncoder turns spaces into + and reserved characters into %XX, which matches
				// the form content type set below.
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			// The body is turned into bytes before connecting, so its exact length is known for
			// fixed-length mode.
			byte[] body = sb.toString().getBytes("UTF-8");
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// With the length given up front, the body is streamed without chunking or being
			// buffered by the connection.
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			out.write(body);
			// The stream is closed before the status is read; getResponseCode then waits for the
			// server's reply.
			out.close();
			if (con.getResponseCode() != 200) {
				return "-1";
			}
			return HttpUtils.read(con);
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
