package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvobex.android.sdk.model.VersionInfo;

/**
 * 强制更新: 确定后下载新版本, 结果 7 让游戏退出
 */
final class ForceUpdateListener implements DialogInterface.OnClickListener {
	final PelvoBex pelvoBex;
	private final VersionInfo versionInfo;
	private final Context context;

	ForceUpdateListener(PelvoBex af, VersionInfo info, Context ctx) {
		this.pelvoBex = af;
		this.versionInfo = info;
		this.context = ctx;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PelvoBex.downloadNewVersion(versionInfo, context, 7);
	}
}
