package com.selvovo.artifacts.spi.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimePrecision;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Builds fields of points in time.
 */
public class DateTimeFieldBuilder extends FieldBuilder<Date, DateTimeFieldBuilder> {

	/**
	 * Package-private so DateFieldBuilder stores its range, after and before under these same
	 * constraints.
	 */
	static final FieldConstraint<ValueRange<Date>> RANGE = FieldConstraint.create("dateTime.range");

	static final FieldConstraint<FieldTemplate<Date>> AFTER = FieldConstraint.create("dateTime.after");

	static final FieldConstraint<FieldTemplate<Date>> BEFORE = FieldConstraint.create("dateTime.before");

	/**
	 * A date, optionally followed by a time and an offset (+01:00 or +0100); years may have fewer than four digits,
	 * months and days one digit (1901-1-1).
	 */
	private static final DateTimeFormatter ISO_8601 = new DateTimeFormatterBuilder()
			.appendValue(ChronoField.YEAR, 1, 10, SignStyle.NORMAL).appendLiteral('-')
			.appendValue(ChronoField.MONTH_OF_YEAR, 1, 2, SignStyle.NOT_NEGATIVE).appendLiteral('-')
			.appendValue(ChronoField.DAY_OF_MONTH, 1, 2, SignStyle.NOT_NEGATIVE)
			.optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME).optionalStart()
			.appendOffsetId().optionalEnd().optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
			.optionalStart().appendLiteral("UTC").optionalEnd().optionalEnd()
			.toFormatter();

	DateTimeFieldBuilder() {
		super(Date.class, null, false);
	}

	/**
	 * Values are only as precise as the given unit, for example {@code TimeUnit.SECONDS}.
	 */
	public DateTimeFieldBuilder constrainPrecision(TimeUnit precision) {
		// A later call replaces the earlier precision.
		return constraint(DateTimeFieldConstraints.PRECISION, new DateTimePrecision(precision));
	}

	public DateTimeFieldBuilder minValue(Date minValue) {
		// A null minimum is rejected before the range is built; the current range, or null when
		// unset, is handed over.
		return constraint(RANGE, ValueRange.withMin(getConstraint(RANGE), Date.class, Comparator.naturalOrder(),
				Preconditions.checkNotNull(minValue, "Must provide a minimum")));
	}

	public DateTimeFieldBuilder maxValue(Date maxValue) {
		return constraint(RANGE, ValueRange.withMax(getConstraint(RANGE), Date.class, Comparator.naturalOrder(),
				Preconditions.checkNotNull(maxValue, "Must provide a maximum")));
	}

	/**
	 * Values are later than the value of the field of the given template, for example an end after a start.
	 */
	public DateTimeFieldBuilder after(FieldTemplate<Date> fieldTemplate) {
		return constraint(AFTER, fieldTemplate);
	}

	/**
	 * Values are earlier than the value of the field of the given template.
	 */
	public DateTimeFieldBuilder before(FieldTemplate<Date> fieldTemplate) {
		return constraint(BEFORE, fieldTemplate);
	}

	/**
	 * Parses an ISO 8601 date, such as {@code 2000-01-31}, or date and time, such as
	 * {@code 2000-01-31T12:00:00Z} or {@code 2000-01-31T12:00:00.000UTC}; without an offset, UTC is assumed. Single
	 * quotes around the {@code T} and {@code Z} are ignored.
	 *
	 * @throws IllegalArgumentException
	 *             if the text is not such a date
	 */
	public static Date newIso8601DateTime(String dateTime) {
		Preconditions.checkNotNull(dateTime, "Must provide a date");
		try {
			// Single quotes are removed anywhere in the text, so 2000-01-31'T'12:00:00'Z' parses
			// like 2000-01-31T12:00:00Z.
			TemporalAccessor parsed = ISO_8601.parse(dateTime.replace("'", ""));
			// Only a parsed time supports NANO_OF_DAY; a date alone starts at midnight.
			LocalTime time = parsed.isSupported(ChronoField.NANO_OF_DAY) ? LocalTime.from(parsed) : LocalTime.MIDNIGHT;
			// The literal UTC yields no parsed offset and falls back to UTC like a missing one.
			// 2000-01-31T12:00+01:00 gives 11:00 UTC.
			ZoneOffset offset = parsed.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(parsed)
					: ZoneOffset.UTC;
			return Date.from(LocalDate.from(parsed).atTime(time).toInstant(offset));
		} catch (DateTimeParseException e) {
			// Turns the parse failure into the documented exception, keeping the cause.
			throw new IllegalArgumentException("Not an ISO 8601 date: " + dateTime, e);
		}
	}

	/**
	 * Formats as ISO 8601 in UTC, such as {@code 2000-01-31T12:00:00Z}.
	 */
	public static String formatAsIso8601DateTime(Date dateTime) {
		// Fractional seconds appear only when nonzero, for example 2000-01-31T12:00:00.500Z.
		return DateTimeFormatter.ISO_INSTANT.format(dateTime.toInstant());
	}
}
