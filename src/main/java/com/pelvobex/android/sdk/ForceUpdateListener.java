/*
 * Uses the confirm-button handling of UpdateConfirmListener, but reports result code 7 instead of
 * the optional-update code 9.
 */
package com.pelvobex.android.sdk;

import android.content.Context;

import com.pelvobex.android.sdk.model.VersionInfo;

/**
 * 强制更新: 确定后下载新版本, 结果 7 让游戏退出
 */
final class ForceUpdateListener extends UpdateConfirmListener {
	ForceUpdateListener(PelvoBex pelvoBex, VersionInfo info, Context ctx) {
		super(pelvoBex, info, ctx, 7);
	}
}
