/*
 * Handles a dialog button press by dismissing the dialog first, then passing the stored menu item
 * and context to PelvoBex.handleMenuAction with action type 8.
 */
package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvobex.android.sdk.model.MenuItem;

/**对话框按钮点击：关闭对话框并以类型 8 处理
 */
final class ActionDialogClickListener implements DialogInterface.OnClickListener{
	
	final PelvoBex pelvoBex;
	
	private final MenuItem menuItem;
	private final Context context;
	
	ActionDialogClickListener(PelvoBex pelvoBex, MenuItem item, Context ctx) {
		this.pelvoBex = pelvoBex;
		this.menuItem = item;
		this.context = ctx;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PelvoBex.handleMenuAction(menuItem, context, 8);
	}
}
