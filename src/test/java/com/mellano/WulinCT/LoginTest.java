/*
 * Robolectric tests that drive sign-in and logout through the game's entry points and the SDK
 * screens. They check the results through the game's hooks, SDK state, broadcasts, toasts and the
 * requests recorded by the server object. Each test launches the game activity and usually
 * registers a new account, then logs out and clears saved accounts or SDK state to reach the
 * screen under test. Error messages are asserted as the exact Chinese texts the screens display.
 */
package com.mellano.WulinCT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.activity.PelvoBexLoginActivity;
import com.pelvobex.android.sdk.activity.PelvoBexRegisterActivity;
import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.util.CheckUtils;
import com.pelvobex.android.sdk.widget.FloatWindow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import game.Game;

/** Sign-in from the game's sdklogin, and logout. */
public class LoginTest extends WulinCTTestBase {
	/** Each logout gives a new listener: the latest one hears the result. */
	private List<Integer> logout(Context ctx) {
		// The listener collects the codes; the caller sees only those delivered within
		// idleFor(100).
		List<Integer> codes = new ArrayList<Integer>();
		PelvoBex.getInstance().logout(ctx, (code, bundle) -> codes.add(code));
		idleFor(100);
		return codes;
	}

	@Test
	public void registerLogsInShowsTheButtonAndTellsTheGame() {
		WulinCT activity = launch();
		String uid = register(activity, newAccount(), "secret1");
		assertNotNull(uid);
		assertEquals(uid, GetMessage.getMNumber());
		assertTrue(SdkConfig.getInstance().isLogoButtonShown());
		assertTrue(FloatWindow.isShowing());
		// Advancing the main looper by four seconds runs past FloatWindow's three-second dismiss
		// delay, after which the test expects the banner to be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(FloatWindow.isShowing());
		// The start action is the package name plus the suffix PelvoBexMenuService registers for.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.mellano.WulinCT.PELVOBEX_ACTION_START_MENU_POSTFIX".equals(i.getAction())));

		// A second account: the same name is refused on the register screen.
		String second = newAccount();
		logout(activity);
		// With saved accounts cleared, the next sdklogin is expected to open the register screen.
		SdkConfig.getInstance().saveAccounts(new ArrayList<>());
		String secondUid = register(activity, second, "secret2");
		assertFalse(uid.equals(secondUid));
		logout(activity);
		SdkConfig.getInstance().saveAccounts(new ArrayList<>());
		GetMessage.sdklogin();
		Activity screen = openNext(activity, PelvoBexRegisterActivity.class);
		// Registering the second account's name again, with another password, must be refused with
		// the account-exists message.
		submit(screen, "pelvobex_act_register_menu", second, "other", "mCommitView");
		waitFor(() -> view(screen, "mTipView_pelvobex_act_register_menu").getText().length() > 0);
		assertEquals("帐号已存在", view(screen, "mTipView_pelvobex_act_register_menu").getText().toString());
	}

	@Test
	public void screensTakeTheGamesOrientation() {
		WulinCT activity = launch();
		GetMessage.sdklogin();
		// Landscape is expected before any setScreenOrientation call, and portrait after it.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, openNext(activity, PelvoBexRegisterActivity.class).getRequestedOrientation());
		PelvoBex.getInstance().setScreenOrientation(PelvoBex.SCREEN_ORIENTATION_PORTRAIT);
		GetMessage.sdklogin();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openNext(activity, PelvoBexRegisterActivity.class).getRequestedOrientation());
	}

	@Test
	public void loginScreenChecksTheFieldsAndThePassword() {
		WulinCT activity = launch();
		String account = newAccount();
		String uid = register(activity, account, "secret1");
		// Logging out a signed-in user reports code 6 and clears isLogined.
		assertEquals(List.of(6), logout(activity));
		assertFalse(PelvoBex.getInstance().isLogined());

		GetMessage.sdklogin();
		Activity screen = openNext(activity, PelvoBexLoginActivity.class);
		assertEquals(account, view(screen, "mAccountView_pelvobex_act_login_menu").getText().toString());
		TextView caution = view(screen, "mCautionLabel_pelvobex_act_login_menu");
		// An empty password is checked at once, without waitFor; the wrong-password and
		// unknown-account messages arrive later, so the test waits for them.
		submit(screen, "pelvobex_act_login_menu", account, "", "mLoginView");
		assertEquals("请输入密码", caution.getText().toString());
		submit(screen, "pelvobex_act_login_menu", account, "wrong", "mLoginView");
		waitFor(() -> caution.getText().toString().equals("密码错误"));
		submit(screen, "pelvobex_act_login_menu", "nobody" + account, "wrong", "mLoginView");
		waitFor(() -> caution.getText().toString().equals("帐号不存在"));

		// The game's login counter is read first, so the test can wait for exactly one more
		// success.
		int loginOks = Game.loginOkCount;
		submit(screen, "pelvobex_act_login_menu", account, "secret1", "mLoginView");
		waitFor(() -> Game.loginOkCount == loginOks + 1);
		assertEquals(uid, GetMessage.getMNumber());
	}

	@Test
	public void savedAccountListSelectsAndRemoves() {
		WulinCT activity = launch();
		String first = newAccount();
		register(activity, first, "pw1");
		logout(activity);
		// After clearAccountInfo, the login screen is expected to list the one saved account as a
		// row.
		SdkConfig.clearAccountInfo();
		GetMessage.sdklogin();
		PelvoBexLoginActivity screen = (PelvoBexLoginActivity) openNext(activity, PelvoBexLoginActivity.class);
		LinearLayout list = (LinearLayout) screen.findViewById(CheckUtils.getViewId(screen, "mUserListView_pelvobex_act_login_menu"));
		assertEquals(1, list.getChildCount());
		((EditText) view(screen, "mAccountView_pelvobex_act_login_menu")).setText("");
		view(list.getChildAt(0), "mContentView_pelvobex_view_listitem").performClick();
		assertEquals(first, view(screen, "mAccountView_pelvobex_act_login_menu").getText().toString());
		assertEquals("pw1", view(screen, "mPasswordView_pelvobex_act_login_menu").getText().toString());
		// Deleting the only row empties the list and leaves no saved account.
		list.getChildAt(0).findViewById(CheckUtils.getViewId(screen, "mDeleteView_pelvobex_view_listitem")).performClick();
		assertEquals(0, list.getChildCount());
		assertFalse(SdkConfig.getInstance().hasAccount());
	}

	@Test
	public void loginWithoutNetworkSaysSo() {
		WulinCT activity = launch();
		register(activity, newAccount(), "pw");
		logout(activity);
		// With no active network, NetworkUtils reports no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GetMessage.sdklogin();
		Activity screen = openNext(activity, PelvoBexLoginActivity.class);
		view(screen, "mLoginView_pelvobex_act_login_menu").performClick();
		assertEquals("网络不可用，请检查网络设置", view(screen, "mCautionLabel_pelvobex_act_login_menu").getText().toString());
	}

	@Test
	public void cachedAccountLogsInByItselfThenAtOnce() throws Exception {
		WulinCT activity = launch();
		String uid = register(activity, newAccount(), "pw");
		// A new process: the SDK's state is gone, the saved account stays.
		resetSdk();
		activity = launch();
		int logins = server.requestsTo("/login.php").size();
		int loginOks = Game.loginOkCount;
		GetMessage.sdklogin();
		waitFor(() -> Game.loginOkCount == loginOks + 1);
		assertEquals(uid, GetMessage.getMNumber());
		// The automatic login is the first new request to /login.php, and it carries v=4.
		assertEquals("4", server.requestsTo("/login.php").get(logins).get("v"));

		GetMessage.sdklogin();
		waitFor(() -> Game.loginOkCount == loginOks + 2);
		// The second sdklogin succeeds with no further /login.php request and without starting any
		// screen.
		assertEquals(logins + 1, server.requestsTo("/login.php").size());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void logoutWhenLoggedOutOnlyHints() {
		WulinCT activity = launch();
		// While logged out, logout reports code 38 and shows the please-log-in hint as a toast.
		assertEquals(List.of(38), logout(activity));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		register(activity, newAccount(), "pw");
		int logouts = server.requestsTo("/logout.php").size();
		assertEquals(List.of(6), logout(activity));
		// The test waits for the /logout.php request instead of assuming it was sent, then checks
		// the success toast and that the user info is null.
		waitFor(() -> server.requestsTo("/logout.php").size() == logouts + 1);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals(null, PelvoBex.getInstance().getUserInfo());
	}
}
