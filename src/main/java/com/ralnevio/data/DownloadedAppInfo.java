package com.ralnevio.data;

/**
 * An app the SDK has downloaded, by the name its APK is kept under in the download folder.
 */
public class DownloadedAppInfo {

	private final String packageName;

	public DownloadedAppInfo(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
