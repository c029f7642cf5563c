/*
 * Performs one blocking HttpURLConnection request and returns the result as a string. DELETE and
 * GET put params in the query string, POST sends them as a UTF-8 form body, and any other method
 * sends no params. A status other than 200 raises an Exception carrying the code. Every failure is
 * rethrown wrapped in a new Exception, and the connection is disconnected in the finally block on
 * every path.
 */
package com.evtevel.extend;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	public static String request(String url, String params, String method,
			int timeoutSecond) throws Exception {
		String result = null;
		HttpURLConnection conn = null;
		try {

			// method must be non-null, and it is compared case-sensitively.
			if (method.equals("DELETE")) {
				StringBuilder sb = new StringBuilder(url);
				if (!TextUtils.isEmpty(params)) {
					sb.append("?");
					sb.append(params);
				}
				conn = (HttpURLConnection) new URL(sb.toString())
						.openConnection();
				conn.setRequestMethod("DELETE");
				// The seconds are converted to milliseconds; only the connect timeout is set.
				conn.setConnectTimeout(timeoutSecond * 1000);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// For DELETE the result is the status message from the response line, not the
					// body.
					result = conn.getResponseMessage();
				} else {
					throw new Exception("Error code:"
							+ conn.getResponseCode());
				}
			} else {

				// A GET with empty params keeps the URL unchanged.
				if (method.equals("GET")
						&& !TextUtils.isEmpty(params)) {
					StringBuilder sb = new StringBuilder(url);
					sb.append('?');
					sb.append(params);
					url = sb.toString();
				}
				URL httpURL = new URL(url);
				conn = (HttpURLConnection) httpURL.openConnection();
				conn.setDoInput(true);
				conn.setRequestMethod(method);
				conn.setUseCaches(false);
				conn.setConnectTimeout(timeoutSecond * 1000);
				if (method.equals("POST")) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					DataOutputStream dos = new DataOutputStream(
							conn.getOutputStream());
					// For POST, params must be non-null.
					dos.write(params.getBytes("UTF-8"));
					dos.flush();
					dos.close();
				}
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = -1;
					while ((len = in.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
					// The body is decoded with the platform default charset.
					result = new String(baos.toByteArray());
					in.close();
					baos.close();
				} else {
					conn.getResponseMessage();
					throw new Exception("Error code:"
							+ conn.getResponseCode());
				}
			}
		} catch (Exception e) {
			// Every exception, including the status-code ones thrown above, is wrapped, so callers
			// find the original as the cause.
			throw new Exception(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
