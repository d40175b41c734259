/*
 * Runs update and progress-dialog work from Handler messages. The one open progress dialog is kept
 * as state between the show message and the dismiss message.
 */
package com.pelvobex.android.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelvobex.android.sdk.model.VersionInfo;
import com.pelvobex.android.sdk.util.AppContext;

/**
 * 主线程上的动作: 107 版本更新提示, 114 显示自动登录进度, 115 关闭进度
 */
final class UpdateCheckCallback implements Handler.Callback {
	final PelvoBex pelvoBex;
	/**
	 * Holds the dialog opened by 114 until 115 dismisses and clears it. A second 114 replaces the
	 * reference.
	 */
	private ProgressDialog progress;

	UpdateCheckCallback(PelvoBex pelvoBex) {
		this.pelvoBex = pelvoBex;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 107:
			pelvoBex.handleVersionUpdate((VersionInfo) msg.obj, pelvoBex.updateContext);
			return true;
		case 114:
			progress = ProgressDialog.show((Context) msg.obj, null,
					AppContext.getString(AppContext.getStringId("pelvobex_hint_progress_autologin")));
			return true;
		case 115:
			// A 115 that arrives with no dialog showing does nothing.
			if (progress != null) {
				progress.dismiss();
				progress = null;
			}
			return true;
		}
		// Returning false leaves any other message code to the Handler's own handleMessage.
		return false;
	}
}
