/*
 * Broadcast receiver that passes a result broadcast to an OnProcessListener, handing it the code
 * stored under AppContext.KEY_CODE together with all the extras.
 */
package com.pelvobex.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvobex.android.sdk.listener.OnProcessListener;
import com.pelvobex.android.sdk.util.AppContext;

/**
 * 接收处理结果广播并交给回调
 */
public class PelvoBexProcessReceiver extends BroadcastReceiver {
	final String action;
	final OnProcessListener listener;

	public PelvoBexProcessReceiver(String action, OnProcessListener listener) {
		this.action = action;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored, and so is every intent when there is no
		// listener.
		if (action.equals(intent.getAction()) && listener != null) {
			// An intent without extras gets an empty Bundle, so getInt yields 0 as the code.
			Bundle bundle = intent.getExtras() == null ? new Bundle() : intent.getExtras();
			listener.finishProcess(bundle.getInt(AppContext.KEY_CODE), bundle);
		}
	}
}
