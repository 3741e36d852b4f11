package com.selvovo.connector.planview;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Writes calendar dates in ISO 8601 form (yyyy-MM-dd). Planview dates are held at midnight UTC, so the day is
 * taken in UTC.
 */
public class PlanviewIso8601CalendarDate {
	/**
	 * An Instant has no calendar fields, so the formatter needs a zone. UTC keeps a midnight-UTC
	 * value on its own day; a zone west of UTC would show the previous day.
	 */
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ISO_LOCAL_DATE.withZone(ZoneOffset.UTC);

	private PlanviewIso8601CalendarDate() {
	}

	public static String format(Date date) {
		// A null date fails here; the method has no fallback value.
		return FORMAT.format(date.toInstant());
	}
}
