package com.ralnevio.richread.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.data.ChannelData;
import com.ralnevio.richread.data.ChannelOnResult;
import com.ralnevio.richread.data.CommentData;
import com.ralnevio.richread.data.CommentDataResult;
import com.ralnevio.richread.data.HotNewsList;
import com.ralnevio.richread.data.NewsData;
import com.ralnevio.richread.data.NewsDetailResultData;
import com.ralnevio.richread.data.NewsList;
import com.ralnevio.richread.data.NewsResultList;
import com.ralnevio.richread.data.PraiseResultData;
import com.ralnevio.richread.data.ReadResult;
import com.ralnevio.richread.utils.SerializableDiskCache;

/**
 * News: channels, lists, detail, comments, praise, rewards, favourites and archive. The first
 * page of each list and each detail are cached; the favourite and archive lists under their list
 * type, "favourite" and "archive".
 */
public class NewsApi extends BaseApi {

	private static final String CACHE_FAVOURITE = "favourite";
	private static final String CACHE_ARCHIVE = "archive";

	private Request<?> mCommentRequest;

	public void getNewsChannel(ResponseListener<ChannelData[]> listener) {
		performGetRequest(url("/news/channels"), listener, ChannelData[].class);
	}

	public void getNewsListFromCache(int channelId, ResponseListener<NewsList> listener) {
		performCacheRequest("news_list_" + channelId, listener);
	}

	/**
	 * direction 0 (NewsData.NEWS_MORE): the newest page, or with utime the page older than it;
	 * direction 1 (NewsData.NEWS_LATEST): what is newer than the window stime..etime.
	 */
	public void getNewsListFromNet(int direction, int channelId, String stime, String etime, String utime,
			ResponseListener<NewsList> listener) {
		if (direction == NewsData.NEWS_MORE && TextUtils.isEmpty(utime)) {
			listener = new CacheResultListener<NewsList>("news_list_" + channelId, listener);
		}
		performGetRequest(url("/news/list", "cid", String.valueOf(channelId), "direction", String.valueOf(direction),
				"stime", stime, "etime", etime, "utime", utime), listener, NewsList.class);
	}

	public void getNewsDetailFromCache(String newsId, ResponseListener<NewsDetailResultData> listener) {
		performCacheRequest("news_detail_" + newsId, listener);
	}

	public void getNewsDetailFromNet(String newsId, ResponseListener<NewsDetailResultData> listener) {
		performGetRequest(url("/news/detail", "id", newsId),
				new CacheResultListener<NewsDetailResultData>("news_detail_" + newsId, listener),
				NewsDetailResultData.class);
	}

	public void read(String newsId, ResponseListener<ReadResult> listener) {
		performPostRequest(url("/news/read"), params("id", newsId), listener, ReadResult.class);
	}

	/** Comments older than time, newest first; an empty time gives the newest. */
	public void getCommentList(String newsId, String time, ResponseListener<CommentDataResult> listener) {
		performGetRequest(url("/news/comments", "id", newsId, "time", time), listener, CommentDataResult.class);
	}

	/** replyId "0" or empty comments the news itself. */
	public void submitComment(String newsId, String content, String replyId, ResponseListener<CommentData> listener) {
		mCommentRequest = performPostRequest(url("/news/comment"),
				params("id", newsId, "content", content, "reply", replyId == null ? "" : replyId), listener,
				CommentData.class);
	}

	public void cancelComment() {
		if (mCommentRequest != null) {
			mCommentRequest.cancel();
		}
	}

	/** Praises the comment commentId, or with an empty one the news newsId. */
	public void praise(String newsId, String commentId, ResponseListener<PraiseResultData> listener) {
		performPostRequest(url("/news/praise"), params("id", newsId, "cid", commentId), listener,
				PraiseResultData.class);
	}

	public void shared(String newsId, ResponseListener<Void> listener) {
		performPostRequest(url("/news/share"), params("id", newsId), listener, Void.class);
	}

	public void favouriteNews(String newsId, boolean fav, ResponseListener<Void> listener) {
		performPostRequest(url("/news/favourite"), params("id", newsId, "fav", fav ? "1" : "0"), listener,
				Void.class);
	}

	/** archived true takes the news out of the archive; false archives it, out of the favourites. */
	public void archive(boolean archived, String newsId, ResponseListener<Void> listener) {
		performPostRequest(url("/news/archive"), params("id", newsId, "archived", archived ? "1" : "0"), listener,
				Void.class);
	}

	public void getFavNewsFromCache(ResponseListener<NewsResultList> listener) {
		performCacheRequest(CACHE_FAVOURITE, listener);
	}

	public void getFavNewsFromNet(int page, ResponseListener<NewsResultList> listener) {
		getPage("/news/favourites", CACHE_FAVOURITE, page, listener);
	}

	public void getArchiveFromCache(ResponseListener<NewsResultList> listener) {
		performCacheRequest(CACHE_ARCHIVE, listener);
	}

	public void getArchiveFromNet(int page, ResponseListener<NewsResultList> listener) {
		getPage("/news/archives", CACHE_ARCHIVE, page, listener);
	}

	private void getPage(String path, String cacheKey, int page, ResponseListener<NewsResultList> listener) {
		if (page == 1) {
			listener = new CacheResultListener<NewsResultList>(cacheKey, listener);
		}
		performGetRequest(url(path, "page", String.valueOf(page)), listener, NewsResultList.class);
	}

	/** Drops the news from the cached list of listType, "favourite" or "archive". */
	public void removeCache(String listType, String newsId) {
		NewsResultList cached = (NewsResultList) SerializableDiskCache.readObject(listType, RichReader.S_CTX);
		if (cached != null && cached.list != null) {
			NewsData data = new NewsData();
			data.newsId = newsId;
			cached.list.remove(data);
			SerializableDiskCache.saveObject(cached, listType, RichReader.S_CTX);
		}
	}

	/** Whether the channel of this package is open for the given version code. */
	public void channel(String channel, String versionCode, ResponseListener<ChannelOnResult> listener) {
		performGetRequest(url("/news/switch", "channel", channel, "version", versionCode), listener,
				ChannelOnResult.class);
	}

	public void getHotNews(ResponseListener<HotNewsList> listener) {
		performGetRequest(url("/news/hot"), listener, HotNewsList.class);
	}
}
