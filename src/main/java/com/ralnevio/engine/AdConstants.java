package com.ralnevio.engine;

/**
 * Constants of the ad SDK.
 */
public class AdConstants {
	public static final String actionDownloadFinish = "com.ralnevio.action.download_finish";
	public static final String actionDownloadProgressDismiss = "com.ralnevio.action.download_progress_dismiss";
	/** The content type an APK download must start with. */
	public static final String apkContentType = "application/vnd.android.package-archive";
	/** The folder under external storage that downloads go to. */
	public static final String downloadDir = "ralnevio/download";
	public static final String defaultApkName = "market.apk";
}
