/*
 * Runs a single shared manager for application-package downloads. download() reads the pkg and
 * dlappv values from the URL fragment. It launches an installed app or installs an
 * already-downloaded archive when that version is high enough; otherwise it builds a
 * DownloadRequest and either queues it or merges it with the running or queued request. State
 * lives in currentRequest, downloadQueue and pendingRequests, and follow-up work is posted as
 * numbered messages to the internal handler, with report URLs sent as message 9. initialize() must
 * run before download() does more than report an event, because it creates the executor, registers
 * the receiver and starts the database query thread.
 */
package com.ralnevio.engine;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.webkit.WebView;

import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.util.PBLog;
import com.ralnevio.util.UrlParams;
import com.ralnevio.v4.db.DownloadDao;
import com.ralnevio.v4.db.DownloadFileDao;
import com.ralnevio.v4.db.PackageDao;
import com.ralnevio.v4.db.PreDownloadDao;
import com.ralnevio.v4.net.ConnectivityListener;
import com.ralnevio.v4.net.ConnectivityMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager implements ConnectivityListener {

	private static final String TAG = "CoCoAdSDK-DownloadManager";
	/**
	 * Filled from the download table by queryPendingRequestFromDB while holding this list's own
	 * lock; onConnectivityChanged takes the same lock.
	 */
	ArrayList<DownloadRequest> pendingRequests = new ArrayList<DownloadRequest>();

	/**
	 * Static and filled from a WebView's settings only when still null, so the first constructed
	 * instance sets it for all later use.
	 */
	public static String userAgent = null;

	private boolean initialized;

	/**
	 * Capacity handed to DownloadQueue; when the queue refuses a request, enqueue returns false
	 * and download() takes its fallback branches.
	 */
	private static int queueSize = 5;
	/**
	 * Delay before message 6 is re-posted after an error, 5 * 1000 = 5000 ms.
	 */
	private static int retryDelayMs = 5 * 1000;
	private static int threadPoolSize = 4;

	private static int pendingLimit = 10;

	/**
	 * Executor for the HTTP requests
	 */
	private ExecutorService executor;

	/**
	 * Object to hold the queue
	 */
	DownloadQueue downloadQueue;

	/**
	 * The request being downloaded; null means idle, which download() uses to choose between
	 * queuing at once and merging with or waiting behind it.
	 */
	DownloadRequest currentRequest;

	Handler handler = new DownloadHandler(this);

	private static DownloadManager instance;

	ConnectivityMonitor connectivityMonitor;

	Context context;
	PackageManager packageManager;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;

	/**
	 * Lazy singleton guarded by the class lock; ctx and handler only matter on the first call, and
	 * later calls return the existing instance unchanged.
	 */
	public static synchronized DownloadManager getInstance(Context ctx,
			Handler handler) {
		if (instance == null)
			instance = new DownloadManager(ctx, handler);
		return instance;
	}

	/**
	 * Stays false until the first connectivity callback, so an early download() also posts message
	 * 21.
	 */
	boolean networkAvailable;

	private BroadcastReceiver receiver = new DownloadReceiver(this);
	DownloadCallback callback;

	/**
	 * Registers itself with the shared ConnectivityMonitor, so onConnectivityChanged can fire as
	 * soon as construction ends.
	 */
	private DownloadManager(Context ctx, Handler h) {
		PBLog.d(TAG, "Construct DownloadManager");
		this.context = ctx;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		packageManager = context.getPackageManager();
		downloadQueue = new DownloadQueue(queueSize, new PriorityComparator());
		downloadQueue.clear();
		pendingRequests.clear();
		callbackHandler = h;
		connectivityMonitor = ConnectivityMonitor.getInstance(context);
		connectivityMonitor.addListener(this);

		if (userAgent == null) {
			WebView webView = new WebView(context);
			userAgent = webView.getSettings().getUserAgentString();
		}
	}

	/**
	 * Caller's handler from getInstance; waitForCurrent sends it message -3 carrying the running
	 * request's package name.
	 */
	Handler callbackHandler;

	int networkType;

	Thread dbQueryThread;

	private Runnable dbQueryTask = new DbQueryTask(this);

	/**
	 * Handles an error code of the current download request.
	 * 
	 * @param errorCode
	 */
	void handleError(int errorCode) {
		PBLog.d(TAG, "errorCode:" + errorCode);
		switch (errorCode) {
		case 2102:
			downloadQueue.remove();
			handler.sendEmptyMessage(25);
			break;
		case 2107:
			downloadQueue.remove();
			handler.sendEmptyMessage(26);
			break;
		case 2109:
			DownloadFileDao fsDao = new DownloadFileDao();
			fsDao.delete(currentRequest.getDownloadId());
			DownloadDao downloadDao = new DownloadDao();
			downloadDao.delete(currentRequest.getDownloadId());
			downloadQueue.remove(currentRequest);
			break;
		case 2110:
			downloadQueue.remove();
			if (currentRequest != null) {
				// Only a high-priority request leads to message 24.
				if (currentRequest.getPriority() == Priority.HIGH) {
					handler.sendEmptyMessage(24);
				}
			}
			break;
		case 2205:
			downloadQueue.remove();
			break;
		default:
			break;
		}

		currentRequest.stop();
		currentRequest = null;
		dumpQueue();
		handler.sendEmptyMessageDelayed(6, retryDelayMs);
	}

	/**
	 * ACTION_VIEW with the package-archive MIME type passes the file to the system installer;
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context is not necessarily an Activity.
	 */
	void installApk(String fileName) {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		// 下载文件的绝对路径
		File apkFile = new File(fileName);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Returns true only when the package is installed at versionCode or higher and silent is
	 * false, and only then launches it. Example: installed 12, requested 10 launches and returns
	 * true; the same call with silent set returns false.
	 */
	private boolean tryOpenInstalled(String packageName, int versionCode,
			boolean silent) {
		boolean found = false;
		try {
			PBLog.d(TAG, "Before query packageName:" + packageName);
			PackageInfo installedAppPkgInfo = packageManager.getPackageInfo(
					packageName, 0);
			PBLog.d(TAG, "installedAppPkgInfo:"
					+ (installedAppPkgInfo == null ? "" : installedAppPkgInfo));
			if (installedAppPkgInfo != null) {
				if (installedAppPkgInfo.versionCode >= versionCode && !silent) {
					ConnectionUtil.launchApp(context,
							installedAppPkgInfo.packageName);
					found = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			PBLog.d(TAG, "Package:" + packageName + " not found.");
		}
		return found;
	}

	/**
	 * Returns null when the package is not installed.
	 */
	final PackageInfo getInstalledPackageInfo(String packageName) {
		PackageInfo installedAppPkgInfo = null;
		try {
			PBLog.d(TAG, "Before query packageName:" + packageName);
			installedAppPkgInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			PBLog.d(TAG, "Package:" + packageName + " not found.");
		}
		return installedAppPkgInfo;
	}

	/**
	 * Builds the report URL from currentRequest and passes it to the handler as the object of
	 * message 9.
	 */
	void reportData(int eventType, int shouldClearPendingEvents) {
		String url = ReportBuilder.buildFromRequest(currentRequest, eventType,
				shouldClearPendingEvents);
		PBLog.w(TAG, "reportData:" + url);
		handler.obtainMessage(9, url).sendToTarget();
	}

	/**
	 * The row is matched by the decoded last path segment, so ".../app%20one.apk" updates the row
	 * whose file_name is "app one.apk".
	 */
	private void updateAdInfo(String downloadUrl, String adInfo) {
		Uri uri = Uri.parse(downloadUrl);
		String fileName = uri.getLastPathSegment();
		fileName = Uri.decode(fileName);
		DownloadDao downloadDao = new DownloadDao();
		ContentValues values = new ContentValues();
		values.put("adInfo", adInfo);
		// quotes are doubled so the file name stays a single SQL literal
		downloadDao.update(values, "file_name='" + fileName.replace("'", "''")
				+ "'", null);
	}

	/**
	 * True only when PackageDao knows the package, the path resolves inside the download
	 * directory, the file exists, and the archive's versionCode is at least ver.
	 */
	private boolean isDownloadedApkCurrent(String packageName,
			String downloadUrl, int ver) {
		PackageInfo downloadedAppPkgInfo = null;
		Uri uri = Uri.parse(downloadUrl);
		String fileName = uri.getLastPathSegment();
		fileName = Uri.decode(fileName);
		String fullFileName = ConnectionUtil.getDownloadDir() + File.separator
				+ fileName;

		PackageDao pkgDao = new PackageDao();
		if (pkgDao.query(packageName) != null
				&& isInsideDownloadDir(fullFileName)) {
			File file = new File(fullFileName);
			if (file.exists()) {
				downloadedAppPkgInfo = packageManager.getPackageArchiveInfo(
						fullFileName, 0);
			}
		}

		PBLog.d(TAG, "downloadedAppPkgInfo:"
				+ (downloadedAppPkgInfo == null ? "" : downloadedAppPkgInfo));

		return downloadedAppPkgInfo != null
				&& downloadedAppPkgInfo.versionCode >= ver;
	}

	/**
	 * Both paths are made canonical so ".." segments and symlinks are resolved before the prefix
	 * test; the added separator keeps a base of "/dl" from accepting "/dl2/a.apk". Any IOException
	 * counts as outside.
	 */
	private static boolean isInsideDownloadDir(String fullFileName) {
		try {
			File base = new File(String.valueOf(ConnectionUtil.getDownloadDir()))
					.getCanonicalFile();
			File target = new File(fullFileName).getCanonicalFile();
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.getPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * A low-priority current request gets message 7 and the method returns true. Otherwise a
	 * non-silent call posts message 11 and notifies callbackHandler, event 2208 is reported, and
	 * false is returned, which makes download() pause the new request.
	 */
	private boolean waitForCurrent(String downloadUrl, String adInfo,
			boolean silent) {
		boolean found = false;
		PBLog.d(TAG, "CurrentRequest PRI:" + currentRequest.getPriority());
		if (currentRequest.getPriority() == Priority.LOW) {
			handler.sendEmptyMessage(7);
			found = true;
		} else {
			if (!silent) {
				handler.sendEmptyMessage(11);
				callbackHandler.obtainMessage(-3, 0, 0,
						currentRequest.getPkgName()).sendToTarget();
			}
			reportEvent(downloadUrl, adInfo, 2208);
		}
		return found;
	}

	/**
	 * Null when the file cannot be parsed as a package archive.
	 */
	final String getArchivePackageName(String downloadedFileName) {
		String packageName = null;
		PackageInfo downloadedAppPkgInfo = packageManager
				.getPackageArchiveInfo(downloadedFileName, 0);
		if (downloadedAppPkgInfo != null) {
			packageName = downloadedAppPkgInfo.packageName;
		}
		return packageName;
	}

	/**
	 * Only starts a thread while the field is null, so once it is set, later calls from initialize
	 * or connectivity changes do nothing.
	 */
	private void startDbQuery() {

		if (dbQueryThread == null) {
			dbQueryThread = new Thread(dbQueryTask, "AsyncDBQuery");
			dbQueryThread.start();
		}
	}

	private void deleteExpiredPreDownloads() {
		PBLog.d(TAG, "delete expire predown data.");

		PreDownloadDao predownDao = new PreDownloadDao();
		predownDao.deleteExpired();
	}

	/**
	 * Guarded by initialized, so repeat calls have no effect. Every stored download is marked
	 * paused (null where clause) before the query thread starts, but only when storage is
	 * available.
	 */
	public void initialize() {
		PBLog.d(TAG, "initialize");
		if (!initialized) {
			executor = Executors.newFixedThreadPool(threadPoolSize);

			IntentFilter filter = new IntentFilter();
			filter.addAction(AdConstants.actionDownloadFinish);
			filter.addAction(AdConstants.actionDownloadProgressDismiss);
			context.registerReceiver(receiver, filter);

			if (ConnectionUtil.isStorageAvailable()) {
				DownloadDao downloadDao = new DownloadDao();
				ContentValues values = new ContentValues();
				values.put("download_status", DownloadStatus.PAUSED);
				downloadDao.update(values, null, null);
			}
			startDbQuery();
			deleteExpiredPreDownloads();

			initialized = true;
		}
	}

	/**
	 * shutdown() lets already submitted tasks finish; clearing initialized allows a later
	 * initialize() to build a new executor and register the receiver again.
	 */
	public void uninitialize() {
		PBLog.d(TAG, "unInitialize");
		if (initialized) {
			if (executor != null) {
				executor.shutdown();
				executor = null;
			}
			context.unregisterReceiver(receiver);
			initialized = false;
		}
	}

	final void dumpQueue() {
		Iterator<DownloadRequest> iterator = downloadQueue.iterator();
		PBLog.d(TAG, "Queue Size:" + downloadQueue.size());
		PBLog.d(TAG, "=============DUMP QUEUE BEGIN==============");
		while (iterator.hasNext()) {
			PBLog.d(TAG, iterator.next().toString());
		}
		PBLog.d(TAG, "=============DUMP QUEUE END================");
	}

	/**
	 * Overwrites the file with the current time in milliseconds as decimal text; failures are only
	 * logged.
	 */
	final void writePredownloadTime(String fileName) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(fileName);
			os.write(String.valueOf(System.currentTimeMillis()).getBytes());
			os.flush();
			os.close();
		} catch (FileNotFoundException e) {
			PBLog.d(TAG, "File not found");
		} catch (IOException e) {
			PBLog.d(TAG, "IOException");
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Compares the stored time's year, month and day with today in the default time zone. A
	 * missing file, an empty file or unparsable text gives false; a value saved at 23:50 yesterday
	 * also gives false.
	 */
	final boolean isPredownloadedToday(String fileName) {
		boolean ret = false;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(fileName);
			int length = fileInputStream.available();
			if (length == 0) {
				return ret;
			}
			byte[] buffer = new byte[length];
			fileInputStream.read(buffer);
			Long time = Long.parseLong(new String(buffer));

			Date preDownloadDay = new Date(time);
			Date today = new Date(System.currentTimeMillis());
			if (preDownloadDay.getYear() == today.getYear()
					&& preDownloadDay.getMonth() == today.getMonth()
					&& preDownloadDay.getDate() == today.getDate()) {
				ret = true;
			}
		} catch (FileNotFoundException e) {
			PBLog.d(TAG, "file not found.");
		} catch (Exception e) {
			e.printStackTrace();
			PBLog.d(TAG, "read file exception.");
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Message 5 is posted whether or not rows were found. Rows still marked DOWNLOADING become
	 * HIGH and others LOW, and adInfo containing "&pred=1" marks a request silent.
	 */
	final void queryPendingRequestFromDB() {
		PBLog.d(TAG, "queryPendingRequestFromDB.");
		DownloadDao dao = new DownloadDao();
		List<DownloadData> dataList = dao
				.queryAll();
		if (dataList == null) {
			handler.sendEmptyMessage(5);
		} else {
			boolean highPriority;
			boolean isSilent;
			synchronized (pendingRequests) {
				for (DownloadData d : dataList) {
					highPriority = d.download_status == DownloadStatus.DOWNLOADING;
					String adInfo = d.adInfo;
					if (adInfo == null) {
						isSilent = false;
					} else {
						if (adInfo.contains("&pred=1")) {
							isSilent = true;
						} else {
							isSilent = false;
						}
					}
					DownloadRequest request = new DownloadRequest(context,
							Uri.parse(d.url), handler, executor,
							(highPriority ? Priority.HIGH : Priority.LOW),
							d.id, (int) d.total_size, d.adInfo,
							(int) d.download_status, d.pkg_name, d.version,
							true, isSilent);
					pendingRequests.add(request);
				}
			}
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * The list, which may be null, travels as the object of message 10.
	 */
	final void queryPreDownloadFromDB() {
		PreDownloadDao dao = new PreDownloadDao();
		List<PreDownloadData> dataList = dao.queryAll();
		handler.obtainMessage(10, dataList)
				.sendToTarget();
	}

	@Override
	public void onConnectivityChanged(int networkType, int status) {
		PBLog.d(
				TAG,
				"onConnectivityChanged, networkType:" + networkType
						+ ", status:" + status);
		networkAvailable = status == NetworkState.STATUS_CONNECTED;
		this.networkType = networkType;
		PBLog.d(TAG, "mIsNetworkAvailable:" + networkAvailable
				+ ", mCurrentRequest:" + currentRequest);
		// Restarting the query needs a connection, no running request and Wi-Fi; other network
		// types only update the stored state.
		if (networkAvailable) {
			if (currentRequest == null) {
				synchronized (pendingRequests) {
					if (networkType == NetworkState.TYPE_WIFI) {
						startDbQuery();
					}
				}
			}
		}
	}

	/**
	 * Synchronized on the manager; nothing is sent for an empty queue, otherwise message 102
	 * carries every queued package name under "package_list".
	 */
	public synchronized void sendPackageList(Messenger messenger) {
		if (downloadQueue != null && downloadQueue.size() != 0) {
			ArrayList<String> packageList = new ArrayList<String>();
			for (DownloadRequest request : downloadQueue) {
				packageList.add(request.getPkgName());
			}
			Message msg = Message
					.obtain(null, 102);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("package_list", packageList);
			msg.setData(bundle);
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				PBLog.e(TAG,
						"Remote app died, we can do nothing.");
			}
		}
	}

	/**
	 * Ignored before initialize(), so the callback must be set afterwards.
	 */
	public void setCallback(DownloadCallback callback) {
		if (initialized) {
			this.callback = callback;
		}
	}

	/**
	 * Each call runs on its own new thread.
	 */
	public void startDownload(String downloadUrl, String adInfo) {
		new Thread(new StartDownloadTask(this, downloadUrl, adInfo)).start();
	}

	public void reportEvent(String downloadUrl, String adInfo, int eventType) {
		String url = ReportBuilder.buildFromUrl(downloadUrl, adInfo,
				ReportType.APP_UPGRADE_MONITOR, eventType);
		PBLog.w(TAG, "reportData:" + url);
		handler.obtainMessage(9, url).sendToTarget();
	}

	/**
	 * Before initialize() it only reports 2200. It then tries, in order, launching an installed
	 * app, installing a stored archive, and queuing or merging a new request.
	 */
	public void download(String downloadUrl, String adInfo, boolean silent) {
		if (!initialized) {
			reportEvent(downloadUrl, adInfo, 2200);
			return;
		}

		String url = null;
		String fragment = null;
		if (downloadUrl.indexOf("#") == -1) {
			url = downloadUrl;
		} else {
			url = downloadUrl.substring(0, downloadUrl.indexOf("#"));
			fragment = Uri.parse(downloadUrl).getFragment();
		}

		if (!silent) {
			PBLog.d(TAG, "downloaUrl:" + downloadUrl + ", adInfo:"
					+ adInfo + ", fragment:"
					+ (fragment == null ? "null" : fragment) + ", url:"
					+ (url == null ? "null" : url));
		}
		if (url == null || fragment == null) {
			PBLog.e(TAG, "Invalid parameters");
			reportEvent(downloadUrl, adInfo, 2201);
			return;
		}

		Map<String, String> params = UrlParams.parse(fragment);
		String packageName = params.get("pkg");
		String versionCode = params.get("dlappv");

		PBLog.d(TAG, "packageName:" + packageName + ", appVerCode:"
				+ versionCode);

		// A missing or non-numeric dlappv stays Integer.MIN_VALUE, so any installed or downloaded
		// version is treated as current.
		int dlappv = Integer.MIN_VALUE;
		try {
			dlappv = Integer.parseInt(versionCode);
		} catch (NumberFormatException e) {

		}

		boolean installed = tryOpenInstalled(packageName, dlappv, silent);
		if (installed) {
			reportEvent(downloadUrl, adInfo, 2202);
			return;
		}

		if (isDownloadedApkCurrent(packageName, downloadUrl, dlappv)) {
			PBLog.d(TAG, "App downloaded, try to install it");
			reportEvent(downloadUrl, adInfo, 2203);
			PackageDao pkgDao = new PackageDao();
			pkgDao.saveAdInfo(packageName, adInfo);
			// Silent calls store the adInfo and report 2203 but never open the installer.
			if (!silent) {
				Uri uri = Uri.parse(downloadUrl);
				String fileName = uri.getLastPathSegment();
				fileName = Uri.decode(fileName);
				String fullFileName = ConnectionUtil.getDownloadDir()
						+ File.separator + fileName;
				if (isInsideDownloadDir(fullFileName)) {
					installApk(fullFileName);
				}
			}
			return;
		}

		// Silent requests go in as LOW, user requests as HIGH.
		DownloadRequest request = new DownloadRequest(context, Uri.parse(url),
				handler, executor, silent ? Priority.LOW : Priority.HIGH,
				adInfo, packageName, versionCode, 0,
				connectivityMonitor.isWifi(), silent);
		if (!networkAvailable) {
			handler.sendEmptyMessage(21);
		}

		// When idle, a queued request is started by message 6 carrying the user-click trigger
		// ordinal; a refused enqueue is reported as 2207.
		if (currentRequest == null) {
			boolean result = downloadQueue.enqueue(request);
			if (result) {
				handler.obtainMessage(6,
						TriggerType.TYPE_USERCLICK.ordinal(), 0)
						.sendToTarget();
			} else {
				reportEvent(downloadUrl, adInfo, 2207);
			}
		} else {
			// 当前有任务，判断是否为同一任务
			if (currentRequest.getUri().equals(request.getUri())) {
				// Only adInfo is updated for a duplicate; a user request also posts 22, pauses the
				// running request and, when a notification builder exists, re-posts the
				// notification and raises the request to HIGH.
				PBLog.d(TAG, "Found dup request");
				updateAdInfo(downloadUrl, adInfo);
				if (!silent) {

					handler.sendEmptyMessage(22);
					currentRequest.setPaused(true);
					if (notificationBuilder != null) {
						notificationManager.notify(currentRequest.getRequestId(),
								notificationBuilder.build());
						currentRequest.setPriority(Priority.HIGH);
					}
					reportEvent(downloadUrl, adInfo, 2204);
				}
			} else {
				boolean result = downloadQueue.enqueue(request);

				// 放入等待下载队列
				if (result) {
					Intent startDownloadIntent = new Intent(
							"com.ralnevio.action.start_download");
					startDownloadIntent.putExtra("packagename", packageName);
					context.sendBroadcast(startDownloadIntent);
					// Pauses the new request when the running one is high priority.
					if (!waitForCurrent(downloadUrl, adInfo, silent)) {
						request.setPaused(true);
					}
				}

				else {
					// 等待下载队列中存在该任务， 把此任务放到队首
					DownloadRequest toHead = downloadQueue.find(request);
					// The queue refused the request; an equal queued entry is raised to HIGH and
					// queued again, and with no equal entry the request is reported as 2208.
					if (toHead != null) {
						toHead.setPriority(Priority.HIGH);
						result = downloadQueue.enqueue(toHead);
						if (result) {
							waitForCurrent(downloadUrl, adInfo, silent);
						}
					} else {
						if (!silent) {
							Intent startDownloadIntent = new Intent(
									"com.ralnevio.action.start_download");
							startDownloadIntent.putExtra("packagename", packageName);
							context.sendBroadcast(startDownloadIntent);
							handler.sendEmptyMessage(23);
						}

						reportEvent(downloadUrl, adInfo, 2208);
					}
				}
			}
		}
	}

}
