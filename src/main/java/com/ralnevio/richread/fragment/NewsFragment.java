/*
 * Shows one channel's news in a pull-to-refresh XListView. The first time the page becomes visible
 * it loads the cached list, and once the cache reply is handled it asks the network for a full
 * list that replaces it. Pulling down requests items newer than the time window kept in
 * Preferences and merges them into the adapter with a short banner. Reaching the bottom requests
 * items older than the last one shown. The three reply listeners share mAdapter and the list view.
 * onDestroyView drops the adapter and clears the loaded flag, so a recreated view loads from
 * scratch.
 */
package com.ralnevio.richread.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.NewsApi;
import com.ralnevio.richread.data.NewsData;
import com.ralnevio.richread.data.NewsList;
import com.ralnevio.richread.data.NewsTimeData;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.net.ReflashListener;
import com.ralnevio.richread.ui.adapter.NewsAdapter;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.view.EmptyView;
import com.ralnevio.richread.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewsFragment extends Fragment implements XListView.IXListViewListener, ReflashListener {
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_TITLE = "extra_title";
	private EmptyView mEmpty;
	private TextView mToastView;
	private XListView mListView;
	private NewsAdapter mAdapter;
	private String mTitle;
	private ArrayList<NewsData> newsList = new ArrayList<NewsData>();
	private NewsApi mApi = new NewsApi();
	/**
	 * 频道id
	 */
	private int mChannelId;
	private Handler mDelayHandler = new Handler();
	private String host;
	private Toast toast;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Arguments survive fragment recreation, but values from setChannelId and setTitle do not,
		// so the id and title are read again here. A NewsFragment created without arguments fails
		// on this line.
		mChannelId = args.getInt(EXTRA_ID);
		mTitle = args.getString(EXTRA_TITLE);
	}
	
	private int mTopHeight;
	/**
	 * onCreate overwrites this value from the EXTRA_ID argument, so the setter and the argument
	 * must agree.
	 */
	public void setChannelId(int channelId) {
		mChannelId = channelId;
	}
	
	public int getChannelId() {
		return mChannelId;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name is built from the channel id, and onPause ends the same name, so each
		// start/end pair matches.
		MobclickAgent.onPageStart("channel-"+mChannelId); //统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("channel-"+mChannelId);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * True once the cache load has started for the current view; cleared in onDestroyView.
	 */
	private boolean isLoadData; //是否加载过数据

	/**
	 * Starts the load only on the first visible hint since creation or since the last
	 * onDestroyView. Becoming visible also hides a leftover new-items banner; the null check
	 * covers hints that arrive before the view exists.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		RLog.d("setUserVisibleHint ...."+isLoadData);
		if (isVisibleToUser && !isLoadData) {
			isLoadData = true;
			getNewsListFromCache();
		}
		if (isVisibleToUser && mToastView != null) {
			mToastView.setVisibility(View.GONE);
		}
	}

	private void getNewsListFromCache() {
		mApi.getNewsListFromCache(mChannelId,new NewsListResult(true));
	}
	
	/**
	 * Full reload with empty time strings. Its reply goes through fillData and replaces the whole
	 * list.
	 */
	private void getNewsListFromNet() {
		mApi.getNewsListFromNet(0,mChannelId,"","","",new NewsListResult(false));
	}
	
	/**
	 * Uses the same endpoint with first argument 1 and the stored window. The reply is merged into
	 * the current adapter rather than replacing it.
	 */
	private void getNewsInsertListFromNet(String stime,String etime,String utime) {
		mApi.getNewsListFromNet(1,mChannelId,stime,etime,utime,new InsertNewsResult());
	}
	
	/**
	 * Passes the last shown item's utime as the third time string, so the reply continues after
	 * that item.
	 */
	private void getMoreNews(String time) {
		mApi.getNewsListFromNet(0,mChannelId,"","",time,new AppendNewsResult());
	}
	
	private class AppendNewsResult implements BaseApi.ResponseListener<NewsList> {

		@Override
		public void onResponse(Result<NewsList> resp) {
			// An empty reply only ends the load-more footer, and the list stays as it is.
			if (resp == null || resp.data == null || resp.data.list == null) {
				mListView.stopLoadMore();
				return;
			}
			Log.i("info===",resp.data.list.toString());
			appendData(resp.data.list, resp.data.imageHost);
			host = resp.data.imageHost;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mListView.stopLoadMore();
		}
		
	}
	
	private class InsertNewsResult implements BaseApi.ResponseListener<NewsList> {

		@Override
		public void onResponse(Result<NewsList> resp) {
			// A reply that arrives after the fragment has left its activity is dropped, so no
			// views are touched.
			if (getActivity() == null) {
				return;
			}
			mListView.stopRefresh();
			if (resp == null || resp.data == null || resp.data.list == null) {
				return;
			}
			
			NewsTimeData timeData = resp.data.page;
			// The page window from the reply is stored for the next pull-down, where onRefresh
			// reads it.
			if (timeData  != null) {
				Preferences.saveNewsTimeData(timeData);
			}
			
			insertData(resp.data.list, resp.data.imageHost);
			host = resp.data.imageHost;
			// The banner shows only when the reply contained at least one item.
			if (resp.data.list.size() > 0) {
				showToast(resp.data.list.size());
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mListView.stopRefresh();
		}
		
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.news_fragment, null);
		mToastView = (TextView) view.findViewById(R.id.lv_toast_tv);
		mListView = (XListView) view.findViewById(R.id.news_list);
		// Read before layout has run, so the list is not yet positioned here.
		mTopHeight = mListView.getTop();
		mListView.setXListViewListener(this);
		mEmpty = (EmptyView) view.findViewById(android.R.id.empty);
		mListView.setEmptyView(mEmpty);
		mListView.setPullLoadEnable(true);//可以上拉
		mListView.setPullRefreshEnable(true);//可以下拉
		mListView.setAutoLoadEnable(true);//可以自动加载
		// Retrying from the failure view skips the cache and goes straight to the network.
		view.findViewById(R.id.empty_failed).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getNewsListFromNet();
			}
		});
		return view;
	}
	
	/**
	 * With isFromCache set, a reply without a list shows nothing, and onResponse always goes on to
	 * start the network load. An error from the cache starts no network load. For the network
	 * variant, both paths stop the refresh indicator, and an empty or failed result shows the
	 * failure view.
	 */
	private class NewsListResult implements BaseApi.ResponseListener<NewsList> {
		private final boolean isFromCache;

		public NewsListResult(boolean isFromCache) {
			this.isFromCache = isFromCache;
		}

		@Override
		public void onResponse(Result<NewsList> resp) {
			if (!isFromCache) {
				mListView.stopRefresh();
			}
			if (resp == null || resp.data == null || resp.data.list == null) {
				if (!isFromCache) {
					mEmpty.switchView(EmptyView.EMPTY_FAILED);
				}
				
			} else {
				fillData(resp.data.list, resp.data.imageHost);
			}
			if (isFromCache) {
				getNewsListFromNet();
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (!isFromCache) {
				mListView.stopRefresh();
				mEmpty.switchView(EmptyView.EMPTY_FAILED);
			}
		}
	}
	
	/**
	 * Builds a new adapter every time, so whatever the list showed before, such as the cached
	 * items, is discarded.
	 */
	private void fillData(List<NewsData> newsList,String imageHost) {
		if (getActivity() == null) {
			return;
		}
		host = imageHost;
		mAdapter = new NewsAdapter(getActivity(),newsList,imageHost,false,true);
		mAdapter.setReflashListener(this);
		mListView.setAdapter(mAdapter);
	}
	
	private void appendData(List<NewsData> newsList,String imageHost) {
		// The image host is updated only when the reply carries a non-empty one; otherwise the
		// adapter keeps its previous host.
		if (mAdapter != null && !TextUtils.isEmpty(imageHost)) {
			mAdapter.setImageHost(imageHost);
		}
		if (mAdapter == null) {
			fillData(newsList,imageHost);
		} else {
			mAdapter.appendNews(newsList);
		}
		// The load-more footer is stopped on both branches, so the list can ask for more again.
		mListView.stopLoadMore();
	}

	/**
	 * Like fillData when no adapter exists yet; otherwise keeps the current items and hands the
	 * new ones to insertNewsRead.
	 */
	private void insertData(List<NewsData> newsList,String imageHost) {
		if (getActivity() == null) {
			return;
		}
		host = imageHost;
		if (mAdapter == null) {
			mAdapter = new NewsAdapter(getActivity(),newsList,imageHost,false,true);
			mAdapter.setReflashListener(this);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setImageHost(imageHost);
			mAdapter.insertNewsRead(newsList);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter belongs to the destroyed list view. Clearing it and isLoadData makes the
		// next visible hint reload into the new view.
		mAdapter = null;
		isLoadData = false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mApi.stop();
	}

	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * Multiplies by the screen density and adds 0.5 before truncating, which rounds positive
	 * values to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5.
	 */
	public static int dip2px(Context context, float dpValue){  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue*scale+0.5f);  
    }
	
    /**
     * The reverse conversion with the same rounding: 5px at density 1.5 gives 3.33 + 0.5 = 3.83,
     * which truncates to 3.
     */
    public static int px2dip(Context context, float pxValue){  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue/scale + 0.5f);  
    }
    
	private void showToast(int size) {
		// The item count fills the format placeholder of the reflash_news string.
		String msg = getString(R.string.reflash_news,size);
		mToastView.setText(msg);
		mToastView.setVisibility(View.VISIBLE);
		// The TimerTask runs on the Timer's own thread, so hiding the banner is posted to the main
		// looper, 3000 ms later. Each call starts a new Timer, which ends its thread once the task
		// has run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask(){

			@Override
			public void run() {
				timer.cancel();
				new Handler(Looper.getMainLooper()).post(new Runnable(){

					@Override
					public void run() {
						mToastView.setVisibility(View.GONE);
					}
					
				});
			}
			
		}, 3000);
	}

	/**
	 * Reached through NewsCategoryFragment's forwarding of results from a detail screen. Only
	 * RESULT_OK is handled. A positive count updates that item's comment count, and the praise
	 * flag marks it praised; both look the item up by its id string.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String id = data.getStringExtra("id");
			int count = data.getIntExtra("count", 0);
			boolean isPraise = data.getBooleanExtra("praise", false);
			if (count > 0) {
				mAdapter.refreshCommentCount(id,count);
			}
			if (isPraise) {
				mAdapter.refreshPraise(id);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Any load-more in progress is ended first, so only the refresh indicator is running.
		mListView.stopLoadMore();
		// When the stored etime is empty or "0", the newest item's utime is sent instead; with no
		// item yet (the first load failed or was empty), the stored window is sent as it is.
		NewsData data = mAdapter == null || mAdapter.getCount() == 0 ? null : mAdapter.getItem(0);
		NewsTimeData time = Preferences.getNewsTimeData();
		String etime = time.etime;
		if ((TextUtils.isEmpty(etime) || etime.equals("0")) && data != null) {
			etime = data.utime;
		}
		// stime and utime are sent unchanged from the stored window; only etime may be replaced.
		getNewsInsertListFromNet(time.stime, etime, time.utime);
	}
	
	@Override
	public void autoRefresh() {
		mListView.stopLoadMore();
		mListView.autoRefresh();
		mListView.setSelection(0);
	}

	@Override
	public void onLoadMore() {
		Log.i("info===","onLoadMore");
		 // Covers calls that arrive before the view or the first list exists.
		 if (mAdapter == null || mListView == null) {
	            return;
	        }
		
		 // Integer division stops further loading once 10000 or more items are shown: 9999 / 10 =
		 // 999 keeps going, while 10000 / 10 = 1000 stops.
		 if (mAdapter.getCount() / 10 >= 1000) {
	            mListView.stopLoadMore();
	        } else {
	        	NewsData data = mAdapter.getItem(mAdapter.getCount() - 1);
				getMoreNews(data.utime);
	        }
	}
}
