/*
 * Immutable pair of user id and user name. SdkConfig creates one at login, and its presence means
 * logged in.
 */
package com.pelvobex.android.sdk.extra;

/**
 * 当前登录用户信息
 */
public class PelvoBexUserInfo {
	private final String userId;
	private final String userName;

	public PelvoBexUserInfo(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
