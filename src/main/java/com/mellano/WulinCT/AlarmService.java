/*
 * Posts a notification with sound when started with an intent that carries extras. It shows the
 * "message" extra plus a prompt line, and tapping it opens the WulinCT launcher activity.
 */
package com.mellano.WulinCT;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class AlarmService extends Service {

	/**
	 * This service is only started, never bound, so it returns null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		NotificationManager mNotificationManager = (NotificationManager) 
				getSystemService(NOTIFICATION_SERVICE); 

		int icon = R.drawable.icon;
		CharSequence tickerText ="《大侠帮帮忙》";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults = Notification.DEFAULT_SOUND; //铃声提醒

		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Every alarm uses the fixed id 0, so each new notification replaces the one before it
		// instead of stacking.
		int mId = 0;

		CharSequence contentTitle = "《大侠帮帮忙》";
		// A null intent or an intent without extras posts nothing, and the notification built
		// above is discarded.
		if (intent != null){
			Bundle bundle = intent.getExtras();
			if (bundle != null){
				// If the bundle has no "message", getString returns null and the text starts with
				// the word "null" before the prompt.
				CharSequence contentText = bundle.getString("message")+"\n点击进入游戏！";
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
				notificationIntent.setClass(this,WulinCT.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
				// context, not an activity.
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getActivity(
						this, 0,notificationIntent, 
						0);
				notification.setLatestEventInfo(this, contentTitle, 
						contentText, contentIntent);
				mNotificationManager.notify(mId, notification);
			}//if (bundle != null)
		}//if (intent != null)
	}
}
