package com.ralnevio.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ralnevio.data.DownloadedAppInfo;
import com.ralnevio.engine.AppQueryListener;
import com.ralnevio.engine.DownloadData;
import com.ralnevio.engine.DownloadManager;
import com.ralnevio.v4.db.DownloadDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A controller's side of the download service (DownloadManager): starts APK downloads and asks
 * which apps are downloaded and which are downloading. DownloadManager answers the downloading
 * query with message 102 to this handler's Messenger.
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
		return DownloadManager.getInstance(context, null);
	}

	void setAppQueryListener(AppQueryListener listener) {
		this.listener = listener;
	}

	/**
	 * The downloads whose file is complete on disk (no .temp marker left); done is heard next.
	 */
	void queryDownloadedApps() {
		downloadedApps.clear();
		List<DownloadData> datas = new DownloadDao().queryAll();
		for (int i = 0; datas != null && i < datas.size(); i++) {
			DownloadData data = datas.get(i);
			if (data.file_path != null && new File(data.file_path).isFile()
					&& !new File(data.file_path + ".temp").exists()) {
				downloadedApps.add(new DownloadedAppInfo(data.file_name));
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
