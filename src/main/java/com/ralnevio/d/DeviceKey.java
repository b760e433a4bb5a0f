package com.ralnevio.d;

import android.content.Context;

import com.ralnevio.richread.utils.ChukongUniqueID;

import java.security.MessageDigest;

/**
 * The DEVICE-KEY header value: an MD5 hex digest of the device id and the request time.
 */
public class DeviceKey {

	public static synchronized String generate(Context context, String time) {
		String id = new ChukongUniqueID().getUniqId(context);
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((id + time).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
