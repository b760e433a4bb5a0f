/*
 * Logging facade over android.util.Log that drops every message while LOG_ENABLED is false; the
 * one-argument i() logs under the fixed SDK tag.
 */
package com.ralnevio.util;

import android.util.Log;

/**
 * The ad SDK's logger.
 */
public class PBLog {

	private static final String TAG = "CoCoAdSDK";

	/**
	 * Public and mutable: setting it false silences all five methods at once.
	 */
	public static boolean LOG_ENABLED = true;

	public static void d(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.i(tag, msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (LOG_ENABLED) {
			Log.e(tag, msg, tr);
		}
	}
}
