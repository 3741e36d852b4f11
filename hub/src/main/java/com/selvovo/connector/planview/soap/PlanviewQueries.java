/*
 * Static helpers that convert loosely typed values from SOAP query results into Java types and
 * back: object lists become nested row lists, numbers become ints or minute durations, and XML
 * calendars become UTC Dates. The strict converters (toNumber, toString, toCalendar, toDate) fail
 * with IllegalArgumentException through Guava Preconditions when given the wrong type. The OrZero,
 * OrEmpty and OrNull variants return a fallback instead. Both directions of date handling go
 * through toCalendar or toXmlDate, so the time zone is set in one place each way.
 */
package com.selvovo.connector.planview.soap;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.connector.planview.model.PlanviewObjectList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewQueries {


	/**
	 * Both directions of date conversion use this zone, so a Date read through toCalendar and one
	 * written through toXmlDate share the same offset.
	 */
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	/**
	 * Row order is kept, and each inner list is whatever getList returns. An empty input gives an
	 * empty result.
	 */
	public static List<List<Object>> toRows(List<PlanviewObjectList> objects) {
		List<List<Object>> result = new ArrayList<>();
		for (PlanviewObjectList row : objects) {
			result.add(row.getList());
		}
		return result;
	}

	public static int toIntOrZero(@Nullable Object input) {
		// Null and non-numbers, including numeric strings, give 0. Decimals are truncated by
		// intValue, so 90.7 gives 90.
		return input instanceof Number ? ((Number) input).intValue() : 0;
	}
	
	public static Number toNumber(@Nullable Object input) {
		Preconditions.checkArgument(input instanceof Number);
		return (Number) input;
	}

	@Nullable
	public static Duration toDuration(@Nullable Object input) {
		// Only null yields null. A non-number still yields a zero-minute Duration through
		// toIntOrZero, and 90 gives a 90-minute Duration.
		return input != null ? Duration.create(toIntOrZero(input), TimeUnit.MINUTES) : null;
	}

	/**
	 * Returns the greater of two possible last updated values:
	 * • the s.last_updated_on (status) field
	 * • the p.last_updated_on (planning) field
	 */
	public static Date getLatestUpdatedDate(Map<String, Object> row) {
		Object lastUpdated = row.get("s.last_updated_on");
		Object planningLastUpdated = row.get("p.last_updated_on");

		// The status value is required: toDate throws IllegalArgumentException if it is null or
		// not an XML calendar.
		Date date1 = toDate(lastUpdated);
		if (planningLastUpdated == null) {
			// no planning date available
			return date1;
		}

		Date date2 = toDate(planningLastUpdated);
		// When both instants are equal, after is false, so the planning date is returned.
		return date1.after(date2) ? date1 : date2;
	}

	@Nullable
	public static Date toDateOrNull(@Nullable Object input) {
		// Any other type, not only null, gives null rather than an exception.
		return input instanceof XMLGregorianCalendar ? toDate(input) : null;
	}

	public static Date toDate(Object input) {
		return toCalendar(input).getTime();
	}

	public static String toString(Object input) {
		Preconditions.checkArgument(input instanceof String);
		// The check rejects null, so this path never reaches the empty-string fallback.
		return toStringOrEmpty(input);
	}

	public static String toStringOrEmpty(Object input) {
		// Non-string inputs, such as numbers, become an empty string rather than their text.
		return Strings.nullToEmpty(input instanceof String ? (String) input : null);
	}

	public static Calendar toCalendar(Object input) {
		Preconditions.checkArgument(input instanceof XMLGregorianCalendar);
		Calendar calendar = ((XMLGregorianCalendar) input).toGregorianCalendar();

		// Set the timezone explicitly.
		calendar.setTimeZone(UTC);
		// setTimeZone keeps the instant, so getTime in toDate is unchanged. Only callers that read
		// fields such as the hour see UTC values.
		return calendar;
	}

	@Nullable
	public static XMLGregorianCalendar toXmlDateOrNull(@Nullable Date date) {
		return date == null ? null : toXmlDate(date);
	}

	public static XMLGregorianCalendar toXmlDate(Date date) {
		GregorianCalendar c = new GregorianCalendar(UTC);
		c.setTime(date);
		try {
			// A new DatatypeFactory is created on every call, and the resulting XML value carries
			// the UTC offset set on c.
			XMLGregorianCalendar xmlDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
			return xmlDate;
		} catch (DatatypeConfigurationException e) {
			// The checked configuration failure is wrapped in ConnectorException, keeping it out
			// of this method's signature.
			throw new ConnectorException("Unable to instantiate Date serialization", e);
		}
	}

	// util
	private PlanviewQueries() {
		// Prevent Instantiation
	}

}
