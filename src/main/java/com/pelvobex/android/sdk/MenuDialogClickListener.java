/*
 * Handles a dialog button press by passing the stored menu item and context to
 * PelvoBex.handleMenuAction with action type 7, leaving the dialog open, unlike the type-8
 * listener, which dismisses it.
 */
package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvobex.android.sdk.model.MenuItem;

/**对话框按钮点击：以类型 7 处理，不关闭对话框
 */
final class MenuDialogClickListener implements DialogInterface.OnClickListener{
	final PelvoBex pelvoBex;
	
	private final MenuItem menuItem;
	private final Context context;
	
	MenuDialogClickListener(PelvoBex pelvoBex, MenuItem item, Context ctx) {
		this.pelvoBex = pelvoBex;
		this.menuItem = item;
		this.context = ctx;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PelvoBex.handleMenuAction(menuItem, context, 7);
	}
}
