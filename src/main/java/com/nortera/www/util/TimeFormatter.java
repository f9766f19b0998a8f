/*
 * Formats times as text in the Chinese locale: "MM-dd HH:mm" for milliseconds or Unix seconds, and
 * "yyyy-MM-dd" for dates.
 */
package com.nortera.www.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {
	public static String formatTime(long millis) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/** A Unix time in seconds, as text. */
	public static String formatTimestamp(String seconds) {
		// Seconds times 1000 give milliseconds, e.g. "60" becomes 60000; non-numeric text throws
		// NumberFormatException.
		return formatTime(Long.parseLong(seconds) * 1000);
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
