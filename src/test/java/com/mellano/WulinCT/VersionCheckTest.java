/*
 * Checks the result codes the version check broadcasts under a package-prefixed action. A normal
 * launch yields 34; no network and a failed request each yield 3 plus a distinct toast. Offline is
 * simulated by clearing the shadow ConnectivityManager's active network. A failed request comes
 * from pointing https.proxyPort at a port that was just closed. Launches made offline are counted
 * in preferences and uploaded once a later launch finds the network.
 */
package com.mellano.WulinCT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvobex.android.sdk.util.AppContext;
import com.pelvobex.android.sdk.util.CheckUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The version check (no update and the error paths) and the launch record. */
public class VersionCheckTest extends WulinCTTestBase {

	private List<Integer> versionResults() {
		List<Integer> codes = new ArrayList<Integer>();
		for (Intent each : shadowOf(app).getBroadcastIntents()) {
			if ("com.mellano.WulinCT_APPAAME_ACTION_VERSIONUPDATE_POSTFIX".equals(each.getAction())) {
				// An intent without the code extra is recorded as -1.
				codes.add(each.getIntExtra(AppContext.KEY_CODE, -1));
			}
		}
		return codes;
	}

	private NetworkInfo goOffline() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The previous network info is returned so that a test can put the connection back later.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		return online;
	}

	@Test
	public void noUpdateAnswers34() {
		launch();
		assertEquals(List.of(34), versionResults());
	}

	@Test
	public void withoutNetworkTheErrorIsToasted() {
		goOffline();
		launch();
		assertEquals(List.of(3), versionResults());
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedRequestIsToasted() throws Exception {
		String proxyPort = System.getProperty("https.proxyPort");
		// Binding port 0 takes a free port, and closing it leaves a port that refuses connections.
		// The old value is put back in the finally block.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			launch();
		} finally {
			System.setProperty("https.proxyPort", proxyPort);
		}
		assertEquals(List.of(3), versionResults());
		assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launchesOfflineAreCountedThenUploaded() {
		String today = CheckUtils.formatNow("yyyy-MM-dd");
		NetworkInfo online = goOffline();
		launch();
		launch();
		// Two offline launches on the same day are stored as the date followed by ",2".
		assertEquals(today + ",2", app.getSharedPreferences("pelvobex_pfrfile_project_config", 0).getString("PELVOBEX_KEY_LANUCH_INFO", null));

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
		int uploads = server.requestsTo("/launch.php").size();
		launch();
		// Back online, one launch sends two /launch.php requests: the stored count and one with
		// empty launch info. Their order is not asserted, hence the contains checks.
		waitFor(() -> server.requestsTo("/launch.php").size() == uploads + 2);
		List<String> uploaded = new ArrayList<String>();
		for (java.util.Map<String, String> each : server.requestsTo("/launch.php").subList(uploads, uploads + 2)) {
			uploaded.add(each.get("launchinfo"));
		}
		assertTrue(uploaded.contains(today + ",2") && uploaded.contains(""));
		// After the upload, the stored launch info is cleared to an empty string.
		assertEquals("", app.getSharedPreferences("pelvobex_pfrfile_project_config", 0).getString("PELVOBEX_KEY_LANUCH_INFO", null));
	}
}
