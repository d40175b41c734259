/*
 * Exercises the game's local reminders from storage to notification. Game.setReminders takes a
 * start and end minute of the day, then pairs of delay seconds and message text.
 * GetMessage.localMsg stores them in the rmsname preferences and schedules one alarm for each. The
 * alarm's broadcast starts AlarmService, which posts the notification. A boot broadcast starts
 * CompletedService, which schedules the stored rows again minus the time that has passed. Services
 * are created by hand because Robolectric only records service starts.
 */
package com.mellano.WulinCT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import game.Game;

/** The game's reminders, their notification and their re-setting after a boot. */
public class ReminderTest extends WulinCTTestBase {

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		// Reads the alarms as they are now; a cancelled alarm no longer appears.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static int minuteOfDay() {
		Calendar now = Calendar.getInstance();
		// Gives the minute of the day, 0 to 1439; 13:05, for example, gives 785.
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}

	@Test
	public void localMsgStoresRowsAndSetsOneAlarmEach() {
		launch();
		// Three pairs, the last with empty text: all three are stored and scheduled, so count is
		// 3. DelaySecond1 holding 3600 shows that the row keys count from 0.
		Game.setReminders(0, 1439, 60, "体力已满", 3600, "帮派战开始", 120, "");
		GetMessage.localMsg();
		idleFor(50);
		assertEquals(3, alarms().size());
		SharedPreferences prefs = app.getSharedPreferences(WulinCT.rmsname, 0);
		assertEquals(3, prefs.getInt("count", 0));
		assertEquals(1439, prefs.getInt("EndTime", 0));
		assertEquals(3600, prefs.getInt("DelaySecond1", 0));
		assertEquals("帮派战开始", prefs.getString("SendCont1", null));

		// A new list replaces the old alarms and rows.
		Game.setReminders(0, 1439, 600, "每日签到");
		long before = System.currentTimeMillis();
		GetMessage.localMsg();
		idleFor(50);
		assertEquals(1, alarms().size());
		assertEquals(1, prefs.getInt("count", 0));
		long delay = alarms().get(0).triggerAtTime - before;
		// 600 seconds is 600000 ms; the upper bound leaves 5 s for the test's own run time.
		assertTrue(delay >= 600000 && delay < 605000);
	}

	@Test
	public void alarmOutsideTheWindowWaitsADay() {
		launch();
		int now = minuteOfDay();
		// Picks a window that excludes the current minute: before noon 720 to 1439, otherwise 0 to
		// 1.
		Game.setReminders(now < 720 ? 720 : 0, now < 720 ? 1439 : 1, 60, "体力已满");
		long before = System.currentTimeMillis();
		GetMessage.localMsg();
		idleFor(50);
		long delay = alarms().get(0).triggerAtTime - before;
		// 86460000 ms is one day (86400000) plus the 60 s delay (60000), so an alarm outside the
		// window is pushed back a full day.
		assertTrue(delay >= 86460000L && delay < 86465000L);
	}

	@Test
	public void alarmBroadcastPostsTheNotification() throws Exception {
		launch();
		Game.setReminders(0, 1439, 60, "体力已满");
		GetMessage.localMsg();
		idleFor(50);
		// The game has ended: the alarm fires in a fresh process where no WulinCT was created.
		WulinCT.mContext = null;
		WulinCT.mActivity = null;
		// Firing the PendingIntent delivers the alarm broadcast, whose receiver starts
		// AlarmService even with the static context and activity cleared.
		alarms().get(0).operation.send();
		idleFor(50);
		Intent started = lastStartedService();
		assertEquals(AlarmService.class.getName(), resolve(started));
		Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("《大侠帮帮忙》", n.tickerText.toString());
		assertEquals("《大侠帮帮忙》", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text is the stored message followed by a newline and 点击进入游戏！.
		assertEquals("体力已满\n点击进入游戏！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens WulinCT.
		assertEquals(WulinCT.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void bootSetsStoredAlarmsAgainLessTheTimePassed() throws Exception {
		launch();
		Game.setReminders(0, 1439, 3600, "帮派战开始", 60, "体力已满");
		GetMessage.localMsg();
		idleFor(50);
		// Stored 1000 s ago: the 60 s reminder has passed, the 3600 s one has 2600 s left.
		SharedPreferences prefs = app.getSharedPreferences(WulinCT.rmsname, 0);
		// Shifting the stored timestamp back by 1000000 ms makes the store look 1000 s older.
		prefs.edit().putLong("CurrentTimeMillis", prefs.getLong("CurrentTimeMillis", 0) - 1000000).commit();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the existing alarms first means that any alarm left afterwards was set by the
		// boot path.
		for (ShadowAlarmManager.ScheduledAlarm each : alarms()) {
			am.cancel(each.operation);
		}

		app.sendBroadcast(new Intent("com.mellano.wulinCT.BOOT_RECEIVER"));
		idleFor(50);
		Intent started = lastStartedService();
		assertEquals(CompletedService.class.getName(), resolve(started));
		long before = System.currentTimeMillis();
		Robolectric.buildService(CompletedService.class, started).create().startCommand(0, 1);

		assertEquals(1, alarms().size());
		long delay = alarms().get(0).triggerAtTime - before;
		// 3600 s minus 1000 s is 2600000 ms. The lower bound allows up to 1 s between storing the
		// rows and taking before.
		assertTrue("delay " + delay, delay >= 2599000 && delay < 2605000);
		Intent alarm = shadowOf(alarms().get(0).operation).getSavedIntent();
		// Only the reminder whose time has not passed remains, and its message is carried in the
		// message extra.
		assertEquals("帮派战开始", alarm.getStringExtra("message"));
	}

	private String resolve(Intent service) {
		// Resolving through the package manager returns the declared service the intent reaches,
		// even when the intent names no component.
		return app.getPackageManager().resolveService(service, 0).serviceInfo.name;
	}
}
