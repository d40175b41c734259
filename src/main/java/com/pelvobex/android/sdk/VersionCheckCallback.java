/*
 * Handles the version-check reply. Update type "2" dispatches action 107 with the forced-update
 * info and stops there. Type "1" shows the update dialog and then, like any other type or a
 * missing reply, continues via notifyUpdateFailed. A failed request sends an error broadcast
 * instead.
 */
package com.pelvobex.android.sdk;

import com.pelvobex.android.sdk.net.ResponseCallback;
import com.pelvobex.android.sdk.model.VersionResponse;
import com.pelvobex.android.sdk.util.ActionDispatcher;
import com.pelvobex.android.sdk.util.AppContext;
import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.util.Logger;

import org.json.JSONObject;

/**
 * 通过更新接口返回的回调函数
 */
final class VersionCheckCallback implements ResponseCallback {
	
	final PelvoBex pelvoBex;
	
	VersionCheckCallback(PelvoBex pelvoBex) {
		this.pelvoBex = pelvoBex;
	}

	@Override
	public final void onFailure() {
		PelvoBex.ensureInitialized();
		// 如果调用接口失败提示请求失败的哦
		pelvoBex.sendErrorBroadcast(AppContext.getString(AppContext.getStringId("pelvobex_hint_http_request_fail")));
	}

	@Override
	public final void onResponse(JSONObject json) {
		Logger.debug(PelvoBex.TAG, "更新结果： " + json);
		if (CheckUtils.isNotNull(json)) {
			VersionResponse vr = new VersionResponse(json);
			if ("2".equals(vr.updateType)) {// 需要强制更新
				PelvoBex.ensureInitialized();
				// 发广播显示强制更新提示
				ActionDispatcher.dispatch(pelvoBex.updateChecker, 107, vr.forceUpdateInfo);
				return;
			} else if ("1".equals(vr.updateType)){// 需要更新
				// 显示更新对话框
				PelvoBex.showUpdateDialog(pelvoBex, vr.updateUrl, vr.updateDescription);
			}
		}
		// 强制更新以外的情况都继续后续处理
		PelvoBex.ensureInitialized();
		// Reached for update type "1", any other type, or a null reply; only the forced case
		// returns early.
		pelvoBex.notifyUpdateFailed();
	}
}
