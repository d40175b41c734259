/*
 * Sends the same merged parameters as HttpGetTask, but as a form-encoded POST body; the request
 * starts on construction.
 */
package com.pelvobex.android.sdk.net;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 以表单POST请求接口
 */
public class HttpPostTask extends HttpGetTask {
	public HttpPostTask(String url, List<BasicNameValuePair> params, List<BasicNameValuePair> commonParams, ResponseCallback callback) {
		super(url, params, commonParams, callback, true);
	}
}
