/*
 * Forwards broadcasts with action WulinCT.MT_ACTION, such as the alarms CompletedService sets, to
 * the WulinCT.MT_SERVER service in this package, copying their extras, including "message".
 */
package com.mellano.WulinCT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (WulinCT.MT_ACTION.equals(intent.getAction()))
		{
			Bundle  bundle = intent.getExtras();
			Intent i = new Intent(WulinCT.MT_SERVER);
			i.putExtras(bundle);
			i.setPackage(context.getPackageName());
			context.startService(i);
		}
	}
}
