/*
 * Receives an SDK result code together with a Bundle.
 */
package com.pelvobex.android.sdk.listener;

import android.os.Bundle;

/**
 * SDK处理结果回调
 */
public interface OnProcessListener {
	void finishProcess(int code, Bundle bundle);
}
