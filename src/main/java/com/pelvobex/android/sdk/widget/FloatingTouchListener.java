/*
 * Handles touches on the floating button. It records the press point and moves the window with the
 * finger. On release it snaps the window to the corner of the quadrant, saves that corner in
 * FloatingMenuButton.position, and reports a click if the finger moved under 15 px on both axes.
 */
package com.pelvobex.android.sdk.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.pelvobex.android.sdk.util.CheckUtils;

final class FloatingTouchListener implements View.OnTouchListener {
	final FloatingMenuButton owner;
	private final ImageView view;

	FloatingTouchListener(FloatingMenuButton floatingMenuButton, ImageView imageview) {
		owner = floatingMenuButton;
		view = imageview;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		Rect localRect = new Rect();
		view.getWindowVisibleDisplayFrame(localRect);
		// The top of the visible frame is the status bar height; subtracting it aligns raw y with
		// window y under TOP gravity.
		int statusBarHeight = localRect.top;
		owner.rawX = event.getRawX();
		owner.rawY = event.getRawY() - statusBarHeight;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			owner.downRawX = owner.rawX;
			owner.downRawY = owner.rawY;
			owner.downX = event.getX();
			owner.downY = event.getY();
			view.setBackgroundResource(CheckUtils.getDrawableId(owner.context, owner.packageName, "pelvobex_menu_btn_menu_on"));
			break;
		case MotionEvent.ACTION_MOVE:
			// Puts the window's top-left corner, not its centre, under the finger.
			owner.moveTo(owner.rawX, owner.rawY);
			break;
		case MotionEvent.ACTION_UP:
			view.setBackgroundResource(CheckUtils.getDrawableId(owner.context, owner.packageName, "pelvobex_menu_btn_menu_nor"));
			// With maxX 1080 and maxY 1920, a release at (300, 1500) is in the left half and the
			// lower half, so the button snaps to (0, 1920) and position becomes 2.
			if (owner.rawX >= 0 && owner.rawX <= owner.maxX / 2) {
				if (owner.rawY >= 0 && owner.rawY <= owner.maxY / 2) { /*左上*/
					owner.moveTo(0, 0);
					FloatingMenuButton.position = 1;
				} else { /*左下*/
					owner.moveTo(0, owner.maxY);
					FloatingMenuButton.position = 2;
				}
			} else {
				if (owner.rawY >= 0 && owner.rawY <= owner.maxY / 2) { /*右上*/
					owner.moveTo(owner.maxX, 0);
					FloatingMenuButton.position = 3;
				} else { /*右下*/
					owner.moveTo(owner.maxX, owner.maxY);
					FloatingMenuButton.position = 4;
				}
			}
			
			// The distance is measured from press to release, so a short tap counts as a click
			// even though the button has just snapped to a corner.
			if (Math.abs(owner.rawX - owner.downRawX) < 15
					&& Math.abs(owner.rawY - owner.downRawY) < 15
					&& owner.menuListener != null) {
				owner.menuListener.onMenuClick();
			}

			//清除临时变量值
			owner.downY = owner.downX = 0;
			break;
		}
		// Returning true consumes every event, so this listener keeps receiving MOVE and UP after
		// DOWN.
		return true;
	}

}
