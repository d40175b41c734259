/*
 * Immutable menu entry read from one JSON object. Missing numbers become 0 and missing strings
 * become empty.
 */
package com.pelvobex.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单项. type: 1 网页, 2 帐号中心, 3 注销; confirm 不为空时先询问
 */
public class MenuItem {
	public final int id;
	public final String name;
	public final int type;
	public final String url;
	public final String gt;
	public final String confirm;
	public final int order;

	public MenuItem(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		type = json.optInt("type");
		url = json.optString("url");
		gt = json.optString("gt");
		confirm = json.optString("confirm");
		order = json.optInt("order");
	}

	/**
	 * JSON形式, 一组菜单项的列表toString()即为JSON数组
	 */
	@Override
	public String toString() {
		// Writes the same seven keys the constructor reads, so an item written here parses back to
		// the same values.
		try {
			return new JSONObject().put("id", id).put("name", name).put("type", type).put("url", url)
					.put("gt", gt).put("confirm", confirm).put("order", order).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
