/*
 * Converts between Date values and the string forms used with PPM: a date-only parse of UTC
 * strings, a UTC "Z" formatter shifted by the repository zone offset, and a parse/format pair for
 * the request pattern. Each SimpleDateFormat is created per call, so the static methods share no
 * mutable formatter.
 */
package com.selvovo.connector.hp.ppm;

import com.selvovo.artifacts.types.Dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This class converts dates to the format that HP PPM uses.
 */
public class HpPpmDateConverter {

	private static final Dates DATES = Dates.newDatesBuilder().create();
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	
	@Nullable
	public static Date convertToDateFromUtcFormat(@Nullable String dateAsString) {
		
		// Only the text before the first 'T' is parsed, so a time part is dropped; the input must
		// contain 'T', because otherwise substring gets -1 and throws.
		return dateAsString == null ? null
				: DATES.parse(dateAsString.substring(0, dateAsString.indexOf('T')));
	}
	
	public static String convertDateToString(Date date, TimeZone repositoryTimeZone) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		Calendar calendar = Calendar.getInstance(UTC);
		calendar.setTimeInMillis(date.getTime());
		// Subtracting the offset of the repository zone at that instant shifts the value; with
		// +2h, 12:00 becomes 10:00 and is printed with a literal Z.
		calendar.add(Calendar.MILLISECOND, -repositoryTimeZone.getOffset(date.getTime()));
		dateFormat.setTimeZone(UTC);
		return dateFormat.format(calendar.getTime());
	}
	
	@Nullable
	public static Date convertToDateFromLocalFormat(String dateAsString) {
		try {
			return getSimpleDateTimeFormat().parse(dateAsString);	
		} catch (ParseException e) {
			// Text that cannot be parsed yields null instead of an exception.
			return null;
		}
	}
	
	public static String convertDateToString(Date date) {
		return getSimpleDateTimeFormat().format(date);
	}

	private static SimpleDateFormat getSimpleDateTimeFormat() {
		return new SimpleDateFormat(HpPpmConstants.REQUEST_DATE_FORMAT, Locale.US);
	}
	
	private HpPpmDateConverter() {
	}
}
