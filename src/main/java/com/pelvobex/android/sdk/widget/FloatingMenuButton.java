/*
 * A draggable floating menu button: an ImageView in a TYPE_PHONE window that snaps to one of four
 * screen corners. getView measures the screen and builds the view on its first call, and
 * getLayoutParams places it at the corner held in the static position. rebuild repeats all three
 * steps. FloatingTouchListener writes the touch fields and position, and calls moveTo while the
 * user drags.
 */
package com.pelvobex.android.sdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import com.pelvobex.android.sdk.util.CheckUtils;

public class FloatingMenuButton extends BaseFloatView {
	private static final String TAG = FloatingMenuButton.class.getSimpleName();

	/**
	 * Static, so every instance shares the last corner and it is kept across rebuild; any value
	 * other than 1 to 3 falls into the bottom-right branch.
	 */
	static int position = 4; // 1:左上    2:左下      3:右上     4:右下
	/**
	 * Written by FloatingTouchListener: raw values are screen coordinates minus the status bar
	 * height, and down values are captured at ACTION_DOWN.
	 */
	float downRawX, downRawY;
	float rawX, rawY;
	float downX, downY;
	/**
	 * The x/y used for the right and bottom corners; they stay zero until measureScreen runs.
	 */
	int maxX = 0, maxY = 0;

	WindowManager windowManager;
	Context context;
	OnMenuClickListener menuListener;
	String packageName = "";

	public FloatingMenuButton(Context context, String packageName, WindowManager wm, OnMenuClickListener l) {
		this.context = context;
		this.packageName = packageName;
		this.windowManager = wm;
		this.menuListener = l;
	}

	public static void setPosition(int mPosition) {
		position = mPosition;
	}
	
	public static int getPosition() {
		return position;
	}
	
	/**
	 * Sets the window's top-left offset; view must already be added to windowManager with
	 * layoutParams.
	 */
	final void moveTo(float x, float y) {
		layoutParams.x = (int) x;
		layoutParams.y = (int) y;
		windowManager.updateViewLayout(view, layoutParams);
	}

	private void createButton(){
		ImageView iv = new ImageView(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iv.setBackgroundResource(CheckUtils.getDrawableId(context, packageName, "pelvobex_menu_btn_menu_nor"));
		iv.setLayoutParams(lp);
		// The listener holds this button and the ImageView, handling drag, snap and click.
		iv.setOnTouchListener(new FloatingTouchListener(this, iv));

		view = iv;
	}

	private void updateLayoutParams() {
		// Fresh params on every call, so any drag position from moveTo is replaced by the stored
		// corner.
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_FOCUSABLE keeps key input going to the window behind the button.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// LEFT|TOP gravity makes x and y offsets from the top-left corner, which the maxX/maxY
		// corner positions depend on.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		
		if (1 == position) {/*左上*/
			layoutParams.x = 0;
			layoutParams.y = 0;
		} else if (2 == position){ /*左下*/
			layoutParams.x = 0;
			layoutParams.y = maxY;
		} else if (3 == position){/*右上*/
			layoutParams.x = maxX;
			layoutParams.y = 0;
		} else { /*右下*/
			layoutParams.x = maxX;
			layoutParams.y = maxY;
		}

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}
	
	private void measureScreen()
	{
		int phoneOrientation = context.getResources().getConfiguration().orientation;
		Display display = windowManager.getDefaultDisplay();
		int maxWidth = display.getWidth();
		int maxHeight = display.getHeight();

		// maxX and maxY follow the orientation, whatever order the display reports: a 1080x1920
		// display gives maxX 1080 and maxY 1920 in portrait, and 1920 and 1080 in landscape.
		if (Configuration.ORIENTATION_PORTRAIT == phoneOrientation) { /*垂直*/
			maxX = maxWidth < maxHeight ? maxWidth : maxHeight;
			maxY = maxWidth >= maxHeight ? maxWidth : maxHeight;
		} else { /*水平*/
			maxX = maxWidth < maxHeight ? maxHeight : maxWidth;
			maxY = maxWidth >= maxHeight ? maxHeight : maxWidth;
		}
	}

	/**
	 * Only the first call measures and creates the view; later calls return the same one.
	 */
	@Override
	public final View getView() {
		if (view == null) {
			measureScreen();
			createButton();
		}
		return view;
	}

	@Override
	public final WindowManager.LayoutParams getLayoutParams() {
		updateLayoutParams();
		return layoutParams;
	}

	/**
	 * Always creates a new ImageView and listener and recomputes the bounds and params; only the
	 * field is replaced.
	 */
	@Override
	public final void rebuild() {
		measureScreen();
		createButton();
		updateLayoutParams();
	}
}
