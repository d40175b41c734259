/*
 * Debug logging that writes to Log.d only while SdkConfig reports that logging is on.
 */
package com.pelvobex.android.sdk.util;

import android.util.Log;

import com.pelvobex.android.sdk.model.SdkConfig;

/**
 * SDK日志, setShowLog(false)时关闭
 */
public class Logger {
	public static void debug(String tag, String msg) {
		if (SdkConfig.getInstance().isShowLog()) {
			Log.d(tag, msg);
		}
	}
}
