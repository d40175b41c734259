/*
 * Sets the reminder alarms again from values saved in the "setting" preferences. It reads a count,
 * a daily window (BeingTime/EndTime) and a saved CurrentTimeMillis. For each index i it takes
 * DelaySecond{i} and SendCont{i}, subtracts the time elapsed since the save, and sets an
 * RTC_WAKEUP alarm that broadcasts WulinCT.MT_ACTION with the text as "message". Nothing is
 * scheduled unless count is positive, both window bounds are non-negative, and the saved time is
 * positive and earlier than now.
 */
package com.mellano.WulinCT;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;
import java.util.Date;

public class CompletedService extends Service {

	public static final String SERVER = "com.mellano.wulinCT.BOOT_SERVICE";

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
		//开机启动后，重新构造通知
		SharedPreferences settings = getSharedPreferences("setting", 0);
		int count = settings.getInt("count", 0);
		if (count > 0){
			int BeingTime = settings.getInt("BeingTime", 0);
			int EndTime = settings.getInt("EndTime", 0);
			if (BeingTime >= 0 && EndTime >= 0){
				long thisCurrentTimeMillis = System.currentTimeMillis();

				long theCurrentTimeMillis= settings.getLong(
						"CurrentTimeMillis", 0);
				if (theCurrentTimeMillis > 0 && 
						thisCurrentTimeMillis > theCurrentTimeMillis){
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);  
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					int thishour = c.get(Calendar.HOUR_OF_DAY);
					int thisminute = c.get(Calendar.MINUTE);
					// BeingTime and EndTime are stored in the game's minutes; scaled to seconds here.
					int BeingSecond = BeingTime*60;
					int EndSecond = EndTime*60;
					// Seconds since midnight at minute precision. For example, 14:30 gives 52200.
					int thisSecond = thishour*60*60 + thisminute*60;
					for (int i=0; i<count; i++){
						long DelaySecond= settings.getInt("DelaySecond" + i,0);
						String SendCont = settings.getString("SendCont" + i, "");
						if (DelaySecond > 0){
							// When the current time falls outside the window, the delay is pushed
							// back one full day (86400 s).
							if (thisSecond < BeingSecond || thisSecond > EndSecond){
								DelaySecond += 60*60*24;
							}
							// Only reminders that are still pending are scheduled. A DelaySecond
							// of 3600 with 1200 s passed since the save fires 2400 s from now; if
							// 3600 s or more have passed, the reminder is skipped.
							if (DelaySecond > (thisCurrentTimeMillis
									- theCurrentTimeMillis) / 1000){
								DelaySecond = DelaySecond
										- (thisCurrentTimeMillis
												- theCurrentTimeMillis)/1000;
								Intent intent1 = new Intent(WulinCT.MT_ACTION);
								intent1.putExtra("message", SendCont);
								// Request code i gives each index its own PendingIntent, and
								// FLAG_UPDATE_CURRENT updates its message. Setting the same index
								// again therefore replaces its earlier alarm.
								PendingIntent pi = PendingIntent.getBroadcast(
										this, i, intent1, 
										PendingIntent.FLAG_UPDATE_CURRENT);
								am.set(AlarmManager.RTC_WAKEUP, 
										System.currentTimeMillis()
										+(1000*DelaySecond), pi);
							}
						}
					}//for
				}//if
			}//if
		}//if
	}

}
