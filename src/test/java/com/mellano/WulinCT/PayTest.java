/*
 * Checks payCT from the game's side. The call reports the role to /report.php and opens the
 * voucher screen with the pay data, and each submit posts the account, role, server name and pay
 * data to /pay.php. Game.updateActionCount rises only after the server answers paid; an unpaid
 * answer appends 未支付 to the order text and leaves the counter alone. server.paid is reset after
 * the test.
 */
package com.mellano.WulinCT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pelvobex.android.sdk.activity.PelvoBexVoucherActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

import game.Game;

/** The game pays through payCT; player and server info are reported. */
public class PayTest extends WulinCTTestBase {

	@After
	public void unpaid() {
		// Resets the paid flag, so a later test starts from an unpaid answer.
		server.paid = false;
	}

	@Test
	public void payCTReportsTheRoleAndPaysOnlyWhenTheBillingSaysPaid() {
		WulinCT activity = launch();
		String account = newAccount();
		register(activity, account, "pw");
		// Request counts are taken before each action, so indexes like get(reports) reach only the
		// requests this test caused.
		int reports = server.requestsTo("/report.php").size();

		// The arguments are the pay data, server name, player name, server id and role id, as the
		// report's serverid "1" and the payment's roleid "501" show.
		GetMessage.payCT("order=88;price=6", "华山一区", "令狐冲", 1, 501);
		Activity screen = openNext(activity, PelvoBexVoucherActivity.class);
		waitFor(() -> server.requestsTo("/report.php").size() == reports + 1);
		Map<String, String> report = server.requestsTo("/report.php").get(reports);
		assertEquals("1", report.get("serverid"));
		assertEquals("令狐冲", report.get("playername"));
		TextView order = view(screen, "pelvobex_web_container");
		assertTrue(order.getText().toString().contains("order=88;price=6"));

		int payments = server.requestsTo("/pay.php").size();
		int updates = Game.updateActionCount;
		view(screen, "pelvobex_btn_submit").performClick();
		// The first submit meets an unpaid server: the text ends with 未支付 and a newline.
		waitFor(() -> order.getText().toString().endsWith("未支付\n"));
		Map<String, String> paid = server.requestsTo("/pay.php").get(payments);
		assertEquals(account, paid.get("user"));
		assertEquals("501", paid.get("roleid"));
		assertEquals("华山一区", paid.get("servername"));
		assertEquals("order=88;price=6", paid.get("paydata"));
		idleFor(100);
		// Even after idling, the counter has not moved, so an unpaid answer never reaches the
		// game.
		assertEquals(updates, Game.updateActionCount);

		server.paid = true;
		view(screen, "pelvobex_btn_submit").performClick();
		// Once paid is set, one more submit raises the counter by exactly one and closes the
		// voucher screen.
		waitFor(() -> Game.updateActionCount == updates + 1);
		assertTrue(screen.isFinishing());

		// A second role: reported again, since the flags were refreshed after the first answer.
		GetMessage.payCT("order=89", "嵩山二区", "岳不群", 2, 502);
		waitFor(() -> server.requestsTo("/report.php").size() == reports + 2);
		assertEquals("岳不群", server.requestsTo("/report.php").get(reports + 1).get("playername"));
	}
}
