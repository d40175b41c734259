/*
 * Launches WulinCT once and checks what startup leaves behind: a held wake lock, the SDK config
 * values, the menu service start intent with the package name, one more launch request, a version
 * request, and the activity's listener among the SDK's message callbacks. The activity is then
 * destroyed to confirm that both the wake lock and the Wi-Fi lock are released.
 */
package com.mellano.WulinCT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.service.PelvoBexMenuService;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** WulinCT starts, takes its locks and initialises the SDK. */
public class StartTest extends WulinCTTestBase {

	@Test
	public void startInitialisesSdkAndAsksServer() throws Exception {
		// Counted before launch, so the assertion measures only the request this launch added.
		int launches = server.requestsTo("/launch.php").size();
		WulinCT activity = launch();

		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		SdkConfig config = SdkConfig.getInstance();
		assertEquals("com.mellano.WulinCT", config.getPackageName());
		assertEquals("YOUR_APP_KEY", config.getAppKey());
		assertEquals("0", config.getChannelId());
		// The floating button's initial position is 1, the value MenuTest sees before any drag.
		assertEquals(1, config.getInitDuckPosition());
		assertTrue(config.isInitFlag());
		Intent service = lastStartedService();
		assertEquals(PelvoBexMenuService.class.getName(), service.getComponent().getClassName());
		assertEquals("com.mellano.WulinCT", service.getStringExtra("APPAAME_PACKAGENAME"));
		assertEquals(launches + 1, server.requestsTo("/launch.php").size());
		assertEquals("com.mellano.WulinCT", server.requestsTo("/version.php").get(0).get("package"));
		assertTrue(((java.util.List<?>) getStatic(PelvoBex.class, "messageCallbacks")).contains(activity.messageOnProcessListener));

		// Destroyed, the activity releases its locks.
		controller.destroy();
		assertFalse(wakeLock.isHeld());
		// The Wi-Fi lock sits in a static field of WulinCT, so it is read from the class rather
		// than from the instance.
		assertFalse(((WifiManager.WifiLock) getStatic(WulinCT.class, "sWifiLock")).isHeld());
	}
}
