/*
 * Handles the reply from setting the recharge user info. A success logs the reply, and success and
 * failure alike then refresh player info followed by server info on the shared PelvoBex instance.
 */
package com.pelvobex.android.sdk;

import com.pelvobex.android.sdk.net.ResponseCallback;
import com.pelvobex.android.sdk.util.Logger;

import org.json.JSONObject;

/**设置充值的用户信息接口的回调
 */
final class UserInfoCallback implements ResponseCallback {
	
	final PelvoBex pelvoBex;
	
	UserInfoCallback(PelvoBex pelvoBex) {
		this.pelvoBex = pelvoBex;
	}

	@Override
	public final void onFailure() {
		PelvoBex.refreshPlayerInfo(pelvoBex);
		PelvoBex.refreshServerInfo(pelvoBex);
	}

	@Override
	public final void onResponse(JSONObject json) {
		Logger.debug(PelvoBex.TAG, "设置充值的用户信息结果： " + json);
		PelvoBex.refreshPlayerInfo(pelvoBex);
		PelvoBex.refreshServerInfo(pelvoBex);
	}
}
