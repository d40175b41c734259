/*
 * Wraps what and obj in a message taken from the handler's pool and sends it to that handler.
 */
package com.pelvobex.android.sdk.util;

import android.os.Handler;

/**
 * 把动作交给主线程的Handler处理
 */
public class ActionDispatcher {
	public static void dispatch(Handler handler, int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}
}
