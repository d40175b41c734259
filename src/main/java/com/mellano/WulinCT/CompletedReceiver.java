/*
 * On a broadcast with the boot-receiver action, starts the CompletedService.SERVER service in this
 * package, which sets the saved reminder alarms again.
 */
package com.mellano.WulinCT;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CompletedReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent){
		if ("com.mellano.wulinCT.BOOT_RECEIVER".equals(intent.getAction())){
			Intent i = new Intent(CompletedService.SERVER);
			i.setPackage(context.getPackageName());
			context.startService(i);
		}
	}
}
