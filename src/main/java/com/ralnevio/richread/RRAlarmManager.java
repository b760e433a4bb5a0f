package com.ralnevio.richread;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The app's alarm: every hour it wakes NotificationBroadcast, which pulls the hot news and the
 * income notice. The alarm is set when the instance is made, once a process.
 */
public class RRAlarmManager {

	public static final long INTERVAL = AlarmManager.INTERVAL_HOUR;

	private static RRAlarmManager instance;

	private RRAlarmManager(Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, NotificationBroadcast.class), 0);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, INTERVAL, pi);
	}

	public static synchronized RRAlarmManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new RRAlarmManager(ctx.getApplicationContext());
		}
		return instance;
	}
}
