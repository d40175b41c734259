package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvobex.android.sdk.model.MenuItem;

/**对话框按钮点击：关闭对话框并以类型 8 处理
 */
final class ActionDialogClickListener implements DialogInterface.OnClickListener{
	
	final PelvoBex pelvoBex;
	
	private final MenuItem updateInfo;
	private final Context context;
	
	ActionDialogClickListener(PelvoBex af, MenuItem ui, Context ctx) {
		this.pelvoBex = af;
		this.updateInfo = ui;
		this.context = ctx;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		// The dialog is dismissed before type 8 is handled, unlike MenuDialogClickListener, which
		// handles type 7 and leaves the dialog open.
		arg0.dismiss();
		PelvoBex.handleMenuAction(updateInfo, context, 8);
	}
}
