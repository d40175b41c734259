/*
 * Exercises the version check through the SDK server: each test sets the server's update fields,
 * launches WulinCT and checks the dialog shown, the result codes broadcast on ACTION and the
 * requests left with the DownloadManager. Type "1" gives the optional dialog with two buttons, and
 * type "2" the forced one, whose outcome depends on the storage state set first. The server is
 * shared by the whole class, so the @After method puts it back to no update.
 */
package com.mellano.WulinCT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelvobex.android.sdk.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The optional and the forced update from the version check. */
public class VersionUpdateTest extends WulinCTTestBase {
	/**
	 * versionResults counts only broadcasts with this action, and unregisterUpdateReceivers
	 * removes only receivers whose filter has it.
	 */
	private static final String ACTION = "com.mellano.WulinCT_APPAAME_ACTION_VERSIONUPDATE_POSTFIX";

	@After
	public void noUpdate() {
		server.updateType = "0";
	}

	private List<Integer> versionResults() {
		List<Integer> codes = new ArrayList<Integer>();
		// Broadcasts pile up over the application's life, so codes from an earlier launch in the
		// same test stay in the list unless cleared.
		for (Intent each : shadowOf(app).getBroadcastIntents()) {
			if (ACTION.equals(each.getAction())) {
				// -1 marks a matching broadcast that carries no code extra.
				codes.add(each.getIntExtra(AppContext.KEY_CODE, -1));
			}
		}
		return codes;
	}

	private AlertDialog launchWithUpdate(String type) {
		server.updateType = type;
		server.updateTitle = "新版本1.2";
		server.updateMessage = "新增帮派战";
		server.updateUrl = "http://download.example/wulin-1.2.apk";
		launch();
		// The latest dialog Robolectric recorded, read after launch has waited for the version
		// check.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Keeps WulinCT's listener from ending the JVM on 7: the test reads the broadcast instead. */
	private int unregisterUpdateReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper each : shadowOf(app).getRegisteredReceivers()) {
			if (each.intentFilter.hasAction(ACTION)) {
				// Unregistered through the context that registered it; the count lets the caller
				// check how many listeners there were.
				each.context.unregisterReceiver(each.broadcastReceiver);
				count++;
			}
		}
		return count;
	}

	private DownloadManager downloads() {
		// Taken from the current activity; its shadow records each enqueued request, so tests can
		// count them and read their URIs.
		return (DownloadManager) controller.get().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@Test
	public void optionalUpdateShowsTheServersTextAndItsButtonsAnswer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog dialog = launchWithUpdate("1");
		assertTrue(dialog.isShowing());
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		assertEquals("新增帮派战", shadowOf(dialog).getMessage().toString());
		// Showing the optional dialog already broadcasts 34, before any button is pressed.
		assertEquals(List.of(34), versionResults());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(50);
		assertFalse(dialog.isShowing());
		assertEquals(0, shadowOf(downloads()).getRequestCount());

		// A second launch in one test: resetSdk drops the SDK statics, clearing the broadcasts
		// keeps the first 34 from being counted twice, and the new URL shows which launch made the
		// download.
		resetSdk();
		shadowOf(app).clearBroadcastIntents();
		server.updateUrl = "http://download.example/wulin-1.3.apk";
		launch();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(50);
		assertFalse(dialog.isShowing());
		// 34 from the dialog appearing, then 9 from the positive click.
		assertEquals(List.of(34, 9), versionResults());
		assertEquals("http://download.example/wulin-1.3.apk", shadowOf(shadowOf(downloads()).getRequest(0)).getUri().toString());
	}

	@Test
	public void forcedUpdateDownloadsAndEndsTheGame() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog dialog = launchWithUpdate("2");
		assertEquals("新版本1.2", shadowOf(dialog).getTitle().toString());
		assertEquals("新增帮派战", shadowOf(dialog).getMessage().toString());
		// Unlike the optional dialog, the forced one broadcasts nothing until a button is pressed.
		assertTrue(versionResults().isEmpty());

		// Launch must have registered exactly one listener for ACTION, and it has to be gone
		// before the click.
		assertEquals(1, unregisterUpdateReceivers());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(50);
		assertEquals(List.of(7), versionResults());
		assertEquals(1, shadowOf(downloads()).getRequestCount());
		assertEquals("http://download.example/wulin-1.2.apk", shadowOf(shadowOf(downloads()).getRequest(0)).getUri().toString());
	}

	@Test
	public void forcedUpdateWithoutStorageHintsAndAnswers10() {
		// Storage removed, so the forced update cannot download: the click answers 10 and shows
		// the toast checked below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AlertDialog dialog = launchWithUpdate("2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(50);
		assertEquals(List.of(10), versionResults());
		assertEquals("没有SD卡，无法下载新版本", ShadowToast.getTextOfLatestToast());
	}
}
