/*
 * After the user confirms, dismisses the dialog and sends message code 9 on an action built from
 * SdkConfig's package name plus a fixed suffix, using the context captured at construction.
 */
package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.util.AppContext;

/**版本更新：点击确定后发送版本更新消息
 */
final class VersionUpdateClickListener implements DialogInterface.OnClickListener{
	
	final PelvoBex pelvoBex;
	
	private final Context context;
	
	VersionUpdateClickListener(PelvoBex pelvoBex, Context ctx) {
		this.pelvoBex = pelvoBex;
		this.context = ctx;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AppContext.sendMessage(SdkConfig.getInstance().getPackageName().concat("_APPAAME_ACTION_VERSIONUPDATE_POSTFIX"), 9, context);
	}
}
