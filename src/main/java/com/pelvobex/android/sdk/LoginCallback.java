/*
 * Handles the server reply to an automatic login with the cached account. Each outcome first
 * dispatches action 115 to pelvoBex.updateChecker; UpdateCheckCallback uses that code to close the
 * auto-login progress dialog. A request failure shows a toast and passes the original action to
 * openMenuAction. A reply either completes the login with the cached credentials or sends the user
 * to login or registration.
 */
package com.pelvobex.android.sdk;

import android.content.Context;

import com.pelvobex.android.sdk.model.AccountInfo;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.net.ResponseCallback;
import com.pelvobex.android.sdk.util.ActionDispatcher;
import com.pelvobex.android.sdk.util.AppContext;
import com.pelvobex.android.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 缓存帐号自动登录的结果: 成功返回35, 被拒绝时打开登录界面, 请求失败返回3
 */
final class LoginCallback implements ResponseCallback {
	final PelvoBex pelvoBex;
	private final Context context;
	private final String action;

	LoginCallback(PelvoBex pelvoBex, Context ctx, String action) {
		this.pelvoBex = pelvoBex;
		this.context = ctx;
		this.action = action;
	}

	@Override
	public final void onFailure() {
		ActionDispatcher.dispatch(pelvoBex.updateChecker, 115, null);
		AppContext.showToast(AppContext.getStringId("pelvobex_hint_http_request_fail"));
		PelvoBex.openMenuAction(context, action);
	}

	@Override
	public final void onResponse(JSONObject json) {
		Logger.debug(PelvoBex.TAG, "自动登录结果： " + json);
		ActionDispatcher.dispatch(pelvoBex.updateChecker, 115, null);
		AccountInfo cached = SdkConfig.getInstance().getCachedAccount();
		// Success needs both code 0 and a cached account that is still stored. A missing code
		// reads as -1. If the cache was cleared in the meantime, even a success reply leads to the
		// login screen.
		if (json.optInt("code", -1) == 0 && cached != null) {
			PelvoBexNavigator.loginSucceeded(context, action, json, cached.account, cached.password);
		} else {
			PelvoBex.enterLoginOrRegister(context, action);
		}
	}
}
