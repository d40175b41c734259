/*
 * Called by FloatingTouchListener when the floating button is tapped rather than dragged.
 */
package com.pelvobex.android.sdk.widget;

public interface OnMenuClickListener {
	/**
	 * 菜单被点击的回掉接口
	 */
	void onMenuClick();
}
