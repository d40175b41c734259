/*
 * One-shot variant: on the first intent with the matching action it unregisters itself from the
 * stored context, then delivers the result as its parent does.
 */
package com.pelvobex.android.sdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.pelvobex.android.sdk.listener.OnProcessListener;

/**
 * 只接收一次结果，收到后自动反注册
 */
public class PelvoBexProcessReceiverForAutoUnRegister extends PelvoBexProcessReceiver {
	private final Context ctx;

	public PelvoBexProcessReceiverForAutoUnRegister(String action, OnProcessListener listener, Context ctx) {
		super(action, listener);
		this.ctx = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (action.equals(intent.getAction())) {
			// ctx must be the context the receiver was registered with, or unregisterReceiver
			// throws.
			ctx.unregisterReceiver(this);
			super.onReceive(context, intent);
		}
	}
}
