/*
 * Decides once per calendar day whether to post an income reminder, and posts it through the
 * system notification manager. The UserData overload compares today's yyyyMMdd string with the
 * date kept under Preferences' "yesterday_come_noti" key. It then picks a message from the
 * record's update date and its yestoday or income amount, and after posting stores today's date so
 * later calls that day return early. The Context overload builds the notification for either of
 * the two kinds, each under its own notification id and request code, and a tap opens NewHomePage.
 * isInAvailableHours limits most of these postings to daytime.
 */
package com.ralnevio.richread.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.activity.NewHomePage;
import com.ralnevio.richread.data.UserData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationUtils {  
  
    /**
     * Kind codes passed to the Context overload. Besides selecting the branch, each is used as the
     * PendingIntent request code and, with an offset, as the notification id.
     */
    public final static int NOTIFICATION_NEWS = 1;  
  
    public final static int NOTIFICATION_INCOME = 2;
  
    /**
     * Formats the current hour in the device's default time zone and accepts only hours strictly
     * between 8 and 23. For example, "09" parses to 9, which gives true, while "08" and "23" give
     * false, so hours 9 through 22 inclusive pass.
     */
    public static boolean isInAvailableHours(){
    	
    	long time=System.currentTimeMillis();     
    	SimpleDateFormat format = new SimpleDateFormat("HH");
    	String date=format.format(time); 
    	
    	if(Integer.valueOf(date)>8 && Integer.valueOf(date)<23){
    		System.out.println("isInAvaliableTimeZoom" +" == true "+date);
    		return true;
    	}else{
    		System.out.println("isInAvaliableTimeZoom" +" == false "+date);
    		return false;
    	}
    }
    
    /**
     * Returns false only when the stored notification date equals today's yyyyMMdd string. When
     * nothing is stored yet, it stores today and returns true, so a second call the same day
     * returns false. When an older date is stored, it returns true without writing, leaving the
     * update to whoever posts the notice.
     */
    public static boolean isShowTodayNotification(){
    	
    	String date=Preferences.getYesterdayDateNoti();
    	
    	long time=System.currentTimeMillis();     
    	SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    	String todaydate=format.format(time); 
    	

    	if(date==null){
    		Preferences.setDateToYesterdayNotiCache(todaydate);
    		return true;
    	}else{
    		if(date.equalsIgnoreCase(todaydate)){
    			return false;
    		}else{
    			return true;
    		}
    	}
    }
    
    
    /**
     * key is only printed. Returns without posting when data or its utime is null. The first call
     * ever only seeds the stored date with today and posts nothing; once a date is stored, a call
     * on a day other than the stored one posts at most one notice.
     */
    public static void showNotification(UserData data,String key){
    	
    	
    	System.out.println("showNotification"+" "+key);
    	
    	if(data==null){
    		System.out.println("showNotification"+" data == null");
    		return;
    	}
    	
    	if(data.utime==null){
    		System.out.println("showNotification"+" data.utime == null");
    		return;
    	}
    	
    	String id="";
    	String title="读赚资讯 畅想人生";
    	String content="";
    	
    	String yesterDayStr=Preferences.getYesterdayDateNoti();
		

		// Both strings use the same yyyyMMdd pattern as the stored date, so they can be compared
		// with it as plain strings.
		Date yesterday = new Date(System.currentTimeMillis()-DateUtils.DAY_IN_MILLIS);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		String yesterdayDate=format.format(yesterday); 
		
    	Date today = new Date(System.currentTimeMillis());
		SimpleDateFormat todayFormat = new SimpleDateFormat("yyyyMMdd");
		String todayDate = todayFormat.format(today); 
		
		if(yesterDayStr==null){
			System.out.println("showNotification"+" first in save date to cache");
			Preferences.setDateToYesterdayNotiCache(todayDate);
		}else{
			// A stored date equal to today means a notice was already posted today, so nothing
			// happens.
			if(!yesterDayStr.equalsIgnoreCase(todayDate)){
				// The record was updated today, so its yestoday field holds the amount to report.
				if(Utils.formatDateYYMMDD(data.utime).equalsIgnoreCase(todayDate)){
		    		if(data.yestoday==0){
		    			RLog.d("onResponse"+" yesterday=0 show Notification");
		    			
		    			// Outside the allowed hours the date is not stored, so a later call the
		    			// same day can still post.
		    			if(isInAvailableHours()){
		    			content="您昨天没有收益，今天不要再忘记领工资哦~~";
		    			NotificationUtils.showNotification(RichReader.S_CTX, title,
								content, id, NOTIFICATION_INCOME);
		    			
		    			Preferences.setDateToYesterdayNotiCache(todayDate);
		    			}
		    			return;}
		    		// A nonzero amount in this branch is shown at any hour. The zero branch above
		    		// waits for the allowed hours.
		    		content="您昨日收入了"+data.yestoday+"分钱";
		    		NotificationUtils.showNotification(RichReader.S_CTX, title,
							content, id, NOTIFICATION_INCOME);
		    		
		    		Preferences.setDateToYesterdayNotiCache(todayDate);
		    	}else if(Utils.formatDateYYMMDD(data.utime).equalsIgnoreCase(yesterdayDate)){
		            
		    		if(data.income==0){
		    			RLog.d("onResponse"+" income=0 show Notification");
		    			
		    			if(isInAvailableHours()){
		    			content="您昨天没有收益，今天不要再忘记领工资哦~~";
		    			NotificationUtils.showNotification(RichReader.S_CTX, title,
								content, id, NOTIFICATION_INCOME);
		    			Preferences.setDateToYesterdayNotiCache(todayDate);
		    			}
		    			return;}
		    		
		    		content="您昨日收入了"+data.income+"分钱";
		    		
		    		if(isInAvailableHours()){
		    		NotificationUtils.showNotification(RichReader.S_CTX, title,
							content, id, NOTIFICATION_INCOME);
		    		Preferences.setDateToYesterdayNotiCache(todayDate);
		    		}
		    	}else{
		    		// The record is older than yesterday, so it reports no earnings, again only in
		    		// the allowed hours.
		    		RLog.d("onResponse"+" yesterday=0 show Notification");
                   if(isInAvailableHours()){
                	content="您昨天没有收益，今天不要再忘记领工资哦~~";
	    			NotificationUtils.showNotification(RichReader.S_CTX, title,
							content, id, NOTIFICATION_INCOME);
	    			
	    			Preferences.setDateToYesterdayNotiCache(todayDate);
                   }
		    	}
			}
		}
    }
    
    
    
    /** 
     * 显示通知栏提示 
     * 
     * @param context 
     *            上下文 
     * @param title 
     *            通知标题 
     * @param tickerText 
     *            通知内容 
     */  
    public static void showNotification(Context context, String title,  
            String tickerText, String newsId, int kind) {  
        // 获得NotificationManager引用
        NotificationManager notificationManager = (NotificationManager) context  
                .getSystemService(Context.NOTIFICATION_SERVICE);  
  
        // Income notices carry no extras; tapping one opens NewHomePage with a plain intent.
        if (kind == NOTIFICATION_INCOME) {
  
            Notification notification = new Notification(R.drawable.duzhuan,
                    title, System.currentTimeMillis());  
            // DEFAULT_ALL requests the default sound, vibration and lights, and FLAG_AUTO_CANCEL
            // removes the notice once it is tapped.
            notification.defaults = Notification.DEFAULT_ALL;  
            notification.ledARGB = 0xff0000ff; // 蓝色  
            notification.flags = Notification.FLAG_AUTO_CANCEL;  
            notification.ledOnMS = 5000; // 闪光时间，毫秒  
  
            Intent notificationIntent = new Intent(context, NewHomePage.class);  
            // PendingIntent equality ignores extras, so each kind takes its own request code and
            // keeps its own intent; a newer notice of the same kind updates its extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, kind,  
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
  
            notification.setLatestEventInfo(context, title, tickerText,  
                    contentIntent);  
            // The id is 2+8 = 10 for income and, below, 1+10 = 11 for news, so each kind replaces
            // only its own earlier notice.
            notificationManager.notify(kind+8, notification); 
            
        }  
        if (kind == NOTIFICATION_NEWS) {
  
            Notification notification = new Notification(R.drawable.duzhuan,
                    title, System.currentTimeMillis());  
            notification.defaults = Notification.DEFAULT_ALL;  
            notification.ledARGB = 0xff0000ff; // 蓝色  
            notification.flags = Notification.FLAG_AUTO_CANCEL;  
            notification.ledOnMS = 5000; // 闪光时间，毫秒  
  
            Intent notificationIntent = new Intent(context, NewHomePage.class);
            // News notices pass the item id and a "from" marker, so NewHomePage can tell it was
            // opened from a notification.
            notificationIntent.putExtra("extra_id", newsId);
            notificationIntent.putExtra("from", "notification");  
            PendingIntent contentIntent = PendingIntent.getActivity(context, kind,  
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
  
            notification.setLatestEventInfo(context, title, tickerText,  
                    contentIntent);  
            notificationManager.notify(kind+10, notification);  
        }  
    }  
  
}
