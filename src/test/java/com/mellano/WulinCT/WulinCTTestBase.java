/*
 * Runs WulinCT in Robolectric against an HTTPS SDK server made once per test class, which the app
 * reaches through the JVM's proxy settings. Before each test, resetSdk clears the SDK's and app's
 * static state by reflection, and launch then runs the main looper until the version check has
 * ended. Answers from background threads are posted to the main looper, so waitFor and idleFor
 * poll it on the real clock. The other helpers find the next started activity or service, look up
 * SDK views by resource name, fill and submit sign-in forms, and register an account through
 * GetMessage.
 */
package com.mellano.WulinCT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvobex.android.sdk.activity.PelvoBexRegisterActivity;
import com.pelvobex.android.sdk.util.CheckUtils;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.util.NetworkUtils;
import com.pelvobex.android.sdk.widget.FloatWindow;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

import game.Game;
import sdkserver.SdkServer;

/** Starts WulinCT as Android would, against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the server stand-in speaks, fails behind Conscrypt
public abstract class WulinCTTestBase {
	protected static SdkServer server;
	protected Application app;
	/**
	 * Replaced by each launch, so it always holds the latest activity.
	 */
	protected ActivityController<WulinCT> controller;

	@BeforeClass
	public static void startServer() throws Exception {
		// useAsProxy sets JVM-wide proxy properties and the default socket factory, so the app's
		// HTTPS requests reach this server.
		server = new SdkServer().useAsProxy();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@Before
	public void resetSdk() throws Exception {
		// The SDK's statics outlive a test: start each test from a fresh SDK, as a new process would.
		app = RuntimeEnvironment.getApplication();
		setStatic(PelvoBex.class, "instance", null);
		// The SDK's static map of receivers; each is unregistered from this test's application and
		// the map emptied, so no earlier receiver sees this test's broadcasts.
		Map<?, ?> receivers = (Map<?, ?>) getStatic(PelvoBex.class, "receivers");
		for (Object each : receivers.values()) {
			try {
				app.unregisterReceiver((BroadcastReceiver) each);
			} catch (IllegalArgumentException e) {
				// registered in an earlier test's application
			}
		}
		receivers.clear();
		setStatic(SdkConfig.class, "instance", null);
		setStatic(FloatWindow.class, "isShowing", false);
		// The app's own statics: the signed-in uid, the wake lock, and the game's reminder rows
		// (begin 0, end 0, no rows).
		WulinCT.uid = null;
		setStatic(WulinCT.class, "sWakeLock", null);
		Game.setReminders(0, 0);
	}

	@After
	public void finishActivity() {
		// Let the requests started by the test answer before the next test changes the stand-in.
		idleFor(300);
	}

	protected WulinCT launch() {
		// setup() takes the activity through create, start and resume, which starts the SDK and
		// its version check.
		controller = Robolectric.buildActivity(WulinCT.class).setup();
		// The version check's answer, or its failure, ends the SDK's start.
		waitFor(() -> SdkConfig.getInstance().isInitFlag() || !NetworkUtils.isNetworkAvailable(app));
		// A short idle so the dialog or broadcast that follows the answer is posted before the
		// caller checks it.
		idleFor(100);
		return controller.get();
	}

	/** Runs the main looper until the condition holds; background requests answer on it. */
	protected static void waitFor(BooleanSupplier condition) {
		// A ten-second real-time limit; past it the assertion fails the test with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives background threads time to post their answers before the next idle.
			sleep(10);
		}
		// One last idle runs whatever was posted along with the change that met the condition.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		// Runs for the full time with no condition; with 0 it does nothing.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
	}

	/** The service intent the app started last. */
	protected Intent lastStartedService() {
		Intent last = null;
		// Each call takes one intent off the queue, so this drains it and a later call sees only
		// newer services.
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			last = next;
		}
		return last;
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static Object getStatic(Class<?> cls, String name) throws Exception {
		// getDeclaredField finds only fields declared on cls itself; a wrong name throws
		// NoSuchFieldException.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static int accounts;

	protected static String newAccount() {
		// For example nanoTime ending in 12345 on the third call gives 侠客12345_2; the counter
		// keeps names distinct within a run.
		return "侠客" + System.nanoTime() % 100000 + "_" + accounts++;
	}

	/** The activity that the given one started next, created as Android would. */
	protected Activity openNext(Activity from, Class<? extends Activity> expected) {
		// Idles first so the startActivity from the preceding click has been recorded.
		idleFor(50);
		return openNext(from, expected, shadowOf(from).getNextStartedActivity());
	}

	protected Activity openNext(Activity from, Class<? extends Activity> expected, Intent intent) {
		// Fails the test if the app started a different activity than expected.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected TextView view(Activity screen, String name) {
		// The id comes from the view's resource name, looked up through CheckUtils.
		return (TextView) screen.findViewById(CheckUtils.getViewId(screen, name));
	}

	protected void submit(Activity screen, String screenName, String account, String password, String button) {
		((EditText) view(screen, (screenName.contains("register") ? "mEmailView_" : "mAccountView_") + screenName)).setText(account);
		((EditText) view(screen, "mPasswordView_" + screenName)).setText(password);
		// Ids end with the screen name: register screens use mEmailView_, others mAccountView_,
		// and the button is the given name plus "_" plus the screen name.
		view(screen, button + "_" + screenName).performClick();
	}

	protected String register(WulinCT activity, String account, String password) {
		// Read before the call, so the wait below matches exactly one new sdkLoginOK.
		int loginOks = Game.loginOkCount;
		GetMessage.sdklogin();
		Activity screen = openNext(activity, PelvoBexRegisterActivity.class);
		submit(screen, "pelvobex_act_register_menu", account, password, "mCommitView");
		waitFor(() -> Game.loginOkCount == loginOks + 1);
		assertTrue(screen.isFinishing());
		// The uid the app stored once the sign-in answered.
		return WulinCT.uid;
	}

	protected TextView view(android.view.View parent, String name) {
		return (TextView) parent.findViewById(CheckUtils.getViewId(parent.getContext(), name));
	}
}
