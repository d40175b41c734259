/*
 * Drives the SDK's floating button, grid menu, menu screens and window ads inside a launched
 * WulinCT under Robolectric. Button tests create the menu service from the intent the activity
 * started, find the button among the window manager's views and feed it touch events. Menu tests
 * open the grid activity with showMenu, then read or click its children by their text. A
 * replacement message callback fills a list of codes, so tests can assert exactly what the SDK
 * reported to the game. The @After hook clears server.menu after each test.
 */
package com.mellano.WulinCT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.activity.PelvoBexAcountCenterActivity;
import com.pelvobex.android.sdk.activity.PelvoBexGridMenuActivity;
import com.pelvobex.android.sdk.activity.PelvoBexLoginActivity;
import com.pelvobex.android.sdk.activity.PelvoBexShowWebViewActivity;
import com.pelvobex.android.sdk.activity.PelvoBexWindowAdsActivity;
import com.pelvobex.android.sdk.listener.OnProcessListener;
import com.pelvobex.android.sdk.service.PelvoBexMenuService;
import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.widget.FloatingMenuButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating button, the menu and its screens, window ads. */
public class MenuTest extends WulinCTTestBase {
	/**
	 * Codes reach this list in arrival order. JUnit 4 builds a new instance for each test method,
	 * so each test starts with an empty list.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();

	@After
	public void noMenu() {
		// Undoes the JSON that menuShowsTheServersItemsElseItsOwn assigns, which would otherwise
		// replace the built-in items.
		server.menu = null;
	}

	/** Takes WulinCT's message callback out, which would end the JVM on 6: the test reads the messages. */
	private WulinCT launchHearingMessages() {
		WulinCT activity = launch();
		// The removal must pass the activity's own listener instance. Once it is gone, a code such
		// as 6 is only recorded and never acted on.
		PelvoBex.getInstance().removeMessageCallBack(activity.messageOnProcessListener);
		PelvoBex.getInstance().setMessageCallBack(new OnProcessListener() {
			public void finishProcess(int code, Bundle bundle) {
				messages.add(code);
			}
		});
		return activity;
	}

	private List<String> menuNames(Activity menu) {
		// Finds the grid by resource name through CheckUtils.getViewId. Every child is cast to
		// TextView, so a child of any other type throws ClassCastException.
		ViewGroup items = (ViewGroup) menu.findViewById(CheckUtils.getViewId(menu, "mMenuView_pelvobex_view_menugrid"));
		List<String> names = new ArrayList<String>();
		// Names are kept in child order, and the tests compare them with List.equals, so the order
		// is asserted as well.
		for (int i = 0; i < items.getChildCount(); i++) {
			names.add(((android.widget.TextView) items.getChildAt(i)).getText().toString());
		}
		return names;
	}

	private void clickItem(Activity menu, String name) {
		ViewGroup items = (ViewGroup) menu.findViewById(CheckUtils.getViewId(menu, "mMenuView_pelvobex_view_menugrid"));
		// The loop has no break, so every child whose text matches gets clicked. If none matches,
		// nothing is clicked and no error is raised.
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((android.widget.TextView) items.getChildAt(i)).getText().toString().equals(name)) {
				items.getChildAt(i).performClick();
			}
		}
		// Runs after the click so that work it posted, such as starting an activity or showing a
		// dialog, can happen before the caller checks.
		idleFor(50);
	}

	/** The floating buttons among the windows' views. */
	private static List<View> windowViews(WindowManager wm) {
		// Builds a new list on each call, so a test can compare snapshots taken before and after
		// an action.
		List<View> buttons = new ArrayList<View>();
		for (View each : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (each instanceof ImageView) {
				buttons.add(each);
			}
		}
		return buttons;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime and the meta state is 0. The event
		// goes straight to the view's dispatchTouchEvent, so its coordinates are view-local.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void floatingButtonFollowsTheLoginDragsToCornersAndOpensTheMenu() {
		WulinCT activity = launch();
		// Taken before register, so this is the start request the launch itself produced.
		Intent started = lastStartedService();
		register(activity, newAccount(), "pw");
		// The service is built from the same intent, so it receives the extras WulinCT put in. The
		// startCommand arguments are flags 0 and startId 1.
		PelvoBexMenuService service = Robolectric.buildService(PelvoBexMenuService.class, started).create().startCommand(0, 1).get();
		WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = windowViews(wm);
		assertEquals(1, views.size());
		View button = views.get(0);
		// Position 1 is the starting value; StartTest sees the same 1 as the SDK config's initial
		// position.
		assertEquals(1, FloatingMenuButton.getPosition());
		assertEquals(0, ((WindowManager.LayoutParams) button.getLayoutParams()).x);

		// A DOWN at (5,5) followed by a MOVE and an UP far away counts as a drag. It moves the
		// button, so x turns positive, and it sets position 4.
		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		touch(button, MotionEvent.ACTION_MOVE, 200, 300);
		touch(button, MotionEvent.ACTION_UP, 300, 400);
		assertEquals(4, FloatingMenuButton.getPosition());
		assertTrue(((WindowManager.LayoutParams) button.getLayoutParams()).x > 0);
		// A DOWN and UP at the same point counts as a tap. The tap sets position 2, starts
		// PelvoBexGridMenuActivity and takes the button off the window.
		touch(button, MotionEvent.ACTION_DOWN, 10, 400);
		touch(button, MotionEvent.ACTION_UP, 10, 400);
		assertEquals(2, FloatingMenuButton.getPosition());
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(PelvoBexGridMenuActivity.class.getName(), menu.getComponent().getClassName());
		idleFor(50);
		assertTrue(windowViews(wm).isEmpty());

		PelvoBex.getInstance().showLogoButton(activity);
		idleFor(50);
		assertEquals(1, windowViews(wm).size());
		// The orientation change puts a new button view in the window, which is why it is compared
		// by identity with the first button.
		PelvoBex.getInstance().notifyMenuScreenOrientationChange(activity);
		idleFor(50);
		assertNotSame(button, windowViews(wm).get(0));
		PelvoBex.getInstance().hiddenLogoButton(activity);
		idleFor(50);
		assertTrue(windowViews(wm).isEmpty());

		PelvoBex.getInstance().finish(activity);
		// finish persists the last position, 2 from the tap, under this key and stops the menu
		// service.
		assertEquals(2, app.getSharedPreferences("pelvobex_pfrfile_user_config", 0).getInt("PELVOBEX_KEY_LASTDUCHPOSITION", 0));
		assertEquals(PelvoBexMenuService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void menuShowsTheServersItemsElseItsOwn() throws Exception {
		WulinCT activity = launch();
		// No server menu is set yet, so the grid shows the SDK's three built-in items.
		PelvoBex.getInstance().showMenu(activity);
		Activity menu = openNext(activity, PelvoBexGridMenuActivity.class);
		assertEquals(List.of("帐号中心", "游戏官网", "注销"), menuNames(menu));

		// The JSON lists order 2 before order 1, yet the grid shows 礼包 (order 1) first. Items are
		// therefore sorted by their order field, not by their place in the array.
		server.menu = "[{\"id\":9,\"name\":\"客服\",\"type\":1,\"url\":\"http://help.example/\",\"order\":2},"
				+ "{\"id\":8,\"name\":\"礼包\",\"type\":1,\"url\":\"http://gift.example/\",\"order\":1}]";
		resetSdk();
		activity = launch();
		// After resetSdk and a fresh launch, this waits until SdkConfig no longer reports a menu
		// update, so showMenu reads the server's items.
		waitFor(() -> !com.pelvobex.android.sdk.model.SdkConfig.getInstance().isMenuUpdating());
		PelvoBex.getInstance().showMenu(activity);
		assertEquals(List.of("礼包", "客服"), menuNames(openNext(activity, PelvoBexGridMenuActivity.class)));
	}

	@Test
	public void menuItemsOpenTheirScreensAndLogoutTellsTheGame() {
		WulinCT activity = launchHearingMessages();
		String account = newAccount();
		register(activity, account, "pw");
		PelvoBex.getInstance().showMenu(activity);
		Activity menu = openNext(activity, PelvoBexGridMenuActivity.class);

		clickItem(menu, "游戏官网");
		Activity page = openNext(menu, PelvoBexShowWebViewActivity.class);
		// The web screen takes its title from the item's name and loads the site URL shown.
		assertEquals("游戏官网", view(page, "mTextView_pelvobex_view_titlebar").getText().toString());
		assertEquals("http://api-sdk.example/home.php",
				shadowOf((WebView) page.findViewById(CheckUtils.getViewId(page, "pelvobex_web_container"))).getLastLoadedUrl());

		clickItem(menu, "帐号中心");
		Activity center = openNext(menu, PelvoBexAcountCenterActivity.class);
		// The account center shows the registered account name as the nickname.
		assertEquals(account, view(center, "mNicknameView_pelvobex_act_accountcenter_menu").getText().toString());
		view(center, "mSwitchMenuView_pelvobex_act_accountcenter_menu").performClick();
		Activity login = openNext(center, PelvoBexLoginActivity.class);
		submit(login, "pelvobex_act_login_menu", account, "pw", "mLoginView");
		// Logging in again from the switch screen delivers code 36 to the callback.
		waitFor(() -> messages.contains(36));
		PelvoBex.getInstance().hideSwitchAccount();
		// The center is reopened with the old intent, so the new screen gets the same extras. GONE
		// shows that hideSwitchAccount applies to a screen created after the call.
		center = openNext(menu, PelvoBexAcountCenterActivity.class, center.getIntent());
		assertEquals(View.GONE, view(center, "mSwitchMenuView_pelvobex_act_accountcenter_menu").getVisibility());

		clickItem(menu, "注销");
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定注销当前帐号吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		// Exact equality shows that register added no code and that logout added 6 after the
		// login's 36.
		assertEquals(List.of(36, 6), messages);
		assertFalse(PelvoBex.getInstance().isLogined());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void loggedOutMenuAsksForLogin() {
		WulinCT activity = launchHearingMessages();
		PelvoBex.getInstance().showMenu(activity);
		Activity menu = openNext(activity, PelvoBexGridMenuActivity.class);
		clickItem(menu, "帐号中心");
		// With nobody logged in, the account-center item opens the login screen instead.
		openNext(menu, PelvoBexLoginActivity.class);
		clickItem(menu, "注销");
		// android.R.id.button1 is the dialog's positive button, so this confirms the logout.
		ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		idleFor(100);
		// Logging out while logged out yields only code 38, plus a toast asking the user to log in
		// first.
		assertEquals(List.of(38), messages);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void windowAdsShowTheAdForItsIdAndNeedNetwork() {
		WulinCT activity = launch();
		// Each ad id maps to text that the ad image must carry as its content description.
		server.ads.put("a1", "限时礼包");
		server.ads.put("a2", "新服开启");
		for (String id : new String[] { "a1", "a2" }) {
			PelvoBex.getInstance().showWindowAds(id, activity);
			Activity ad = openNext(activity, PelvoBexWindowAdsActivity.class);
			View image = ad.findViewById(CheckUtils.getViewId(ad, "pelvobex_image__window_ads"));
			// The image stays non-visible until the ad has loaded, so the check waits for it to
			// become VISIBLE.
			waitFor(() -> image.getVisibility() == View.VISIBLE);
			assertEquals(server.ads.get(id), image.getContentDescription().toString());
			view(ad, "pelvobex_btn_close_window_ads").performClick();
			assertTrue(ad.isFinishing());
		}
		// Clearing the active network makes the SDK see no connectivity. The next call then toasts
		// the error and opens no ad screen.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PelvoBex.getInstance().showWindowAds("a1", activity);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
