/*
 * Base for a view added directly to the window manager; subclasses supply the view and the layout
 * params that addView takes.
 */
package com.pelvobex.android.sdk.widget;

import android.view.View;
import android.view.WindowManager;

/**
 * 以独立窗口显示的悬浮视图
 */
public abstract class BaseFloatView {
	View view;
	WindowManager.LayoutParams layoutParams;

	public abstract View getView();

	public abstract WindowManager.LayoutParams getLayoutParams();

	/**
	 * 屏幕方向变化后重新测量并创建视图
	 */
	public abstract void rebuild();
}
