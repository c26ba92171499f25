/*
 * Formats epoch milliseconds with a new SHORT date-and-time DateFormat on each call, so the
 * default locale and time zone at that moment decide the text.
 */
package com.melvodor.nakamap.sdk;

import java.text.DateFormat;
import java.util.Date;

public final class TimeUtils {

	/**
	 * Epoch milliseconds as a short date and time.
	 */
	public static String format(final long time) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(time));
	}
}
