/*
 * Account record saved locally as JSON, with its flags stored as the strings "0" and "1". The JSON
 * constructor and toJson use the same eight keys, so a record survives a save and a reload.
 */
package com.pelvobex.android.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存在本地的帐号
 */
public class AccountInfo {
	public String userId;
	public String userName;
	public String account;
	public String password;
	/** "1": 不自动登录, 打开登录界面 */
	public String manualLogin = "0";
	public String loginState = "0";
	public String userChanged = "0";
	public String passwordChanged = "0";

	public AccountInfo() {
	}

	/**
	 * Missing keys load as empty strings, not as the "0" defaults that a new record starts with.
	 */
	AccountInfo(JSONObject json) {
		userId = json.optString("userId");
		userName = json.optString("userName");
		account = json.optString("account");
		password = json.optString("password");
		manualLogin = json.optString("manualLogin");
		loginState = json.optString("loginState");
		userChanged = json.optString("userChanged");
		passwordChanged = json.optString("passwordChanged");
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("userId", userId).put("userName", userName)
				.put("account", account).put("password", password)
				.put("manualLogin", manualLogin).put("loginState", loginState)
				.put("userChanged", userChanged).put("passwordChanged", passwordChanged);
	}
}
