/*
 * Counts whole days between two dates given as text.
 */
package com.zalrolio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Days from one date to another (negative when the second is earlier), by the pattern or by
	 * yyyy-MM-dd when it is null; unpadded parts such as "2012-3-5" are read too. 0 when a date
	 * cannot be read.
	 */
	public static int countDays(String from, String to, String pattern) {
		if (from == null || to == null) {
			return 0;
		}
		// SimpleDateFormat is lenient by default, which lets unpadded parts be read.
		SimpleDateFormat format = new SimpleDateFormat(pattern == null ? "yyyy-MM-dd" : pattern);
		try {
			Date start = format.parse(from);
			Date end = format.parse(to);
			// Rounding, not truncating, absorbs a daylight-saving hour: 23 hours still counts as 1
			// day. E.g. 2012-03-01 to 2012-03-05 gives 4.
			return (int) Math.round((end.getTime() - start.getTime()) / (double) DAY);
		} catch (ParseException e) {
			return 0;
		}
	}
}
