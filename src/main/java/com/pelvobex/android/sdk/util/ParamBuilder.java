/*
 * Builds the name-value lists that the request tasks encode: buildCommonParams adds the fields
 * shared by every request, and the other methods add per-call fields.
 */
package com.pelvobex.android.sdk.util;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.model.SdkConfig;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 接口请求参数
 */
public class ParamBuilder {

	/**
	 * 每个请求都带的参数: 应用、渠道、包名、SDK版本、登录用户与签名
	 */
	public static ArrayList<BasicNameValuePair> buildCommonParams() {
		SdkConfig config = SdkConfig.getInstance();
		String time = String.valueOf(System.currentTimeMillis());
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("appid", String.valueOf(config.getAppId())));
		params.add(new BasicNameValuePair("channelid", config.getChannelId()));
		params.add(new BasicNameValuePair("package", config.getPackageName()));
		params.add(new BasicNameValuePair("sdkversion", PelvoBex.getInstance().getVersion()));
		// With no logged-in user, uid is sent as an empty string.
		params.add(new BasicNameValuePair("uid", config.getUserInfo() == null ? "" : config.getUserInfo().getUserId()));
		params.add(new BasicNameValuePair("time", time));
		// The signature is the lowercase MD5 of appId, time and appKey joined as text; the time
		// field carries the same string, so both come from the one reading above.
		params.add(new BasicNameValuePair("sign", Md5Util.md5(config.getAppId() + time + config.getAppKey()).toLowerCase()));
		return params;
	}

	/**
	 * 版本检查: 当前应用的版本号
	 */
	public static ArrayList<BasicNameValuePair> buildVersionParams() {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Reads the stored AppContext context, so setContext must have run first.
		params.add(new BasicNameValuePair("versioncode", String.valueOf(ConfigUtils.getVersionCode(AppContext.getContext()))));
		return params;
	}

	/**
	 * Values are passed through as given; a null becomes an empty string when HttpGetTask encodes
	 * it.
	 */
	public static ArrayList<BasicNameValuePair> buildPlayerInfoParams(String gameId, String serverId, String playerId, String playerName) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("gameid", gameId));
		params.add(new BasicNameValuePair("serverid", serverId));
		params.add(new BasicNameValuePair("playerid", playerId));
		params.add(new BasicNameValuePair("playername", playerName));
		return params;
	}

	public static ArrayList<BasicNameValuePair> buildParams(String type) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		return params;
	}
}
