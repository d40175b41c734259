/*
 * Turns the menu-update reply into MenuItem objects and saves them with the reply's lastupdate
 * value. It then signals that the update has finished.
 */
package com.pelvobex.android.sdk;

import com.pelvobex.android.sdk.model.MenuItem;
import com.pelvobex.android.sdk.net.ResponseCallback;
import com.pelvobex.android.sdk.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 菜单更新接口的回调: 有新菜单时保存, 结束后通知菜单更新完成
 */
final class MenuUpdateCallback implements ResponseCallback {
	final PelvoBex pelvoBex;

	MenuUpdateCallback(PelvoBex pelvoBex) {
		this.pelvoBex = pelvoBex;
	}

	@Override
	public final void onFailure() {
		// Completion is signalled here as well, so a failed request still ends the update.
		PelvoBex.notifyMenuUpdateComplete();
	}

	@Override
	public final void onResponse(JSONObject json) {
		Logger.debug(PelvoBex.TAG, "菜单更新结果： " + json);
		JSONArray menu = json.optJSONArray("menu");
		// A missing or empty menu array leaves the saved menu as it was.
		if (menu != null && menu.length() > 0) {
			ArrayList<MenuItem> items = new ArrayList<MenuItem>();
			for (int i = 0; i < menu.length(); i++) {
				items.add(new MenuItem(menu.optJSONObject(i)));
			}
			pelvoBex.saveMenuInfo(items, json.optString("lastupdate"));
		}
		PelvoBex.notifyMenuUpdateComplete();
	}
}
