/*
 * Reads the channel id and version code from the package manager, reports a launch to the server,
 * and queues an apk download with the system DownloadManager.
 */
package com.pelvobex.android.sdk.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.pelvobex.android.sdk.config.ApiConfig;
import com.pelvobex.android.sdk.net.HttpGetTask;
import com.pelvobex.android.sdk.net.ResponseCallback;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 渠道、版本、启动记录上传与新版本下载
 */
public class ConfigUtils {

	/**
	 * 渠道号: AndroidManifest.xml 中 meta-data PELVOBEX_CHANNEL_ID, 没有时为"0"
	 */
	public static String getChannelId(Context ctx, String packageName) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			// The value is read with get and passed through String.valueOf, so a numeric meta-data
			// value such as 12 becomes the string 12.
			if (info.metaData != null && info.metaData.get("PELVOBEX_CHANNEL_ID") != null) {
				return String.valueOf(info.metaData.get("PELVOBEX_CHANNEL_ID"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 没有配置渠道
		}
		return "0";
	}

	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to 0 when the package lookup fails.
			return 0;
		}
	}

	/**
	 * 上传启动记录; 空字符串表示本次启动
	 */
	public static void uploadLaunchInfo(String launchInfo) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("launchinfo", launchInfo));
		// The request runs on its own thread as soon as it is built; a failure is ignored and a
		// reply is only logged.
		new HttpGetTask(ApiConfig.LAUNCH_URL, params, ParamBuilder.buildCommonParams(), new ResponseCallback() {
			public void onFailure() {
			}

			public void onResponse(JSONObject json) {
				Logger.debug("ConfigUtils", "启动记录上传结果: " + json);
			}
		});
	}

	/**
	 * 用系统下载器把新版本下载到SD卡
	 */
	public static long downloadApk(String url, Context ctx) {
		DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// The file is named after the url's last path segment, so a url ending in /files/game.apk
		// is saved as game.apk in the public Downloads directory.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
		return dm.enqueue(request);
	}
}
