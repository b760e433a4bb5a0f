/*
 * Interstitial ad controller built on AdController. A load fills an AdDisplayView through
 * loadAdWithWebview, and onPageFinished marks it ready. showAd and showInView then choose what to
 * do from the shared state: mIsReady, mIsRefreshing, lastException, network status and the age of
 * the load. When no request exists yet, a show call starts a load and records requestType, so
 * InterstitialAdListener can finish the show when onReceiveAd arrives. Display time and close mode
 * are kept in fields so each new view gets them through applyViewSettings. After a failed load,
 * some stored error codes let a pre-downloaded ad be shown instead.
 */
package com.ralnevio.ads.internal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevio.ads.AdConfig;
import com.ralnevio.ads.AdRequest;
import com.ralnevio.engine.PreDownloadData;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.report.ReportData;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.util.PBLog;

public final class InterstitialAd extends AdController {
	private String pageUrl = null;

	/**
	 * Error from the most recent request; set by onRequestReturnError, cleared by
	 * onRequestReturnSuccess and destroy, and checked first by the show methods once a request
	 * exists.
	 */
	private PBException lastException = null;

	/**
	 * Set by markClosed; while true, dismiss does not start a new load.
	 */
	private boolean bClosed = false;

	/**
	 * A value of -1 means unset; applyViewSettings forwards closeMode and displayTime to a view
	 * only when they differ from -1.
	 */
	private int closeMode = -1;

	private int displayTime = -1;

	/**
	 * Seconds a loaded ad may be shown before a show call reloads instead; after a load it is
	 * never below 3600.
	 */
	private long refreshInterval = 3600L;

	/**
	 * Millisecond timestamp of the last loadAdWithWebview, compared against refreshInterval in the
	 * show methods.
	 */
	private long lastLoadTime = 0L;

	private String orientation = "0";

	private float scale = 0.9f;

	/**
	 * Listener supplied by the app; InterstitialAdListener forwards events to it after its own
	 * handling.
	 */
	AdListener userListener;

	private AdListener innerListener;

	private static final String TAG = InterstitialAd.class.getName();

	/**
	 * Static, so the round-robin over pre-downloaded ads continues across all InterstitialAd
	 * instances.
	 */
	private static int preDownloadIndex = 0;

	/**
	 * -1 means no deferred show, 0 means showInView and 1 means showAd;
	 * InterstitialAdListener.onReceiveAd reads it and resets it.
	 */
	int requestType = -1;

	public InterstitialAd(AdConfig config, Activity context, String pubid) {
		super(config, context, pubid, null);
		innerListener = new InterstitialAdListener(this);
	}

	@Override
	public void destroy() {
		if (mView != null) {
			mView.release();
			mView = null;
		}
		lastException = null;
		mIsReady = false;
		setRefresh(false);
		super.destroy();
	}

	@Override
	public void dismiss() {
		if (null != mView) {
			mView.dismiss();
		}

		// Unless markClosed has run, dismissing starts the next load so an ad can be ready for the
		// following show.
		if (!bClosed) {
			if (mAdRequest == null) {
				mAdRequest = new AdRequest();
			}
			super.loadAd(mAdRequest);
		}

		mHandler.sendEmptyMessage(10006);
	}

	@Override
	protected int getAdType() {
		return 2;
	}

	@Override
	protected void loadAdWithWebview(AdResponse response) {
		if (mContext != null) {
			if (mView != null) {
				mView = null;
			}

			mView = new AdDisplayView(mContext, 5, mHandler);
			applyViewSettings();
			mView.loadResponse(response);

			// Example: a plpd of 7200 gives a 7200 s interval, while 600 or 0 gives 3600.
			if (response.getPlpd() > 3600) {
				refreshInterval = response.getPlpd();
			} else {
				refreshInterval = 3600L;
			}

			try {
				// The display scale arrives as a percentage string, so "80" becomes 0.8; a value
				// that fails to parse keeps the previous scale, which starts at 0.9.
				scale = Float.parseFloat(response.getDisplayScale()) / 100;
			} catch (Exception e) {
				e.printStackTrace();
			}

			orientation = response.getOri();

			lastLoadTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onPageFinished(String url) {
		pageUrl = url;
		// Readiness is set only here, after the page has loaded, not when the response arrives.
		mIsReady = true;

		if (mView != null) {
			mView.setVisibility(View.VISIBLE);
		}

		mLogUtil.logPageLoaded(url, System.currentTimeMillis() - mLoadStartTime,
				getAdType());
		mHandler.sendEmptyMessage(10004);
	}

	@Override
	public void setAdListener(AdListener listener) {
		// The app's listener is set aside and the inner one installed, so a show deferred by
		// showAd or showInView completes before the app hears onReceiveAd.
		userListener = listener;
		super.setAdListener(innerListener);
	}

	@Override
	public void onRequestReturnError(PBException exception) {
		mIsReady = false;
		lastException = exception;
	}

	@Override
	public void onRequestReturnSuccess() {
		lastException = null;
	}

	private void handleLoadError(PBException exception) {
		int errorCode = exception.getErrorCode();
		// Error 2000, the no-network error, only increments mNoNetWorkTimes; every other code is
		// logged.
		if (errorCode != 2000) {
			logError(exception);
		} else {
			mNoNetWorkTimes++;
		}
	}

	public void markClosed() {
		bClosed = true;
	}

	public void setCloseMode(int mode) {
		if (mView != null) {
			mView.setCloseMode(mode);
		}
		closeMode = mode;
	}

	public void showAd(Activity activity) throws PBException {
		if (activity == null) {
			return;
		}
		this.mContext = activity;
		// With no request yet, the call records that an activity show is pending and starts a
		// load; onReceiveAd then calls showAd again to display it.
		if (getAdRequest() == null) {
			requestType = 1;
			AdRequest request = new AdRequest();
			super.setAdListener(innerListener);
			markClosed();
			loadAd(request);
		} else {

			// If a load is still running and nothing is ready, the caller gets error 2006.
			if (!isReady() && mIsRefreshing) {
				logNotReady();
				throw new PBException(2006,
						"Ad is not ready");
			}

			// A stored error triggers a reload, and retryOnActivity may show a pre-downloaded ad
			// in the meantime.
			if (lastException != null) {
				handleLoadError(lastException);
				loadAd(mAdRequest);
				retryOnActivity(lastException, activity, scale, mPlacementID);

			} else if (!ConnectionUtil.isNetworkAvailable(mContext)) {
				mIsReady = false;
				lastException = new PBException(
						2000,
						"no network connected");
				logError(lastException);
			} else if (!isReady() && !mIsRefreshing) {
				PBException exception = new PBException(2005,
						"ad is close or not loadAd");
				mHandler.obtainMessage(10007, exception).sendToTarget();
			} else if ((System.currentTimeMillis() - lastLoadTime) < refreshInterval * 1000) {
				mView.setIntersitialOrientation(orientation);
				mView.showInActivity(activity, scale, false);
				onAdDisplayed(mPlacementID);

				mLogUtil.logShow(getAdType(), pageUrl, mPlacementID);
				loadAd(null);
			} else {
				mIsReady = false;
				setRefresh(false);
				loadAd(mAdRequest);
			}
		}

	}

	public void showOnActivity(Activity activity, double scale, String placementID) {
		// Readiness is cleared even when no pre-downloaded ad can be shown.
		mIsReady = false;
		if (showPreDownloadAd()) {
			mView.showInActivity(activity, scale, false);
			onAdDisplayed(placementID);
		}
	}

	public void showInActivity(Activity activity, int orientation) {
		// Returns early when no context has been set yet, even though the given activity would
		// otherwise replace it.
		if (mContext == null) {
			return;
		}
		this.mContext = activity;
		mIsReady = false;

		mView = new AdDisplayView(mContext, 6, mHandler);
		applyViewSettings();
		mView.setDisplayOption(orientation);

		mView.showInActivity(activity, 0.9f, false);
		logDisplay(orientation);
	}

	/**
	 * Uses the same decision order as showAd but places the view in parent; the first call stores
	 * parent in mParent for the deferred show.
	 */
	public void showInView(ViewGroup parent) throws PBException {
		if (mContext == null) {
			return;
		}

		if (getAdRequest() == null) {
			requestType = 0;
			mParent = parent;
			AdRequest request = new AdRequest();
			super.setAdListener(innerListener);
			markClosed();
			loadAd(request);
		} else {
			if (!isReady() && mIsRefreshing) {
				logNotReady();
				throw new PBException(2006,
						"Ad is not ready");
			}

			if (lastException != null) {
				handleLoadError(lastException);
				loadAd(mAdRequest);
				retryOnView(lastException, parent, mPlacementID);
			} else if (!ConnectionUtil.isNetworkAvailable(mContext)) {
				mIsReady = false;
				lastException = new PBException(
						2000,
						"no network connected");
				logError(lastException);
			} else if (!isReady() && !mIsRefreshing) {
				PBException exception = new PBException(2005,
						"ad is close or not loadAd");
				mHandler.obtainMessage(10007, exception).sendToTarget();
			} else if ((System.currentTimeMillis() - lastLoadTime) < refreshInterval * 1000) {
				mView.setIntersitialOrientation(orientation);
				mView.showInParent(parent, false);
				onAdDisplayed(mPlacementID);

				mLogUtil.logShow(getAdType(), pageUrl, mPlacementID);
				loadAd(null);
			} else {
				mIsReady = false;
				setRefresh(false);
				loadAd(mAdRequest);
			}
		}
	}

	public void showOnView(ViewGroup parent, String placementID) {
		mIsReady = false;
		if (showPreDownloadAd()) {
			mView.showInParent(parent, false);
			onAdDisplayed(placementID);
		}
	}

	public void setDisplayTime(int time) {
		if (mView != null) {
			mView.setDisplayTime(time);
		}
		displayTime = time;
	}

	/**
	 * Clears readiness so the same loaded ad is not shown twice, and records when the show
	 * started.
	 */
	private void onAdDisplayed(String placementID) {
		mHandler.sendEmptyMessage(10005);
		mIsReady = false;
		mShowStartTime = System.currentTimeMillis();

		if (mClient != null) {
			mClient.notifyAdShown();
		}
	}

	private void retryOnActivity(PBException exception, Activity activity,
			double scale, String placementID) {

		int errorCode = exception.getErrorCode();
		// Code 2001 and codes 1006 to 1009 fall back to a pre-downloaded ad; 2000 and all other
		// codes show nothing.
		if (errorCode == 2001) {
			showOnActivity(activity, scale, placementID);
		} else if (errorCode != 2000) {
			switch (errorCode) {
			case 1006:
			case 1007:
			case 1008:
			case 1009:
				showOnActivity(activity, scale, placementID);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies the same code rules as retryOnActivity, but shows in a parent view.
	 */
	private void retryOnView(PBException exception, ViewGroup parent,
			String placementID) {
		int errorCode = exception.getErrorCode();
		if (errorCode == 2001) {
			showOnView(parent, placementID);
		} else if (errorCode != 2000) {
			switch (errorCode) {
			case 1006:
			case 1007:
			case 1008:
			case 1009:
				showOnView(parent, placementID);
				break;
			default:
				break;
			}
		}
	}

	private void logError(PBException exception) {
		int errorCode = exception.getErrorCode();
		String errorMsg = exception.getErrorMsg();
		StringBuilder builder = new StringBuilder();
		builder.append("adtype=");
		builder.append(getAdType());

		mLogUtil.logError(errorCode, errorMsg, builder.toString());
	}

	private void logDisplay(int orientation) {
		mLogUtil.logDisplayEvent(getAdType(), 40, 2, orientation, ReportData.REPORT_TYPE_AD_SHOW);
	}

	private void logNotReady() {
		mLogUtil.logNotReady(getAdType());
	}

	private boolean showPreDownloadAd() {
		if (mContext == null) {
			return false;
		}

		if (mPreDownAds == null || mPreDownAds.size() == 0) {
			PBLog.d(TAG, "no predown ads.");
			return false;
		}

		int size = mPreDownAds.size();
		// Example: with 3 pre-downloaded ads and an index of 4, slot 1 is used and the index
		// becomes 5; the index advances even when the chosen entry is rejected below.
		int index = preDownloadIndex % size;

		preDownloadIndex += 1;

		PreDownloadData data = mPreDownAds.get(index);

		// An entry of another ad type makes this call return false instead of trying the next
		// entry.
		if (data.getType() != getAdType()) {
			return false;
		}

		mView = new AdDisplayView(mContext, 7, mHandler);

		applyViewSettings();

		mView.setPreDownloadAd(data);

		mLogUtil.logPreDownloadDisplay(getAdType(), 4, data.getAdData(), ReportData.REPORT_TYPE_AD_SHOW);

		return true;
	}

	private void applyViewSettings() {
		if (mView != null && displayTime != -1) {
			mView.setDisplayTime(displayTime);
		}

		if (mView != null && closeMode != -1) {
			mView.setCloseMode(closeMode);
		}
		// The orientation is taken from mAdRequest, so a request must exist before any view is
		// configured.
		mView.setOrientation(mAdRequest.getOrientation());
	}
}
