package com.ralnevio.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.ralnevio.engine.AdConstants;

import java.io.File;

/**
 * Network, storage and package helpers of the ad SDK.
 */
public class ConnectionUtil {

	private static Context sContext;

	/**
	 * Keeps the application context that isAvailable() checks with.
	 */
	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * The application context kept by init(), or null before it.
	 */
	public static Context getContext() {
		return sContext;
	}

	public static boolean isAvailable() {
		return sContext != null && isNetworkAvailable(sContext);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Mounted storage whose download folder exists or can be made.
	 */
	public static boolean isStorageAvailable() {
		if (!isStorageMounted()) {
			return false;
		}
		File dir = new File(getDownloadDir());
		return dir.isDirectory() || dir.mkdirs();
	}

	public static String getDownloadDir() {
		return Environment.getExternalStorageDirectory() + File.separator + AdConstants.downloadDir;
	}

	public static String getDownloadFolder() {
		String dir = getDownloadDir();
		new File(dir).mkdirs();
		return dir;
	}

	public static boolean hasEnoughSpace(int size) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes() > size;
	}

	/**
	 * The package name in an APK file's manifest, or null when the file is no readable package.
	 */
	public static String getApkPackageName(File apk, Context context) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
		return info == null ? null : info.packageName;
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
