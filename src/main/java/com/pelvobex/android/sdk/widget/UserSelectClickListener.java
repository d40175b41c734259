/*
 * Bound to one list row; a click reports that row's fixed position to the list view's
 * actionListener as a selection.
 */
package com.pelvobex.android.sdk.widget;

import android.view.View;

final class UserSelectClickListener implements View.OnClickListener {
	private final int position;
	final PelvoBexUserListView listView;

	UserSelectClickListener(PelvoBexUserListView userListView, int pos) {
		listView = userListView;
		position = pos;
	}

	public final void onClick(View v) {
		listView.actionListener.onSelect(position);
	}
}
