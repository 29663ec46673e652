/*
 * Formats a date with a given pattern. The shared pattern gives 24-hour clock time such as 14:05.
 */
package com.p1001.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * 如：10:02
	 */
	public static final SimpleDateFormat dfHour = new SimpleDateFormat("HH:mm");

	public static String parseDateToString(SimpleDateFormat format, Date date) {
		return format.format(date);
	}
}
