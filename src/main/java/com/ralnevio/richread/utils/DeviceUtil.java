/*
 * Reports facts about the device and the app: the app's version name, the OS and its release, and
 * the Wi-Fi MAC, each read through the context held in RichReader.S_CTX.
 */
package com.ralnevio.richread.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.ralnevio.richread.RichReader;

public class DeviceUtil {

	public static String getPkgVersionName() {
		try {
			return RichReader.S_CTX.getPackageManager()
					.getPackageInfo(RichReader.S_CTX.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A lookup of the app's own package that fails gives an empty version instead of an
			// exception.
			return "";
		}
	}

	public static String getOs() {
		return "Android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The Wi-Fi MAC without colons, read once and kept in Preferences; "" when not allowed. */
	public static String getMacAddress() {
		String mac = Preferences.getMac();
		Context ctx = RichReader.S_CTX;
		// An empty stored MAC means none has been read yet; the Wi-Fi lookup runs only then, and
		// only with the permission granted.
		if (mac.length() == 0 && ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			WifiInfo info = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				mac = info.getMacAddress().replaceAll(":", "");
				Preferences.saveMac(mac);
			}
		}
		return mac;
	}
}
