package com.ralnevio.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ralnevio.data.DownloadedAppInfo;
import com.ralnevio.engine.AppQueryListener;
import com.ralnevio.engine.DownloadManager;
import com.ralnevio.util.ConnectionUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * A controller's side of the download service (DownloadManager): starts APK downloads and asks
 * which apps are downloaded and which are downloading. DownloadManager answers the downloading
 * query with message 102 to this handler's Messenger; the manager's own messages come to it as its
 * callback handler.
 */
public class DownloadClient extends Handler {

	/** The server of the APKs that a download names no url for. */
	private static final String FILE_URL = "http://file.example/";

	private static final int MSG_PACKAGE_LIST = 102;

	private static final int MSG_DOWNLOADED_DONE = 103;

	private static final int MSG_DOWNLOADING_DONE = 104;

	private final Context context;

	private AppQueryListener listener;

	private final ArrayList<DownloadedAppInfo> downloadedApps = new ArrayList<DownloadedAppInfo>();

	private final ArrayList<String> downloadingApps = new ArrayList<String>();

	public DownloadClient(Context context) {
		super(Looper.getMainLooper());
		this.context = context.getApplicationContext();
	}

	private DownloadManager manager() {
		return DownloadManager.getInstance(context, this);
	}

	void setAppQueryListener(AppQueryListener listener) {
		this.listener = listener;
	}

	/**
	 * The APKs in the download folder whose file is complete (no .temp marker left); a finished
	 * download's row is deleted, so the folder is what tells. Done is heard next.
	 */
	void queryDownloadedApps() {
		downloadedApps.clear();
		File[] files = new File(ConnectionUtil.getDownloadDir()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().endsWith(".apk")
					&& !new File(files[i].getPath() + ".temp").exists()) {
				downloadedApps.add(new DownloadedAppInfo(files[i].getName()));
			}
		}
		sendEmptyMessage(MSG_DOWNLOADED_DONE);
	}

	/**
	 * The packages in the download queue. The manager answers only when the queue holds any, and
	 * before the done message that follows.
	 */
	void queryDownloadingApps() {
		downloadingApps.clear();
		manager().sendPackageList(new Messenger(this));
		sendEmptyMessage(MSG_DOWNLOADING_DONE);
	}

	ArrayList<DownloadedAppInfo> getDownloadedApps() {
		return downloadedApps;
	}

	ArrayList<String> getDownloadingApps() {
		return downloadingApps;
	}

	/**
	 * Downloads the package's APK from url, or by its name from the file server when url is
	 * null. adInfo defaults to the ad type and package. fromUser downloads as a user's download
	 * (notified, then installed); else silently.
	 */
	public void startDownload(String packageName, String apkName, String url, String adInfo, int adType,
			boolean fromUser) {
		String download = (url == null ? FILE_URL + apkName : url) + "#pkg=" + packageName;
		String info = adInfo == null ? "adtype=" + adType + "&pkg=" + packageName : adInfo;
		if (fromUser) {
			manager().startDownload(download, info);
		} else {
			manager().download(download, info, true);
		}
	}

	/** An ad is on screen and may start downloads: the download service must be running. */
	public void notifyAdShown() {
		manager().initialize();
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_PACKAGE_LIST) {
			downloadingApps.addAll(msg.getData().getStringArrayList("package_list"));
		} else if (msg.what == MSG_DOWNLOADED_DONE && listener != null) {
			listener.onDownloadedAppQueryDone(true);
		} else if (msg.what == MSG_DOWNLOADING_DONE && listener != null) {
			listener.onDownloadingAppQueryDone(true);
		}
	}
}
