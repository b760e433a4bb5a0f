package com.ralnevio.richread;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The notification-bar service that NewHomePage starts: it keeps the alarm of RRAlarmManager set,
 * and is started again when the system ends it.
 */
public class NotificationService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		RRAlarmManager.getInstance(this);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
