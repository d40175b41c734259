/*
 * Logs the server's reply to a logout request. Failure is ignored because the caller clears local
 * login state whether or not this request succeeds.
 */
package com.pelvobex.android.sdk;

import com.pelvobex.android.sdk.net.ResponseCallback;
import com.pelvobex.android.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 这里只需要看返回的结果，认为用户注销后，客户端的服务最后都已经不存在了
 */
final class LogoutCallback implements ResponseCallback {
	
	LogoutCallback() {
	}

	@Override
	public final void onFailure() {
		//什么都不需要做
	}

	@Override
	public final void onResponse(JSONObject json) {
		Logger.debug(PelvoBexNavigator.LOG_TAG, "注销结果：" + json);
	}
}
