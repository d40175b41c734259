/*
 * Handles the cancel button of the update dialog: it dismisses the dialog and starts no download
 * and sends no result code.
 */
package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 可选更新: 取消后关闭对话框, 不更新
 */
final class UpdateCancelListener implements DialogInterface.OnClickListener {
	final PelvoBex pelvoBex;
	private final Context context;

	UpdateCancelListener(PelvoBex pelvoBex, Context ctx) {
		this.pelvoBex = pelvoBex;
		this.context = ctx;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
