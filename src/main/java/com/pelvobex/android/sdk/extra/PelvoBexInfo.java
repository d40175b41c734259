/*
 * Mutable holder for a host app's context, numeric app id and app key, filled through setters.
 * Until set, the fields are null or 0.
 */
package com.pelvobex.android.sdk.extra;

import android.content.Context;

/**
 * 接入应用信息
 */
public class PelvoBexInfo {
	private Context ctx;
	private int appId;
	private String appKey;

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
