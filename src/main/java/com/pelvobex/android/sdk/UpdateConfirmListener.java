/*
 * Handles the confirm button that optional and forced updates share: it closes the dialog and
 * starts the download with the stored version info, context and result code.
 */
package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvobex.android.sdk.model.VersionInfo;

/**
 * 可选更新: 确定后下载新版本, 结果 9
 */
class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final PelvoBex pelvoBex;
	private final VersionInfo versionInfo;
	private final Context context;
	/**
	 * The three-argument constructor sets this to 9. ForceUpdateListener passes 7.
	 */
	private final int resultCode;

	UpdateConfirmListener(PelvoBex pelvoBex, VersionInfo info, Context ctx) {
		this(pelvoBex, info, ctx, 9);
	}

	UpdateConfirmListener(PelvoBex pelvoBex, VersionInfo info, Context ctx, int resultCode) {
		this.pelvoBex = pelvoBex;
		this.versionInfo = info;
		this.context = ctx;
		this.resultCode = resultCode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PelvoBex.downloadNewVersion(versionInfo, context, resultCode);
	}
}
