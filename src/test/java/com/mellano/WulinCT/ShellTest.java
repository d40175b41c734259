/*
 * Covers calls the game makes through GetMessage, plus the back key of a launched WulinCT. Each
 * test checks the dialog, the started activity or the value returned.
 */
package com.mellano.WulinCT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The calls the game makes through GetMessage. */
public class ShellTest extends WulinCTTestBase {

	@Test
	public void backKeyAsksBeforeExitAndCancelCloses() {
		WulinCT activity = launch();
		// onKeyDown returns false for back and shows the exit confirmation instead of closing.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idleFor(50);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否退出游戏？", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Cancel only dismisses the dialog; the activity stays.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(50);
		assertFalse(dialog.isShowing());

		// finishgame raises the same exit confirmation.
		GetMessage.finishgame();
		idleFor(50);
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void openUrlShowsThePageWithItsParameters() {
		WulinCT activity = launch();
		GetMessage.openUrl("http://game.example/notice", "role=张三&server=2");
		idleFor(50);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebLayer.class.getName(), intent.getComponent().getClassName());
		// Robolectric records the start without running it, so WebLayer is built from the recorded
		// intent to see what it loads.
		WebLayer page = Robolectric.buildActivity(WebLayer.class, intent).setup().get();
		WebView webView = page.findViewById(R.id.WebView);
		assertEquals("http://game.example/notice?role=张三&server=2", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void openTopUpShowsTheTopUpPage() {
		WulinCT activity = launch();
		// The top-up URL reaches WebLayer unchanged in the webUrl extra.
		GetMessage.openTopUp("http://game.example/pay?uid=7");
		idleFor(50);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebLayer.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://game.example/pay?uid=7", intent.getStringExtra("webUrl"));
	}

	@Test
	public void deviceIdsComeFromTheDevice() {
		launch();
		// Android reads ANDROID_ID from Settings.System through its move to Secure; Robolectric keeps System apart.
		Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3d4");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The MAC address is set on the shadow of the Wi-Fi connection info, which is what
		// getAndroidMacAddress returns here.
		shadowOf(wifi.getConnectionInfo()).setMacAddress("02:11:22:33:44:55");
		assertEquals("a1b2c3d4", GetMessage.getAndroidId());
		assertEquals("02:11:22:33:44:55", GetMessage.getAndroidMacAddress());
	}
}
