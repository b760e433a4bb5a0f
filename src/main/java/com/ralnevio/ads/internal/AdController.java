package com.ralnevio.ads.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.ViewGroup;

import com.ralnevio.ads.AdConfig;
import com.ralnevio.ads.AdRequest;
import com.ralnevio.engine.PreDownloadData;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.v4.db.PreDownloadDao;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the ad controllers. loadAd runs the request on the executor; its answer comes back on
 * the main thread through mHandler (AdHandler), which also delivers the view's events and tells
 * the listener: 10004 the page finished, 10005 shown, 10006 dismissed, 10007 an error (obj: the
 * PBException).
 */
public abstract class AdController {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	protected Context mContext;

	protected final AdHandler mHandler;

	protected AdDisplayView mView;

	protected AdRequest mAdRequest;

	protected String mPlacementID;

	protected boolean mIsReady = false;

	/** Set while a load runs, from the request until its page has finished or it failed. */
	protected boolean mIsRefreshing = false;

	protected boolean mIsRealTime = false;

	protected long mLoadStartTime;

	protected long mShowStartTime;

	protected int mNoNetWorkTimes = 0;

	protected ViewGroup mParent;

	/** Ads downloaded before, shown when a request fails. */
	protected List<PreDownloadData> mPreDownAds;

	/** The more-games types of the server's last reply: "1" shows the ad, another downloads. */
	protected String mbBanner_MoreGameType;

	protected String mbButton_MoreGameType;

	protected DownloadClient mClient;

	protected final LogUtil mLogUtil;

	AdListener mListener;

	private final String mPublisherID;

	protected AdController(AdConfig config, Context context, String pubid, AdListener listener) {
		mContext = context;
		mPublisherID = pubid;
		mPlacementID = config == null ? null : config.getPlacementID();
		mListener = listener;
		mHandler = new AdHandler(this);
		mLogUtil = new LogUtil(context, pubid);
		mClient = new DownloadClient(context);
		// the SDK's database opens with the context ConnectionUtil keeps
		ConnectionUtil.init(context);
		mPreDownAds = new PreDownloadDao().queryAll();
	}

	protected abstract int getAdType();

	protected abstract void loadAdWithWebview(AdResponse response);

	protected abstract void onPageFinished(String url);

	public abstract void dismiss();

	public abstract void onRequestReturnError(PBException exception);

	public abstract void onRequestReturnSuccess();

	/**
	 * Requests an ad with the given request, or with the last one for null. Nothing starts while
	 * a load runs or before any request was given.
	 */
	public void loadAd(AdRequest request) {
		if (request != null) {
			mAdRequest = request;
		}
		if (mAdRequest == null || mIsRefreshing) {
			return;
		}
		setRefresh(true);
		mLoadStartTime = System.currentTimeMillis();
		executor.execute(new AdRequestTask(mContext, mAdRequest, this, mHandler));
	}

	public boolean isReady() {
		return mIsReady;
	}

	public void setRefresh(boolean refreshing) {
		mIsRefreshing = refreshing;
	}

	public AdRequest getAdRequest() {
		return mAdRequest;
	}

	public String getPlacementId() {
		return mPlacementID;
	}

	public String getPublisherID() {
		return mPublisherID;
	}

	/** The host app's version name, or "" when it has none. */
	public String getAppVersion() {
		try {
			String version = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/** Drops the answers and events not delivered yet. */
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
