package com.nordevia.vibrating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.nordevia.vibrating.alarmReceiver".equals(action)){
			Intent i = new Intent(context, NetService.class);
			context.startService(i);
		}
	}

}
