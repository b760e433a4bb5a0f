package com.ralnevio.richread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevio.richread.api.NewsApi;
import com.ralnevio.richread.data.HotNewsResult;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.utils.NotificationUtils;
import com.ralnevio.richread.utils.SerializableDiskCache;

/**
 * Woken by the alarm of RRAlarmManager: posts the first new hot news (HotNewsResult) and, from
 * the user the home page saved, at most one income notice a day.
 */
public class NotificationBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new NewsApi().getHotNews(new HotNewsResult(false));
		NotificationUtils.showNotification((UserData) SerializableDiskCache.readObject("user", context), "user");
	}

	/** kind 1: a news notice that opens newsId; 2: an income notice. */
	public static void showNotification(Context context, String title, String content, String newsId, int kind) {
		NotificationUtils.showNotification(context, title, content, newsId, kind);
	}
}
