/*
 * Sends one HTTP request on its own thread and hands the parsed JSON reply to a ResponseCallback
 * on the main thread. The constructor merges the request and common parameters into one UTF-8 form
 * string and starts the thread at once, so creating the object is what sends the request. run
 * either appends the query to the url for GET or writes it as a POST body, reads a 200 reply into
 * a JSONObject, and posts onResponse or onFailure to the main looper.
 */
package com.pelvobex.android.sdk.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 在后台线程请求接口, 把返回的JSON交给主线程的回调
 */
public class HttpGetTask implements Runnable {
	private static final int TIMEOUT = 15000;

	private final String url;
	private final String query;
	private final boolean post;
	private final ResponseCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public HttpGetTask(String url, List<BasicNameValuePair> params, List<BasicNameValuePair> commonParams, ResponseCallback callback) {
		this(url, params, commonParams, callback, false);
	}

	HttpGetTask(String url, List<BasicNameValuePair> params, List<BasicNameValuePair> commonParams, ResponseCallback callback, boolean post) {
		this.url = url;
		// Request-specific parameters come first and the common ones after them; the new list is a
		// copy, so the caller's list is left as it was.
		List<BasicNameValuePair> all = new ArrayList<BasicNameValuePair>(params);
		all.addAll(commonParams);
		this.query = encode(all);
		this.post = post;
		this.callback = callback;
		new Thread(this).start();
	}

	private static String encode(List<BasicNameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (BasicNameValuePair each : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value is encoded as an empty string; for example, name a b with value x&y
				// encodes as a+b=x%26y.
				sb.append(URLEncoder.encode(each.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(each.getValue() == null ? "" : each.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public void run() {
		JSONObject result = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.getBytes("UTF-8"));
				os.close();
			}
			// Any status other than 200 leaves result null, so the callback treats it as a
			// failure, just as it does an exception or a body that is not valid JSON.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = is.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				is.close();
				result = new JSONObject(body.toString("UTF-8"));
			}
			conn.disconnect();
		} catch (Exception e) {
			result = null;
		}
		// Copied into a final local so the anonymous Runnable can capture it.
		final JSONObject json = result;
		handler.post(new Runnable() {
			public void run() {
				if (json == null) {
					callback.onFailure();
				} else {
					callback.onResponse(json);
				}
			}
		});
	}
}
