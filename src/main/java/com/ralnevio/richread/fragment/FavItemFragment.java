/*
 * Shows one page of saved news, either archived or favourite items, chosen by the "type" argument
 * that newInstance stores. Loading starts the first time the page becomes visible:
 * setUserVisibleHint fixes the type and reads the cached list, and a cache response then requests
 * page 1 from the network. Both of these results replace the adapter through fillData, while
 * load-more pages go through AppendNewsResult and appendData using nextPage. Row swipe actions set
 * up in initEvent call the server, remove the row and clear the cached copy on a background
 * thread. A local broadcast receiver, registered in onActivityCreated and unregistered in
 * onDestroyView, mirrors favourite inserts and removals into a favourite page that has already
 * loaded.
 */
package com.ralnevio.richread.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.ralnevio.richread.R;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.NewsApi;
import com.ralnevio.richread.data.NewsData;
import com.ralnevio.richread.data.NewsResultList;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.ui.adapter.NewsAdapter;
import com.ralnevio.richread.utils.RLog;
import com.ralnevio.richread.view.EmptyView;
import com.ralnevio.richread.view.XListView;
import com.ralnevio.richread.widgets.DeleteAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class FavItemFragment extends Fragment implements AdapterView.OnItemClickListener ,XListView.IXListViewListener{
	/**
	 * Actions handled by NewsOptionReceiver; the intent carries the item as a Serializable extra
	 * named "instance".
	 */
	public static final String ACTION_FAV_INSERT = 	"com.ralnevio.lucky_ACTION_INSERT_FAVOURITE";
	public static final String ACTION_FAV_REMOVE = 	"com.ralnevio.lucky_ACTION_REMOVE_FAVOURITE";
	public static final String NEWS_TYPE_ARCHIVE="archive";
	public static final String NEWS_TYPE_FAVOURITE="favourite";
	public static final String EXTRA_ID="extra_id";
	public static List<NewsData> datalist=new ArrayList<NewsData>();
	/**
	 * 1 for an archive page and 0 otherwise; fillData passes it to NewsAdapter as its last
	 * argument.
	 */
	private int type;
	private Thread newThread;
	private NewsApi mApi = new NewsApi();
	private Handler mDelayHandler = new Handler();
	private List<NewsData> mDatas;
	private EmptyView mEmpty;
	private XListView mListView;
	private NewsAdapter mAdapter;
	private String newsType;
	private String imageHost;
	/**
	 * Page requested by the next load-more; each successful list response overwrites it, and a
	 * value of -1 turns pull-to-load off.
	 */
	private int nextPage = 1;
	private String mNewsId;
	/**
	 * Set on the first visible load so that loading happens once per view and reset in
	 * onDestroyView; the receiver and insertSingle also check it.
	 */
	private boolean isLoadData;
	private NewsOptionReceiver mReceiver;
	/**
	 * This field is static, so it holds the parent passed to the latest newInstance call; a
	 * restored page is rebuilt without newInstance, so onArchive asks for its own parent instead.
	 */
	private static FavFragment mparentFavFragment;
    private  boolean isCreate =false;
	/**
	 * The type is stored under the key "type", which setUserVisibleHint reads back with
	 * getArguments.
	 */
	public static FavItemFragment newInstance(String newsType, FavFragment parent) { 
		FavItemFragment favItemFragment = new FavItemFragment(); 
		System.out.println("===mtype: " + newsType);
		Bundle args = new Bundle();  
		args.putString("type", newsType);  
		favItemFragment.setArguments(args); 
		mparentFavFragment = parent;
		return favItemFragment;  
		}  


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initReceiver();
	}

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_FAV_INSERT);
		intentFilter.addAction(ACTION_FAV_REMOVE);

		mReceiver = new NewsOptionReceiver();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mReceiver, intentFilter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		RLog.d("setUserVisibleHint ...." + isLoadData);
		// Only the first visible hint after creation or after onDestroyView loads data; later
		// hints do nothing until isLoadData is cleared again. Any type other than archive,
		// including null, is treated as favourite.
		if (isVisibleToUser && !isLoadData) {
			isLoadData = true;
            newsType=getArguments().getString("type");
			if(NEWS_TYPE_ARCHIVE.equals(newsType)){
				type=1;
				
			}else{
				type=0;
			}
			getNewsListFromCache();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	
	/**
	 * The empty view is switched here only when mDatas is set and holds no rows.
	 */
	private void getNewsListFromCache() {
        if(NEWS_TYPE_ARCHIVE.equals(newsType)){
        	// A listener built with fromCache true fills the list and then starts the network load
        	// of page 1 itself.
        	mApi.getArchiveFromCache(new NewsListResult(true));
        	Log.i("cundang---chace", "mmm==="+mDatas);
        	
        	if(mDatas!=null){
        	if(mDatas.size()==0){
    			mEmpty.switchView(EmptyView.EMPTY_NACH);
    		  }
        	}
        }else {
        	mApi.getFavNewsFromCache(new NewsListResult(true));
        	if(mDatas!=null){
        	if(mDatas.size()==0){
        		mEmpty.switchView(EmptyView.EMPTY_NON);
        	}
        	}
		}
	}


	/**
	 * Loads page 1 from the network and replaces the whole list through fillData. Archive uses
	 * EMPTY_NACH and favourites use EMPTY_NON, as in the cache path.
	 */
	private void getNewsListFromNet(int page) {
		Log.i("info", newsType + "");
		if (NEWS_TYPE_ARCHIVE.equals(newsType)) {
			mApi.getArchiveFromNet(page,new NewsListResult(false));
			// The empty-view kind is set as soon as the request is sent, before the answer
			// arrives; a later network failure switches it to EMPTY_FAILED.
			mEmpty.switchView(EmptyView.EMPTY_NACH);
			Log.i("ppage---", "mmm==="+page);
		} else { 
			mApi.getFavNewsFromNet(page,new NewsListResult(false));
			mEmpty.switchView(EmptyView.EMPTY_NON);
		}
	}

	/**
	 * Uses AppendNewsResult, so the returned rows are added after the existing ones instead of
	 * replacing them.
	 */
	private void getMoreNews(int page) {
		Log.i("info", newsType + "");
		if (NEWS_TYPE_ARCHIVE.equals(newsType)) {
			mApi.getArchiveFromNet(page , new AppendNewsResult());
		} else {
			mApi.getFavNewsFromNet(page , new AppendNewsResult());
		}
	}

	@Override
	public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_fragment, null);
		mListView = (XListView) view.findViewById(R.id.news_list);
		mListView.setXListViewListener(this);
		mEmpty = (EmptyView) view.findViewById(android.R.id.empty);
		mListView.setEmptyView(mEmpty);
		mListView.setOnItemClickListener(this);
		// Pull-to-refresh is off, since onRefresh is empty; load-more with auto loading is on and
		// drives onLoadMore.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false); 
		mListView.setAutoLoadEnable(true);
		// The retry control on the failed empty view reloads page 1 from the network.
		view.findViewById(R.id.empty_failed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getNewsListFromNet(1);
			}
		});
		
		return view;
	}

	/**
	 * Builds a new adapter on every call, so a cache result followed by a network result replaces
	 * the list as a whole. When the fragment is detached, nothing changes, including mAdapter. It
	 * keeps imageHost for onArchive, and initEvent has to follow because the slider listener
	 * belongs to the new adapter.
	 */
	private void fillData(List<NewsData> newsList, String imageHost) {
		if(getActivity()!=null){
		Log.i("===filldata---type", "==="+type);
			mAdapter = new NewsAdapter(getActivity(), newsList, imageHost, true  ,false,type);
		this.imageHost = imageHost;
		mListView.setAdapter(mAdapter); 

		initEvent(); }
	}
  
	private void initEvent() {
		mAdapter.setOnSliderClickListener(new NewsAdapter.OnSliderClickListener() { 
			@Override
			public void onDelete(final NewsData data) {
				// On the archive page a delete first asks for confirmation; on the favourite page
				// it runs at once.
				if(NEWS_TYPE_ARCHIVE.equals(newsType)){
					new DeleteAlertDialog(getActivity())  
					.builder()         
					.setTitle("确定删除？")
					.setMsg("确定要删除此文章吗？删除后无法恢复。")
					.setPositiveButton("确定",  
							new View.OnClickListener() {  
						@Override
						public void onClick(View v) {
							mApi.archive(true,data.newsId,new BaseApi.ResponseListener<Void>() {
								@Override
								public void onErrorResponse(VolleyError error) {
									System.out.println("error: " + error.toString());
									Toast.makeText(getActivity(), "存档败", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onResponse(Result<Void> response) {
									if(response.isSuccess()){
										Toast.makeText(getActivity(), "存档撤销", Toast.LENGTH_SHORT).show();
										Log.i("idhao", "response.isSuccess()="+response.isSuccess());
									}else{
										// refused: the row and its cached copy stay, as the server kept it
										Toast.makeText(getActivity(), "存档失败", Toast.LENGTH_SHORT).show();
										return;
									}
									Log.i("info", "response:"+response);
									// The row is removed and EMPTY_NACH is chosen; the list shows
									// that view only once it has no rows left.
									mAdapter.deleteNews(data);
									mEmpty.switchView(EmptyView.EMPTY_NACH);
									// The cache removal runs off the main thread, and newThread
									// keeps only the most recent such thread.
									newThread=new Thread(new Runnable() { 
										@Override
										public void run() { 									 
											mApi.removeCache(NEWS_TYPE_ARCHIVE,data.newsId); 
										}
									});
									 
									newThread.start();
                                 
								}
							});
						}
					})  
					.setNegativeButton("取消",  
							new View.OnClickListener() { 
						@Override
						public void onClick(View v) {

						}
					}).show(); 
				}
				else if(NEWS_TYPE_FAVOURITE.equals(newsType)){
					mApi.favouriteNews(data.newsId,false,new BaseApi.ResponseListener<Void>() {
						@Override
						public void onResponse(Result<Void> response) {
							// a refusal keeps the row and its cached copy, as the server kept the favourite
							if(response == null || !response.isSuccess()){
								Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
								return;
							}
							
							Toast.makeText(getActivity(), "已删除", Toast.LENGTH_SHORT).show();
							mAdapter.deleteNews(data);
							newThread=new Thread(new Runnable() { 
								@Override
								public void run() { 									 
									mApi.removeCache(NEWS_TYPE_FAVOURITE,data.newsId); 
								}
							});
							newThread.start();
						}
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
							// On a network error the row is still removed from the list, but
							// removeCache is not called.
							mAdapter.deleteNews(data);
						}
					});
				}
			}

			@Override
			public void onArchive(final NewsData data) {
				// True only on the archive page, and passed to archive as its first argument, the
				// same value the archive-page delete sends.
				boolean isArchive=false;
				if(NEWS_TYPE_ARCHIVE.equals(newsType)){
				 isArchive=true;
					
				}else {
				 isArchive=false;
				}
				// The item is handed to this page's own parent before the server answers, so it
				// shows up elsewhere even if the call fails.
				((FavFragment) getParentFragment()).insertIntoArchive(data, imageHost);
				isCreate =true;
				Log.i("idhao","cunid==="+data.newsId);
				mApi.archive(isArchive, data.newsId, new BaseApi.ResponseListener<Void>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("error: " + error.toString());
						Toast.makeText(getActivity(), "存档败", Toast.LENGTH_SHORT).show();
					}
					
					@Override 
					public void onResponse( Result<Void> response) {
						if(response.isSuccess()){
							Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getActivity(), "存档失败", Toast.LENGTH_SHORT).show();
						}
						// The row and its favourite cache entry are removed whether the server
						// accepted or refused; only onErrorResponse leaves the row in place. The
						// cache key is NEWS_TYPE_FAVOURITE even on an archive page.
						mAdapter.deleteNews(data);
						newThread=new Thread(new Runnable() { 
							@Override 
							public void run() { 									 
								mApi.removeCache(NEWS_TYPE_FAVOURITE,data.newsId); 
							}
						});
						newThread.start();
					}
				});
				
			} 
		});
	}  
 
	/**
	 * When there is no adapter, the rows that arrive build one through fillData. The image host is
	 * replaced only by a non-empty value.
	 */
	private void appendData(List<NewsData> newsList, String imageHost) {
		if (mAdapter != null && !TextUtils.isEmpty(imageHost)) {
			mAdapter.setImageHost(imageHost);
		}
		if (mAdapter == null) { 
			fillData(newsList, imageHost);
		} else {
			mAdapter.appendNews(newsList);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the adapter cleared, onLoadMore, insertSingle and the receiver all treat the list as
		// not yet shown.
		mAdapter = null;
		isLoadData = false;
		// Pairs with the registration in initReceiver, which runs from onActivityCreated.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops requests still pending in mApi once the fragment itself is destroyed.
		mApi.stop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
	}

	@Override
	public void onRefresh() {
		
	}
	
	/**
	 * Stops any load-more before starting the list's refresh animation; because onRefresh is
	 * empty, no data is fetched.
	 */
	public void autoRefresh(){
		mListView.stopLoadMore();
		mListView.autoRefresh();
	}
	
	@Override
	public void onLoadMore() {
		// Load-more only goes ahead once a list has been filled; otherwise the footer is stopped
		// and loading is turned off.
		if(mAdapter != null && mListView != null){
		getMoreNews(nextPage);
	
		}else {
			mListView.stopLoadMore();
			mListView.setPullLoadEnable(false);
		}
		
	}
 
	/**
	 * With an adapter, one row is added. If loading has started but no adapter exists yet, a
	 * one-row list is built with the given host. Otherwise the item is dropped.
	 */
	public void insertSingle(NewsData data ,String host){
		if(mAdapter != null){
		mAdapter.insertSingle(data); 
		Log.i("idhao", "deid==="+data.newsId);
		}else if(this.isLoadData){
			List<NewsData> oneRow = new ArrayList<NewsData>();
		    oneRow.add(data);
			fillData(oneRow,  host);
		}
	} 
    
	/**
	 * fromCache changes the handling: cache responses neither stop the refresh nor switch the
	 * empty view on missing data, and they trigger the network load, while network failures show
	 * EMPTY_FAILED.
	 */
	private class NewsListResult implements BaseApi.ResponseListener<NewsResultList> {
		private final boolean isFromCache;
		public NewsListResult(boolean fromCache) {
			isFromCache = fromCache;
		}

		@Override
		public void onResponse(Result<NewsResultList> resp) {
			if(!isFromCache){
			mListView.stopRefresh();
			
			}
			Log.i("info", newsType);

			if (resp != null && resp.data != null && resp.data.list != null) {
				// For example, a response with page 2 makes the next load-more ask for page 2, and
				// -1 disables load-more.
				nextPage = resp.data.page;
				if(nextPage ==-1){
					mListView.setPullLoadEnable(false);
				}
				fillData(resp.data.list, resp.data.imageHost);
				Log.i("nextpage---", "nextpager==="+nextPage);
			} else {
				if(!isFromCache)
				mEmpty.switchView(EmptyView.EMPTY_NON); 
			}

			// The network load follows every cache response, even one without data; a cache error
			// starts no network load.
			if (isFromCache) {
				getNewsListFromNet(1);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.i("info", "失败"+error.toString());
			if(!isFromCache){
			mListView.stopRefresh();
			mEmpty.switchView(EmptyView.EMPTY_FAILED);
			}
		}
	}
	private class AppendNewsResult implements BaseApi.ResponseListener<NewsResultList> {
		@Override
		public void onResponse(Result<NewsResultList> resp) {
			// The footer spinner always stops first. Missing data leaves nextPage unchanged, so
			// the same page is requested the next time.
			mListView.stopLoadMore();
			if (resp != null && resp.data != null && resp.data.list != null) {
				nextPage = resp.data.page;
				if(nextPage ==-1){
					mListView.setPullLoadEnable(false);
				}
				appendData(resp.data.list, resp.data.imageHost);
				
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			mListView.stopLoadMore();
		}}
	
	

	private class NewsOptionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Broadcasts are ignored on archive pages, without an item, or before the first load;
			// with no adapter yet, they are dropped.
			if (NEWS_TYPE_ARCHIVE.equals(newsType)) {
				return;
			}

			final NewsData newsData = (NewsData) intent.getSerializableExtra(
					"instance");
			if (newsData == null) {
				return;
			}

			if (!isLoadData) {
				return;
			}

			if (ACTION_FAV_INSERT.equals(intent.getAction())) {
				if (mAdapter != null) {
					mAdapter.insertSingle(newsData);
				} 
			} else if (ACTION_FAV_REMOVE.equals(intent.getAction())) {
				if (mAdapter != null) {
					mAdapter.deleteNews(newsData);
				}
			}
		}
	}

	
}
