/*
 * Sorts menu items by their order value, smallest first.
 */
package com.pelvobex.android.sdk;

import com.pelvobex.android.sdk.model.MenuItem;

import java.util.Comparator;

/**
 * 菜单项按order排序
 */
final class MenuItemComparator implements Comparator<MenuItem> {
	final PelvoBex pelvoBex;

	MenuItemComparator(PelvoBex pelvoBex) {
		this.pelvoBex = pelvoBex;
	}

	@Override
	public final int compare(MenuItem a, MenuItem b) {
		// This is a plain difference. For example, orders 1 and 3 give -2, so a sorts before b,
		// and equal orders give 0.
		return a.order - b.order;
	}
}
