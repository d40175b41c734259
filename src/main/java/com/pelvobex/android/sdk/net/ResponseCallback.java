/*
 * Receives the result of one request on the main thread: either the JSON reply or a failure.
 */
package com.pelvobex.android.sdk.net;

import org.json.JSONObject;

/**
 * 接口请求结果, 在主线程回调
 */
public interface ResponseCallback {
	void onFailure();

	void onResponse(JSONObject json);
}
