/*
 * Fans one process-finished event out to the listeners in PelvoBex.messageCallbacks, by index in
 * list order, handing each non-null listener the same flag and bundle.
 */
package com.pelvobex.android.sdk;

import android.os.Bundle;

import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.listener.OnProcessListener;

/**成功/失败等事件的监听器，分发给数组中所有监听器
 */
final class ProcessFinishDispatcher implements OnProcessListener{
	final PelvoBex pelvoBex;
	
	ProcessFinishDispatcher(PelvoBex pelvoBex) {
		this.pelvoBex = pelvoBex;
	}

	@Override
	public final void finishProcess(int flag, Bundle bundle) {
		if (CheckUtils.isNotEmpty(PelvoBex.messageCallbacks)) {
			for (int i = 0; i < PelvoBex.messageCallbacks.size(); i++) {
				OnProcessListener listener = PelvoBex.messageCallbacks.get(i);
				if (listener != null) {
					listener.finishProcess(flag, bundle);
				}
			}
		}
	}
}
