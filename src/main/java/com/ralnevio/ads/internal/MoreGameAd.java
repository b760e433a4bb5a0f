/*
 * Controller for a "more games" ad. It can start a download through mClient, float over an
 * activity, fill a parent view, or launch AdActivity full screen. Show calls follow
 * InterstitialAd's order of checks, but while a load is running or after an error they place the
 * view at once in a pending state and set mIsRealTime, so onPageFinished records the display when
 * the page arrives. Each display registers a broadcast receiver for download events and queries
 * downloaded and downloading apps. buildExtraJson reports installed, downloading and downloaded
 * package names as comma-separated strings, and destroy calls dismiss, which unregisters the
 * receiver.
 */
package com.ralnevio.ads.internal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ralnevio.ads.AdActivity;
import com.ralnevio.ads.AdConfig;
import com.ralnevio.data.DownloadedAppInfo;
import com.ralnevio.engine.AdConstants;
import com.ralnevio.engine.AppQueryListener;
import com.ralnevio.exception.PBException;
import com.ralnevio.response.AdResponse;
import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.util.PBLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MoreGameAd extends AdController implements AppQueryListener {

	private String pageUrl = null;

    private boolean initialized = false;

    private PBException lastException = null;
    
    /**
     * Sent as the sf value appended to the page URL in the show log.
     */
    private int displayMode = 1;
	/**
	 * ad
	 */
	private AdResponse response = null;
	
	/**
	 * Guards registration so the receiver is added at most once and removed only if it was added.
	 */
	private boolean receiverRegistered = false;

	static final String TAG = MoreGameAd.class.getName();

	/**
	 * Seconds; unlike InterstitialAd, any non-negative plpd is used, and 0 makes the show methods
	 * reload on every call.
	 */
	private long refreshInterval = 3600L;

	private long lastLoadTime = 0L;

	/**
	 * Set while the ad is shown in a view; float and full-screen shows set it to null.
	 */
	private ViewGroup parentView = null;
	
	/**
	 * Placement id of the current show, used by onPageFinished when a deferred display completes.
	 */
	private String placementId = null;

	public MoreGameAd(AdConfig config, Context context, String pubid) {
		super(config, context, pubid, null);

	}

	/**
	 * Registers this object as the query listener first, so both query results arrive at
	 * onDownloadedAppQueryDone and onDownloadingAppQueryDone.
	 */
	public void startAppQuery() {
		if (null != mClient) {
			mClient.setAppQueryListener(this);
			mClient.queryDownloadedApps();
			mClient.queryDownloadingApps();
		}
	}
	
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}
	
	public void showMoreGame(Activity aty) throws PBException {
		// When the more-game type is "0", a download starts instead of a show; any other value
		// shows the floating view at full scale with an empty placement id.
		if ("0".equals(mbBanner_MoreGameType)) {
			if (null != mClient) {
				PBLog.d(TAG, "config server:"+ mbButton_MoreGameType);
				mClient.startDownload("com.shen.market", AdConstants.defaultApkName, null, null, getAdType(), true);
			}
		} else {
			showFloatView(aty, 1.0, "");
		}
	}
	
	public void showMoreGameWithScale(Activity aty, double scale, String placementId) throws PBException {
		if ("0".equals(mbButton_MoreGameType)) {
			if (null != mClient) {
				PBLog.d(TAG, "config server:"+ mbButton_MoreGameType);
				mClient.startDownload("com.shen.market",
						AdConstants.defaultApkName, null, null, getAdType(), true);
			}
		} else {
			showFloatView(aty, scale, placementId);
		}
	}
	
	/**
	 * A full-screen show hands the last loaded response to AdActivity; no readiness or network
	 * check is made here.
	 */
	public void showFullScreen(Activity context, String placementId) throws PBException {
		this.placementId = placementId;
		this.parentView = null;
		if (context != null) {
			mContext = context;
			launchAdActivity(placementId, false);
		}
	}

	public void showInView(ViewGroup parent, String placementId) throws PBException {
		
		parentView = parent;
		this.placementId = placementId;
		parentView.setTag("");
		
		// Any type other than "1" starts a download; a null type or "1" falls through to showing.
		if (mbButton_MoreGameType != null
				&& !mbButton_MoreGameType.equals("1")) {
			if (null != mClient) {
				PBLog.d(TAG, "config server:"+ mbButton_MoreGameType);
				mClient.startDownload("com.shen.market",
						AdConstants.defaultApkName, null, null, getAdType(), true);
			}
		} else {

			PBLog.i("xdebug", "isReady : " + isReady() + ", mIsRefreshing : " + mIsRefreshing);
			// While a load is running, the view is put in the parent with flag true, and the show
			// completes once that load's page finishes; no other branch runs.
			if (!isReady() && mIsRefreshing) {
				logNotReady();

				if (mView == null) {
					mView = new AdDisplayView(mContext,
							8, mHandler);
				}

				mView.showInParent(parentView, true);
				mIsRealTime = true;
			} else if (mContext != null && !ConnectionUtil.isNetworkAvailable(mContext)) {
				lastException = new PBException(
						2000,
						"Network is not connected");
				logError(lastException);

				if (mView == null) {
					mView = new AdDisplayView(mContext,
							8, mHandler);
				}
				mView.showInParent(parentView, false);
				mView.showError();
			} else if (lastException != null) {
				handleLoadError(lastException);
				mIsReady = false;
				PBLog.i("xdebug", "normal mException : "
						+ lastException.getErrorCode());
				loadAd(mAdRequest);
				mIsRealTime = true;

				if (mView == null) {
					mView = new AdDisplayView(mContext,
							8, mHandler);
				}
				mView.showInParent(parentView, true);

			} else if (!isReady() && !mIsRefreshing) {
				PBException exception = new PBException(2005,
						"Ad is closed or not loadAd");
				mHandler.obtainMessage(10007, exception).sendToTarget();
			} else if (refreshInterval != 0
					&& (System.currentTimeMillis() - lastLoadTime) < refreshInterval * 1000) {
				mView.showInParent(parent, false);
				onAdDisplayed(placementId);
			} else {
				mIsReady = false;
				mIsRefreshing = false;
				mView = new AdDisplayView(mContext,
						8, mHandler);
				
				mIsRealTime = true;
				mView.showInParent(parentView, true);
				loadAd(mAdRequest);
			}
		}

	}


	
	private void handleLoadError(PBException exception) {
		int errorCode = exception.getErrorCode();
		if (errorCode != 2000) {
			logError(exception);
		} else {
			mNoNetWorkTimes++;
		}
	}
	
	private void showFloatView(Activity aty, double scale, String placementId) throws PBException {
		if (aty == null) {
			PBLog.i("activity is null");
			return;
		}
		
		// Example: 0.4 or 1.2 throws 2007, while 0.5 and 1.0 are accepted.
		if (scale < 0.5 || scale > 1.0) {
			throw new PBException(
					2007,
					"Parameter \"scale\" is out of bound ,must between 0.5 ~ 1.0");
		}
		
		this.placementId = placementId;
		parentView = null;
		mContext = aty;

		if (!isReady() && mIsRefreshing) {
			logNotReady();

			if (mView == null) {
				mView = new AdDisplayView(mContext,
						8, mHandler);
			}
			mView.showInActivity(aty, scale, true);
			mIsRealTime = true;
		} else if (!ConnectionUtil.isNetworkAvailable(mContext)) {
			lastException = new PBException(
					2000,
					"Network is not connected");
			logError(lastException);

			if (mView == null) {
				mView = new AdDisplayView(mContext,
						8, mHandler);
			}
			mView.showInActivity(aty, scale, false);
			mView.showError();
		} else if (lastException != null) {
			handleLoadError(lastException);
			mIsReady = false;
			if (ConnectionUtil.isNetworkAvailable(mContext)) {
				PBLog.i("xdebug", "floatView mException : "
						+ lastException.getErrorCode());
				loadAd(mAdRequest);
				mIsRealTime = true;
				if (mView == null) {
					mView = new AdDisplayView(mContext,
							8, mHandler);
				}
				
				mView.showInActivity(aty, scale, true);
			}

		} else if (!isReady() && !mIsRefreshing) {
			PBException exception = new PBException(2005,
					"Ad is closed or not loadAd");
			mHandler.obtainMessage(10007, exception).sendToTarget();
		} else if (refreshInterval != 0
				&& (System.currentTimeMillis() - lastLoadTime) < refreshInterval * 1000) {
			mView.showInActivity(aty, scale, false);
			onAdDisplayed(placementId);
		} else {
			mIsReady = false;
			mIsRefreshing = false;
			mView = new AdDisplayView(mContext,
					8, mHandler);
			mView.showInActivity(aty, scale, true);
			mIsRealTime = true;
			loadAd(mAdRequest);
		}
	}
	
	/**
	 * Every display registers the download receiver and refreshes both app queries; each completed
	 * query starts an AppStatusTask.
	 */
	private void onAdDisplayed(String pid) {
		mHandler.sendEmptyMessage(10005);
		registerDownloadReceiver();
		mShowStartTime = System.currentTimeMillis();
		StringBuilder builder = new StringBuilder();
		builder.append(pageUrl);
		builder.append("&sf=");
		builder.append(displayMode);
		// The show is logged with the loaded page URL plus "&sf=" and the display mode, so mode 1
		// appends &sf=1.
		mLogUtil.logShow(getAdType(), builder.toString(), pid);
		if (null != mClient) {
			mClient.setAppQueryListener(this);
			mClient.queryDownloadedApps();
			mClient.queryDownloadingApps();
		}
	}
	
	private void launchAdActivity(String placementID, boolean realTime) {
		Intent intent = new Intent(mContext,
				AdActivity.class);
		intent.putExtra("adtype", getAdType());
		// response stays null until a load completes, so a full-screen show before that passes
		// null.
		intent.putExtra("response", response);
		intent.putExtra("placementid", placementID);
		intent.putExtra("pubid", getPublisherID());
		intent.putExtra("appv", getAppVersion());
		// The realTime flag is sent under the "err" key.
		intent.putExtra("err", realTime);

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mContext.startActivity(intent);
	}

	private void logError(PBException exception) {
		int errorCode = exception.getErrorCode();
		String errorMsg = exception.getErrorMsg();
		StringBuilder builder = new StringBuilder();
		builder.append("adtype=");
		builder.append(getAdType());

		mLogUtil.logError(errorCode, errorMsg, builder.toString());
	}
	
	private void logNotReady() {
		mLogUtil.logNotReady(getAdType());
	}

	private void registerDownloadReceiver() {
		if (mContext == null || receiverRegistered) {
			return;
		}

		PBLog.d(TAG, "register moregame receiver.");
		IntentFilter filter = new IntentFilter(
				AdConstants.actionDownloadFinish);
		filter.addAction("com.ralnevio.action.start_download");
		filter.addAction("com.ralnevio.action.installed");
		// Registered on the application context, so unregisterDownloadReceiver must unregister on that
		// same context.
		mContext.getApplicationContext().registerReceiver(
				downloadReceiver, filter);
		receiverRegistered = true;
	}

	private void unregisterDownloadReceiver() {
		if (mContext == null || !receiverRegistered) {
			return;
		}
		PBLog.d(TAG, "unregister moregame receiver.");
		mContext.getApplicationContext().unregisterReceiver(
				downloadReceiver);
		receiverRegistered = false;
	}

	/**
	 * Package-visible; returns an empty object when no context is set.
	 */
	final JSONObject buildExtraJson() {
		JSONObject object = new JSONObject();

		if (mContext != null) {
			addInstalledApps(object);
			addDownloadInfo(object);
		}

		return object;
	}
	
    private void addInstalledApps(JSONObject object) {
    	List<PackageInfo> packages = mContext.getPackageManager()
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

    	StringBuilder sbInstalled = new StringBuilder();
        for (PackageInfo packageInfo : packages) {
            
            // Packages flagged as system apps or updated system apps are left out.
            if(!isSystemApp(packageInfo.applicationInfo)) {
            	sbInstalled.append(packageInfo.packageName).append(",");
            }
        }
        
        if (sbInstalled.length() > 0) {
			try {
				// The trailing comma is dropped, so packages a and b give "a,b".
				object.put("installed", sbInstalled.subSequence(0, sbInstalled.length() - 1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
    
    private static boolean isSystemApp(ApplicationInfo app) {
        return ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ||
                ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

	private void addDownloadInfo(JSONObject object) {
		ArrayList<DownloadedAppInfo> downloadedinfos = null;
		ArrayList<String> listDownloadings = null;
		StringBuilder sbDownloaded = new StringBuilder();

		if (mClient != null) {
			downloadedinfos = mClient.getDownloadedApps();
			listDownloadings = mClient.getDownloadingApps();
		}

		if (downloadedinfos != null) {
			long start = System.currentTimeMillis();
			// Each downloaded record maps to a file under the external download directory; its
			// package name is read from the APK, and files that fail to parse are skipped.
			for (DownloadedAppInfo info : downloadedinfos) {
				String fPath = Environment.getExternalStorageDirectory()
						+ File.separator + AdConstants.downloadDir
						+ File.separator + info.getFileName();
				try {
					String pkg = ConnectionUtil.getApkPackageName(new File(fPath),
							mContext);
					if (pkg != null) {
						PBLog.d("xdebug", "downloaded pkg : " + pkg);
						sbDownloaded.append(pkg).append(",");
					}
				} catch (Exception e) {
					// ignore

				}
			}
			PBLog.i("PARES TOTAL TIME:" + (System.currentTimeMillis() - start));
		}

		StringBuilder sbDownloading = new StringBuilder();
		if (listDownloadings == null) {
			PBLog.i("xdebug", "downloadinglist == null");
		} else if (listDownloadings.size() == 0) {
			PBLog.e("xdebug", "downloading size 0");
		} else {
			for (String pkg : listDownloadings) {
				// contains is a substring test on the joined list, so a package whose name is part
				// of a listed name also counts as present.
				if (pkg != null
						&& !sbDownloaded.toString().contains(pkg)) {
					PBLog.d("xdebug", "downloading pkg : " + pkg);
					sbDownloading.append(pkg).append(",");
				}
			}
		}
		// Loose APKs in the download directory count as downloaded when they are not listed yet
		// and not installed, judged by the package having no launch intent.
		File dir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + AdConstants.downloadDir);
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile()
							&& file.getName().endsWith(".apk")) {
						try {
							String pkg = ConnectionUtil.getApkPackageName(file,
									mContext);
							if (!TextUtils.isEmpty(pkg)
									&& !sbDownloaded.toString().contains(
											pkg)
									&& !sbDownloading.toString()
											.contains(pkg)) {
								if (mContext.getPackageManager()
										.getLaunchIntentForPackage(pkg) == null) {
									PBLog.d("xdebug",
											"downloaded local pkg : " + pkg);
									sbDownloaded.append(pkg).append(",");
								}
							}
						} catch (Exception e) {
							// ignore
						}
					}
				}
			}
		}

		// The "downing" key holds in-progress packages and "download" holds finished ones, each
		// without the trailing comma.
		if (sbDownloading.length() > 0) {
			try {
				object.put("downing",
						sbDownloading.subSequence(0,
								sbDownloading.length() - 1));

				PBLog.i("xdebug",
						"sbDownloading : " + sbDownloading.toString());
			} catch (JSONException e) {
				PBLog.d(TAG, "construct downloaded list failed");
			}
		}

		if (sbDownloaded.length() > 0) {
			try {
				object.put("download",
						sbDownloaded.subSequence(0,
								sbDownloaded.length() - 1));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDownloadingAppQueryDone(boolean flag) {
		if (mContext != null) {
			PBLog.i("onDownloadingAppQueryDone-checkAppStatus");
			// Each query completion starts its own AppStatusTask, so one startAppQuery can start
			// two tasks.
			new AppStatusTask(this).execute();
		}
	}

	public void markNotReady() {
		mIsReady = false;
	}

	@Override
	public void onDownloadedAppQueryDone(boolean flag) {
		if (mContext != null) {
			PBLog.i("onDownloadedAppQueryDone-checkAppStatus");
			new AppStatusTask(this).execute();
		}
	}

	/**
	 * Created along with the object, so the same receiver instance is registered and later
	 * unregistered.
	 */
	private BroadcastReceiver downloadReceiver = new MoreGameReceiver(this);

	@Override
	public void destroy() {
		// dismiss runs first, so the view and receiver are released before the state is reset.
		dismiss();
		lastException = null;
		mIsReady = false;
		mIsRefreshing = false;
		mView = null;
		super.destroy();
	}

	@Override
	public void dismiss() {
		if (null != mView) {
			mView.dismiss();
		}
		unregisterDownloadReceiver();

		mHandler.sendEmptyMessage(10006);

		parentView = null;
	}

	@Override
	protected int getAdType() {
		return 3;
	}

	@Override
	protected void loadAdWithWebview(AdResponse response) {
		if (mContext != null) {
			// Unlike InterstitialAd, an existing view is reused, so a view already placed as
			// pending receives the new response.
			if (mView == null) {
				mView = new AdDisplayView(mContext,
						8, mHandler);
			}
			mView.loadResponse(response);
			this.response = response;

			// Example: a plpd of 0 gives 0, so every show reloads; 7200 gives 7200; a negative
			// value gives 3600.
			if (response.getPlpd() >= 0) {
				refreshInterval = response.getPlpd();
			} else {
				refreshInterval = 3600L;
			}
			lastLoadTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onPageFinished(String url) {
		mHandler.sendEmptyMessage(10004);
		PBLog.i("xdebug", "onPageFinished");
		pageUrl = url;
		mIsReady = true;
		// Completes a display deferred by a pending show; the flag is cleared first so this
		// happens once per load.
		if (mIsRealTime) {
			mIsRealTime = false;
			onAdDisplayed(placementId);
		}
		mLogUtil.logPageLoaded(url, System.currentTimeMillis() - mLoadStartTime,
				getAdType());

		if (mView != null) {
			mView.onPageLoaded();
		}

	}

	@Override
	public void onRequestReturnError(PBException exception) {
		// The error is kept for the next show call, which reloads; mIsRealTime is cleared so no
		// pending display completes.
		mIsReady = true;
		lastException = exception;
		mIsRealTime = false;
		if (mView != null) {
			mView.showError();
		}
	}

	@Override
	public void onRequestReturnSuccess() {
		lastException = null;
	}
}
