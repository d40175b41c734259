/*
 * Wraps a version-check reply: it parses the JSON once into a VersionInfo and copies that record's
 * type, url and message into final fields, so both views always hold the same values.
 */
package com.pelvobex.android.sdk.model;

import org.json.JSONObject;

/**
 * 版本检查接口的返回
 */
public class VersionResponse {
	public final String updateType;
	public final String updateUrl;
	public final String updateDescription;
	public final VersionInfo forceUpdateInfo;

	public VersionResponse(JSONObject json) {
		forceUpdateInfo = new VersionInfo(json);
		updateType = forceUpdateInfo.updateType;
		updateUrl = forceUpdateInfo.downloadUrl;
		updateDescription = forceUpdateInfo.message;
	}
}
