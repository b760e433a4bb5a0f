package com.ralnevio.data;

/**
 * An app the SDK has downloaded, by the name its APK is kept under in the download folder.
 */
public class DownloadedAppInfo {

	private final String fileName;

	public DownloadedAppInfo(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}
}
