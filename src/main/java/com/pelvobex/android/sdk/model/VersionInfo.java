/*
 * Holds one version-update record and builds it from a JSON reply, reading the keys updatetype,
 * title, message and url.
 */
package com.pelvobex.android.sdk.model;

import org.json.JSONObject;

/**
 * 版本更新信息: 类型("0"提示, "1"可选更新, "2"强制更新)、标题、内容与下载地址
 */
public class VersionInfo {
	public String updateType;
	public String title;
	public String message;
	public String downloadUrl;

	public VersionInfo(String updateType, String title, String message, String downloadUrl) {
		this.updateType = updateType;
		this.title = title;
		this.message = message;
		this.downloadUrl = downloadUrl;
	}

	public VersionInfo(JSONObject json) {
		// optString returns an empty string for a missing key, so no field is null after parsing.
		this(json.optString("updatetype"), json.optString("title"), json.optString("message"), json.optString("url"));
	}
}
