/*
 * Shows a text banner in its own toast-type window at the top center of the screen and plays an
 * exit animation after a delay. show inflates the layout, adds the window, starts the show
 * animation and posts dismiss three seconds later on the main looper. dismiss starts the hide
 * animation and passes its end to AnimationEndListener. While the static isShowing flag is true,
 * show does nothing, so only one banner is up at a time.
 */
package com.pelvobex.android.sdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelvobex.android.sdk.util.CheckUtils;

/**
 * 登录成功后在屏幕顶部弹出的用户提示, 几秒后以动画退出
 */
public class FloatWindow {
	private static final long SHOW_MILLIS = 3000;

	/**
	 * Package-private, so other classes in this package can read and change it.
	 */
	static boolean isShowing = false;

	final Handler handler = new Handler(Looper.getMainLooper());
	final WindowManager windowManager;
	final View floatView;
	private final TextView textView;
	private final Context context;

	private FloatWindow(Context ctx, String text) {
		context = ctx;
		windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		floatView = LayoutInflater.from(ctx).inflate(CheckUtils.getLayoutId(ctx, "pelvobex_view_toast"), null);
		textView = (TextView) floatView.findViewById(CheckUtils.getViewId(ctx, "pelvobex_view_toast_textview"));
		textView.setText(text);
	}

	public static boolean isShowing() {
		return isShowing;
	}

	public static void show(Context ctx, String text) {
		if (isShowing) {
			return;
		}
		// The application context is used, so the banner's views do not reference the caller's
		// activity.
		final FloatWindow window = new FloatWindow(ctx.getApplicationContext(), text);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.type = WindowManager.LayoutParams.TYPE_TOAST;
		lp.format = PixelFormat.RGBA_8888;
		// Not focusable and not touchable, so taps and key presses go to whatever is underneath.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.windowManager.addView(window.floatView, lp);
		// Set only after addView returns, so a failed add leaves the flag false.
		isShowing = true;
		window.textView.startAnimation(window.loadAnimation("pelvobex_toastshow"));
		window.handler.postDelayed(new Runnable() {
			public void run() {
				window.dismiss();
			}
		}, SHOW_MILLIS);
	}

	/**
	 * 播放退出动画, 结束后移除
	 */
	final void dismiss() {
		Animation hide = loadAnimation("pelvobex_toasthide");
		hide.setAnimationListener(new AnimationEndListener(this));
		textView.startAnimation(hide);
	}

	private Animation loadAnimation(String name) {
		return AnimationUtils.loadAnimation(context, context.getResources().getIdentifier(name, "anim", context.getPackageName()));
	}
}
