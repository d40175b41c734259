/*
 * A Handler tied to the main looper, so messages sent to it from any thread reach the given
 * Callback on the main thread.
 */
package com.pelvobex.android.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程处理版本更新与进度提示的动作
 */
public class UpdateChecker extends Handler {
	public UpdateChecker(Context ctx, Handler.Callback callback) {
		super(Looper.getMainLooper(), callback);
	}
}
