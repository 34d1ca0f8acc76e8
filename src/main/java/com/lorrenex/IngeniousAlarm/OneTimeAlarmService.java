package com.lorrenex.IngeniousAlarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives every alarm the app schedules and opens the ringing screen with the alarm's extras.
 */
public class OneTimeAlarmService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, AlarmReciever.class);
		i.putExtras(intent);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
