/*
 * Parses text into a Date from ISO 8601-style input. It first decides whether a time part is
 * expected, then tries parsers in order. When the context names a target field, that field's
 * precision constraint decides; otherwise the string length does. With a time part, java.time ISO
 * parsing is tried before the SimpleDateFormat patterns; without one, only the date pattern is
 * used. The literal "now" yields the current time, and every parsed date is passed with the
 * context to DateTimeValueTransformation.applyPrecision.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.DateTimeValueTransformation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StringToDateIso8601ValueTransformation extends AbstractValueTransformation<String, Date> {

	private static final TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");

	/**
	 * This is the length of a yyyy-MM-dd value. When no target field is known, any longer string
	 * is assumed to carry a time.
	 */
	private static final int DATE_STRING_MAX_LENGTH = 10;

	static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	private static final String DATE_TIME_FORMAT_NO_MILLIS = "yyyy-MM-dd'T'HH:mm:ssZ";

	static final String DATE_FORMAT = "yyyy-MM-dd";

	private static final List<String> DATE_FORMATS = ImmutableList.of(DATE_FORMAT);
	/**
	 * The patterns are tried in this order. DATE_FORMAT comes last as a fallback: DateFormat.parse
	 * accepts a leading match and ignores trailing text, so a date-time string the other patterns
	 * reject can still yield its date at midnight UTC.
	 */
	private static final List<String> DATE_TIME_FORMATS = ImmutableList.of(DATE_TIME_FORMAT, DATE_TIME_FORMAT_NO_MILLIS, DATE_FORMAT);

	private static final String TIME_OF_PROCESSING_FORMAT = "now";

	public StringToDateIso8601ValueTransformation() {
		super("string-to-date-iso-8601", "String to Date/Time (ISO 8601)", //
				ValueType.create(String.class), ValueType.create(Date.class));
	}

	@Override
	public @Nullable Date transform(ValueTransformationContext context, @Nullable String value)
			throws ValidationException {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}

		Date date = parseDate(context, Preconditions.checkNotNull(value));

		return DateTimeValueTransformation.applyPrecision(context, date);
	}

	private Date parseDate(ValueTransformationContext context, String value) {
		// The match is exact and case-sensitive, so "Now" goes through normal parsing and fails
		// there.
		if (value.equals(TIME_OF_PROCESSING_FORMAT)) {
			return new Date();
		}

		boolean hasTimeComponent = hasTimeComponent(context, value);
		if (hasTimeComponent) {
			try {
				// Parsing ISO_DATE_TIME into a ZonedDateTime needs an offset or zone, such as a
				// trailing Z or +01:00. A value without one throws, and parsing falls back to the
				// patterns below.
				return Date.from(ZonedDateTime.parse(value, DateTimeFormatter.ISO_DATE_TIME).toInstant());
			} catch (DateTimeParseException e) {
				// parsing failed, continue with old format.
			}
		}

		List<String> formats = getDateFormats(hasTimeComponent);
		for (String format : formats) {
			try {
				return getDateFormat(format).parse(value);
			} catch (ParseException e) {
				// keep trying
			}
		}

		// Reached only when the ISO attempt, if any, and every pattern have all failed.
		throw createInvalidFormatException(value, hasTimeComponent);
	}

	List<String> getDateFormats(boolean hasTimeComponent) {
		return hasTimeComponent ? DATE_TIME_FORMATS : DATE_FORMATS;
	}

	/**
	 * Builds one sample string per pattern, in the order getDateFormats returns them, and joins
	 * them with " or ". The IllegalStateException stops a pattern added to the lists without a
	 * matching sample.
	 */
	ValidationException createInvalidFormatException(String value, boolean hasTimeComponent) {
		List<String> examples = new ArrayList<>();
		List<String> formats = getDateFormats(hasTimeComponent);
		for (String format : formats) {
			if (format.equals(DATE_FORMAT)) {
				examples.add("\"2014-01-29\"");
			} else if (format.equals(DATE_TIME_FORMAT)) {
				examples.add("\"2014-01-29T23:15:04.034+0800\"");
			} else if (format.equals(DATE_TIME_FORMAT_NO_MILLIS)) {
				examples.add("\"2014-01-29T23:15:04 CET\"");
			} else {
				throw new IllegalStateException(format);
			}
		}
		String expectedFormats = Joiner.on(" or ").join(examples);
		ValidationException exception = ValidationStatus.builder().add(
				"\"{0}\" is not a valid date, expected format similar to {1}.", value, expectedFormats).toException();
		return exception;
	}

	boolean hasTimeComponent(ValueTransformationContext context, String value) {
		Optional<Field<?>> field = context.getTarget().flatMap(EntityContext::getField);
		return field.map(StringToDateIso8601ValueTransformation::hasTimeComponent) //
				.orElseGet(() -> value.length() > DATE_STRING_MAX_LENGTH);
	}

	/**
	 * A field without a precision constraint expects a time part; only DAYS precision makes the
	 * field date-only.
	 */
	private static boolean hasTimeComponent(Field<?> field) {
		FieldConstraints constraints = field.getConstraints();
		return (!constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)
				|| constraints.getConfiguration(DateTimeFieldConstraints.PRECISION)
						.getPrecision() != TimeUnit.DAYS);
	}

	/**
	 * Each call creates a new instance, so no mutable SimpleDateFormat is shared between
	 * concurrent parses. Input without a zone is read as UTC.
	 */
	static DateFormat getDateFormat(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		dateFormat.setTimeZone(TIME_ZONE_UTC);
		dateFormat.setCalendar(createGregorianCalendar());
		return dateFormat;
	}

	private static GregorianCalendar createGregorianCalendar() {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeZone(TIME_ZONE_UTC);
		// we use a pure proleptic calendar
		calendar.setGregorianChange(new Date(Long.MIN_VALUE));
		return calendar;
	}
}
