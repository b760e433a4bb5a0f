/*
 * Turns a hot-news response into at most one notification built from the first list item.
 * onResponse records the pull time, then returns early if the response, its data or its list is
 * null or the list is empty. It shows a notification only when the first item's title and id are
 * non-empty, isTopNews reports the id as new, and NotificationUtils reports available hours. Both
 * methods share the date_memory preferences, under the keys pull_time and newsId.
 */
package com.ralnevio.richread.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.utils.NotificationUtils;

public class HotNewsResult implements BaseApi.ResponseListener<HotNewsList>{

	private boolean isFromCache;
	public HotNewsResult(boolean isFromCache){
		this.isFromCache = isFromCache;
	}
	@Override
	public void onResponse(Result<HotNewsList> res) {
	    
	        System.out.println("NotificationBroadcast -->HotNewsResult success");
	        
	        // pull_time is written before any check, so even a null or empty response updates it.
	        SharedPreferences datePreference = RichReader.S_CTX.getSharedPreferences("date_memory", Context.MODE_PRIVATE);
	        datePreference.edit().putLong("pull_time", System.currentTimeMillis()).commit();
	        String title="读赚资讯 畅享人生";
	        if(res==null)
	        {
	            System.out.println("NotificationBroadcast -->HotNewsResult success resp == null");
	            return ;
	        }
	        else
	        {
	            if(res.data==null)
	            {
	                System.out.println("NotificationBroadcast -->HotNewsResult success  resp.data == null ");
	                return ;
	            }
	            else
	            {
	                if(res.data.list==null)
	                {
	                    System.out.println("NotificationBroadcast -->HotNewsResult success resp.data.list == null");
	                    return;
	                }
	                else
	                {
	                    if(res.data.list.size()==0)
	                    {
	                        System.out.println("NotificationBroadcast -->HotNewsResult success resp.data.list.size==0");
	                        return ;
	                    }
	                }
	            }
	        }
	        
		    // Only the first list item is used; its title becomes the notification text under the
		    // fixed title above.
		    if(res != null && res.data != null && res.data.list != null && res.data.list.size() != 0) {
                final String content = res.data.list.get(0).title;
                final String news_id = res.data.list.get(0).newsId;
                // Evaluation stops before isTopNews when the title or id is empty, so only
                // complete items get their id stored; the id is stored even if the hour check
                // below then suppresses the notification.
                if(content != null && !TextUtils.isEmpty(content) && news_id !=null && !TextUtils.isEmpty(news_id) &&
                      !isTopNews(news_id)) {
                    if(NotificationUtils.isInAvailableHours())
                    NotificationUtils.showNotification(RichReader.S_CTX, title, content, news_id, NotificationUtils.NOTIFICATION_NEWS);
                }
            }
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}
	
	/**
	 * Compares the id with the stored newsId ignoring case; on a mismatch it saves the new id, so
	 * the next call with that same id returns true.
	 */
	public boolean isTopNews(String news_id){
	        boolean result = false;
	        SharedPreferences datePreference = RichReader.S_CTX.getSharedPreferences("date_memory", Context.MODE_PRIVATE);
	        String news_id_string = datePreference.getString("newsId","");
	        if(news_id_string.equalsIgnoreCase(news_id)){
	            result = true;
	        }
	        else{
	            datePreference.edit().putString("newsId",news_id).commit();
	            result = false;
	        }
	        return result;
	    }

}
