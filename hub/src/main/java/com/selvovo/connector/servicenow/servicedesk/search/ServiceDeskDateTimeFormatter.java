/*
 * Renders a Date as UTC text using one of two shared pattern formatters: with time of day when
 * SECONDS is requested, and as a bare date otherwise.
 */
package com.selvovo.connector.servicenow.servicedesk.search;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.TimeUnit;

class ServiceDeskDateTimeFormatter {
	private static final DateTimeFormatter DATE_TIME_FORMATTER_SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter DATE_TIME_FORMATTER_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	String formatAsUtc(Date aDate, TimeUnit timeUnit) {
		Instant instant = aDate.toInstant();
		// Converting at UTC keeps the output independent of the JVM's default time zone.
		LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneOffset.UTC);
		
		DateTimeFormatter formatter;
		// Any unit other than SECONDS gets the day pattern, including HOURS and MILLISECONDS.
		switch (timeUnit) {
			case DAYS:
				formatter = DATE_TIME_FORMATTER_DAY;
				break;
			case SECONDS:
				formatter = DATE_TIME_FORMATTER_SECOND;
				break;
			default:
				formatter = DATE_TIME_FORMATTER_DAY;
				break;
		}
		return formatter.format(localDateTime);
	}
}
