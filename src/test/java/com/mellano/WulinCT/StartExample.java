/*
 * Prints, rather than asserts, what a normal start leaves behind. It shows the SDK package and
 * channel, whether the menu service runs, each reminder's time and message, the notification from
 * the first alarm, and every request the server recorded. The menu service is created from the
 * intent the launch started, and the first alarm is fired before AlarmService is built from the
 * next started service.
 */
package com.mellano.WulinCT;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvobex.android.sdk.model.SdkConfig;
import com.pelvobex.android.sdk.service.PelvoBexMenuService;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import game.Game;

/**
 * The start example (README): launches WulinCT against the SDK server stand-in, creates the
 * services it started, sets the game's reminders and prints what the app shows and asked of
 * the server. Left out of the normal test run.
 */
public class StartExample extends WulinCTTestBase {

	@Test
	public void start() throws Exception {
		launch();
		System.out.println("== WulinCT started; SDK package " + SdkConfig.getInstance().getPackageName()
				+ ", channel " + SdkConfig.getInstance().getChannelId());
		Intent menuService = lastStartedService();
		// Without creating the service from its start intent, isRunning would have nothing to
		// report.
		Robolectric.buildService(PelvoBexMenuService.class, menuService).create().startCommand(0, 1);
		System.out.println("== menu service running: " + PelvoBexMenuService.isRunning());

		// A window of minutes 480 to 1320, that is 08:00 to 22:00, followed by two reminders of 60
		// s and 3600 s.
		Game.setReminders(480, 1320, 60, "体力已满，快来闯荡江湖！", 3600, "帮派战即将开始");
		GetMessage.localMsg();
		idleFor(100);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			System.out.println("== reminder at " + new java.util.Date(alarm.triggerAtTime) + ": "
					+ shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
		}
		// Only the first scheduled alarm is fired, so the notification shown is its message.
		shadowOf(am).getScheduledAlarms().get(0).operation.send();
		idleFor(100);
		Robolectric.buildService(AlarmService.class, lastStartedService()).create().startCommand(0, 1);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
				+ n.extras.getCharSequence(Notification.EXTRA_TEXT));

		// Lists every request the server received during the run, including those the launch made.
		for (Map<String, String> request : server.requests) {
			System.out.println("== server got " + request);
		}
	}
}
