/*
 * Android service that owns the floating menu button and attaches it to or detaches it from the
 * window manager. The first onStartCommand builds four broadcast actions from a package name,
 * registers one receiver for them and creates the button; later calls only set the running flag
 * and may show the button. The added flag guards every addView and removeView, so repeated show or
 * hide broadcasts do nothing.
 */
package com.pelvobex.android.sdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.WindowManager;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.util.PrefsUtils;
import com.pelvobex.android.sdk.widget.FloatingMenuButton;
import com.pelvobex.android.sdk.widget.OnMenuClickListener;

/**
 * 悬浮菜单按钮的服务: 按广播显示、暂停、再次显示和按屏幕方向重建按钮, 点击打开菜单
 */
public class PelvoBexMenuService extends Service implements OnMenuClickListener {
	/**
	 * Static so other classes can read it without a service instance; it is set true on start and
	 * on the show broadcast, and false in onDestroy.
	 */
	private static boolean running = false;

	private FloatingMenuButton button;
	private WindowManager windowManager;
	/**
	 * True while the button view is attached to the window manager.
	 */
	private boolean added;
	private String startAction, pauseAction, showAction, orientationAction;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (startAction.equals(action)) {
				showButton();
			} else if (pauseAction.equals(action)) {
				hideButton();
			} else if (showAction.equals(action)) {
				running = true;
				SdkConfig.getInstance().setMenuExpanded(false);
				showButton();
			} else if (orientationAction.equals(action) && added) {
				hideButton();
				button.rebuild();
				showButton();
			}
		}
	};

	public static boolean isRunning() {
		return running;
	}

	public static void setRunning(boolean isRunning) {
		running = isRunning;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A non-null button marks that setup has already run, so a repeated start does not
		// register the receiver a second time.
		if (button == null) {
			// A null intent, as on a sticky restart, falls back to this service's own package
			// name.
			String pkg = intent == null ? getPackageName() : intent.getStringExtra("APPAAME_PACKAGENAME");
			startAction = pkg + ".PELVOBEX_ACTION_START_MENU_POSTFIX";
			pauseAction = pkg + ".PELVOBEX_ACTION_MENU_PAUSE_START_POSTFIX";
			showAction = pkg + ".PELVOBEX_ACTION_MENU_SHOW_START_POSTFIX";
			orientationAction = pkg + ".PELVOBEX_ACTION_SCREENORIENTATION_CHANGE";
			IntentFilter filter = new IntentFilter();
			filter.addAction(startAction);
			filter.addAction(pauseAction);
			filter.addAction(showAction);
			filter.addAction(orientationAction);
			registerReceiver(receiver, filter);
			// 上次退出时保存的位置优先, 没有时用游戏设置的初始位置
			int saved = PrefsUtils.getPrefs("pelvobex_pfrfile_user_config").getInt("PELVOBEX_KEY_LASTDUCHPOSITION", 0);
			int initial = SdkConfig.getInstance().getInitDuckPosition();
			// For example, saved 0 and initial 3 sets position 3, a saved 5 wins over any initial
			// value, and both being 0 skips setPosition.
			if (saved > 0 || initial > 0) {
				FloatingMenuButton.setPosition(saved > 0 ? saved : initial);
			}
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			button = new FloatingMenuButton(this, pkg, windowManager, this);
		}
		running = true;
		if (SdkConfig.getInstance().isLogoButtonShown()) {
			showButton();
		}
		return START_STICKY;
	}

	private void showButton() {
		if (!added && SdkConfig.getInstance().isLogoButtonShown()) {
			windowManager.addView(button.getView(), button.getLayoutParams());
			added = true;
		}
	}

	private void hideButton() {
		if (added) {
			windowManager.removeView(button.getView());
			added = false;
		}
	}

	/**
	 * 点击悬浮按钮: 隐藏按钮并打开菜单
	 */
	public void onMenuClick() {
		// Marks the menu as expanded before opening the grid menu screen; the show broadcast sets
		// it back to false.
		SdkConfig.getInstance().setMenuExpanded(true);
		PelvoBexNavigator.startGridMenuActivity(this, "flag_menu");
	}

	@Override
	public void onDestroy() {
		hideButton();
		unregisterReceiver(receiver);
		running = false;
		super.onDestroy();
	}
}
