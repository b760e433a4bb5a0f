package com.ralnevio.richread.utils;

public class NetWorkUtils {

	private static final long DOUBLE_CLICK_TIME = 500;
	private static long lastClickTime;

	/** True when the last click that went through is less than half a second ago. */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
