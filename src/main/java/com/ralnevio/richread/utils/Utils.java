package com.ralnevio.richread.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Formats the server's times (ISO 8601, UTC) and amounts (fen). */
public class Utils {

	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;

	/** Fen to yuan, e.g. "1234" gives "12.34". */
	public static String changeF2Y(String fen) {
		return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
	}

	/** Millis of an ISO time such as "2016-03-07T06:05:00.000Z"; 0 when it can't be read. */
	public static long dateToLong(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return date == null ? 0 : format.parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** How long ago: "刚刚", "5分钟前", "3小时前", else the day as "MM-dd". */
	public static String formatTime(long time) {
		long ago = System.currentTimeMillis() - time;
		if (ago < MINUTE) {
			return "刚刚";
		} else if (ago < HOUR) {
			return ago / MINUTE + "分钟前";
		} else if (ago < 24 * HOUR) {
			return ago / HOUR + "小时前";
		}
		return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(time));
	}

	public static String formatDateComment(String ctime) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(dateToLong(ctime)));
	}

	/** The local day of an ISO time as "yyyyMMdd". */
	public static String formatDateYYMMDD(String date) {
		return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(dateToLong(date)));
	}
}
