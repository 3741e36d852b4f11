/*
 * Converts date strings from Serena Dimensions RM into java.util.Date values and back, picking a
 * formatter by the Serena date format property stored on each field. toEntityValue and
 * toModelValue both read that property, get the repository time zone through getTimeZone, and pass
 * it to formatDate or parseDate. Those methods test the date-only map first, then the date-time
 * map. Date-only templates are handled at midnight UTC whatever the zone is, while date-time
 * templates use the repository zone. The formatters are built once into immutable static maps
 * shared by every instance, and the injected repository must be set before any conversion calls
 * getTimeZone.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.values;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.serena.dimensionsrm.SdrmConstants;
import com.selvovo.connector.serena.dimensionsrm.SdrmTimeZone;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code SdrmStringDateConverter} converts String attributes representing dates to date attributes.
 * 
 */
public class SdrmStringDateConverter implements ToEntityValueConverter<String, Date>, ToModelValueConverter<Date, String> {

	private static final Logger LOGGER = LoggerFactory.getLogger(SdrmStringDateConverter.class);

	/**
	 * Read only through getTimeZone, which wraps it in a new SdrmTimeZone on each conversion.
	 */
	@Inject
	private ArtifactRepository repository;

	/**
	 * Serena template strings; the R and Y variants map to the same Java pattern.
	 */
	static final String SDRM_DAY_MONTH_R_DATE_TIME_FORMAT = "DD-MON-RRRR@HH24:MI:SS";
	static final String SDRM_DAY_MONTH_Y_DATE_TIME_FORMAT = "DD-MON-YYYY@HH24:MI:SS";

	static final String SDRM_MONTH_DAY_R_DATE_FORMAT = "MM/DD/RRRR";
	static final String SDRM_MONTH_DAY_Y_DATE_FORMAT = "MM/DD/YYYY";
	static final String SDRM_DAY_MONTH_R_DATE_FORMAT = "DD/MM/RRRR";
	static final String SDRM_DAY_MONTH_Y_DATE_FORMAT = "DD/MM/YYYY";
	static final String SDRM_DAY_MONTH_R_PERIOD_DATE_FORMAT = "DD.MM.RRRR";
	static final String SDRM_DAY_MONTH_Y_PERIOD_DATE_FORMAT = "DD.MM.YYYY";

	/**
	 * Single-letter Java fields accept values with or without leading zeros, e.g. "3/7/2020" and
	 * "03/07/2020".
	 */
	private static final String JAVA_DAY_MONTH_DATE_TIME_FORMAT = "d-MMM-yyyy@H:m:s";
	/**
	 * When formatting, single letters print without padding, so 7 March 2020 under MM/DD/YYYY is
	 * written as "3/7/2020".
	 */
	private static final String JAVA_MONTH_DAY_DATE_FORMAT = "M/d/yyyy";
	private static final String JAVA_DAY_MONTH_DATE_FORMAT = "d/M/yyyy";
	private static final String JAVA_DAY_MONTH_PERIOD_DATE_FORMAT = "d.M.yyyy";

	/**
	 * An R key and its Y key share the same Java pattern, so "MM/DD/RRRR" and "MM/DD/YYYY" both
	 * parse "3/7/2020". Both maps are merged below and ImmutableMap rejects duplicate keys on
	 * build, so a template may appear in only one of them or class initialisation fails.
	 */
	private static final Map<String, DateTimeFormatter> SERENA_DATE_TO_DATE_TIME_FORMATTER = ImmutableMap
			.<String, DateTimeFormatter> builder()
			.put(SdrmStringDateConverter.SDRM_MONTH_DAY_R_DATE_FORMAT,
					createDateTimeFormatterFromJavaPattern(JAVA_MONTH_DAY_DATE_FORMAT))
			.put(SdrmStringDateConverter.SDRM_MONTH_DAY_Y_DATE_FORMAT,
					createDateTimeFormatterFromJavaPattern(JAVA_MONTH_DAY_DATE_FORMAT))
			.put(SdrmStringDateConverter.SDRM_DAY_MONTH_R_DATE_FORMAT,
					createDateTimeFormatterFromJavaPattern(JAVA_DAY_MONTH_DATE_FORMAT))
			.put(SdrmStringDateConverter.SDRM_DAY_MONTH_Y_DATE_FORMAT,
					createDateTimeFormatterFromJavaPattern(JAVA_DAY_MONTH_DATE_FORMAT))
			.put(SdrmStringDateConverter.SDRM_DAY_MONTH_Y_PERIOD_DATE_FORMAT,
					createDateTimeFormatterFromJavaPattern(JAVA_DAY_MONTH_PERIOD_DATE_FORMAT))
			.put(SdrmStringDateConverter.SDRM_DAY_MONTH_R_PERIOD_DATE_FORMAT,
					createDateTimeFormatterFromJavaPattern(JAVA_DAY_MONTH_PERIOD_DATE_FORMAT))
			.build();

	/**
	 * Kept apart from the date-only map because the branch choice in formatDate and parseDate, and
	 * canConvertDateTimeTemplate, depend on which map holds the key.
	 */
	private static final Map<String, DateTimeFormatter> SERENA_DATETIME_TO_DATE_TIME_FORMATTER = ImmutableMap
			.<String, DateTimeFormatter> builder()
			.put(SdrmStringDateConverter.SDRM_DAY_MONTH_R_DATE_TIME_FORMAT,
					createDateTimeFormatterFromJavaPattern(JAVA_DAY_MONTH_DATE_TIME_FORMAT))
			.put(SdrmStringDateConverter.SDRM_DAY_MONTH_Y_DATE_TIME_FORMAT,
					createDateTimeFormatterFromJavaPattern(JAVA_DAY_MONTH_DATE_TIME_FORMAT))
			.build();

	/**
	 * Combined lookup used after the date-only or date-time map has decided which branch applies.
	 */
	private static final Map<String, DateTimeFormatter> SERENA_TO_DATE_TIME_FORMATTER = ImmutableMap
			.<String, DateTimeFormatter> builder().putAll(SERENA_DATE_TO_DATE_TIME_FORMATTER)
			.putAll(SERENA_DATETIME_TO_DATE_TIME_FORMATTER).build();

	@Override
	@Nullable
	public Date toEntityValue(Entity entity, Field<Date> field, String value) {
		// Null or empty input means no date; a parse failure also yields null and is only logged
		// at debug level.
		if (Strings.isNullOrEmpty(value)) {
			return null;
		}
		// The zone is fetched even for date-only formats, which ignore it.
		TimeZone timeZone = getTimeZone();
		try {
			return parseValueToDateByFieldAndTimeZone(field, timeZone, value);
		} catch (DateTimeParseException e) {
			LOGGER.debug("Could not parse date for value: [{}].", value, e);
			return null;
		}
	}
	/**
	 * Package-visible so the repository-driven time zone can be replaced.
	 */
	TimeZone getTimeZone() {
		// Builds a new SdrmTimeZone from the injected repository on every call.
		return new SdrmTimeZone(repository).getTimeZone();
	}

	@Nullable
	private Date parseValueToDateByFieldAndTimeZone(Field<Date> field, TimeZone timeZone, String value) {
		// Fields without a Serena format property are never converted and yield null.
		String serenaDateFormat = field.getProperty(SdrmConstants.PROPERTY_SERENA_DATE_FORMAT);
		if (serenaDateFormat != null) {
			return formatDate(serenaDateFormat, timeZone, value);
		}
		return null;
	}

	private static TimeZone getUTCTimeZone() {
		return TimeZone.getTimeZone("UTC");
	}

	/**
	 * A null template gives false, because ImmutableMap.containsKey(null) returns false.
	 */
	public boolean canConvertDateTemplate(@Nullable String dateFormatTemplate) {
		return SERENA_DATE_TO_DATE_TIME_FORMATTER.containsKey(dateFormatTemplate);
	}

	public boolean canConvertDateTimeTemplate(@Nullable String dateFormatTemplate) {
		return SERENA_DATETIME_TO_DATE_TIME_FORMATTER.containsKey(dateFormatTemplate);
	}

	/**
	 * Date-only formats are read as midnight UTC, e.g. "3/7/2020" with M/d/yyyy gives
	 * 2020-03-07T00:00Z whatever the repository zone is. Date-time formats use the given zone.
	 * Unknown formats return null.
	 */
	@Nullable
	public static Date formatDate(String serenaDateFormat, TimeZone timeZone, String value) {
		// The date-only map is checked first, so the UTC branch decides for any template it holds.
		if (SERENA_DATE_TO_DATE_TIME_FORMATTER.containsKey(serenaDateFormat)) {
			DateTimeFormatter dateTimeFormatter = SERENA_TO_DATE_TIME_FORMATTER.get(serenaDateFormat);
			dateTimeFormatter = dateTimeFormatter.withZone(getUTCTimeZone().toZoneId());
			// Throws DateTimeParseException when the text does not match, e.g. "2020-03-07" under
			// M/d/yyyy. toEntityValue catches it and returns null, but direct callers of this
			// public method get the exception.
			LocalDate localDate = LocalDate.parse(value, dateTimeFormatter);
			// Date always needs to be sent to/from Serena as UTC.
			return Date.from(localDate.atStartOfDay(getUTCTimeZone().toZoneId()).toInstant());
		} else if (SERENA_DATETIME_TO_DATE_TIME_FORMATTER.containsKey(serenaDateFormat)) {
			DateTimeFormatter dateTimeFormatter = SERENA_TO_DATE_TIME_FORMATTER.get(serenaDateFormat);
			dateTimeFormatter = dateTimeFormatter.withZone(timeZone.toZoneId());
			// Example: "07-MAR-2020@9:5:0" with a zone at UTC+1 parses to local 09:05:00 and
			// becomes the instant 2020-03-07T08:05:00Z.
			LocalDateTime localDateTime = LocalDateTime.parse(value, dateTimeFormatter);
			return Date.from(localDateTime.atZone(timeZone.toZoneId()).toInstant());
		}
		return null;
	}

	@Nullable
	private String parseDate(String serenaDateFormat, TimeZone timeZone, Instant value) {
		// Mirrors formatDate in reverse, with the same branch order and the same null for unknown
		// templates.
		if (SERENA_DATE_TO_DATE_TIME_FORMATTER.containsKey(serenaDateFormat)) {
			DateTimeFormatter dateTimeFormatter = SERENA_TO_DATE_TIME_FORMATTER.get(serenaDateFormat);
			dateTimeFormatter = dateTimeFormatter.withZone(getUTCTimeZone().toZoneId());
			// Date always needs to be sent to/from Serena as UTC.
			LocalDate localDate = value.atZone(getUTCTimeZone().toZoneId()).toLocalDate();
			return dateTimeFormatter.format(localDate);
		}
		else if (SERENA_DATETIME_TO_DATE_TIME_FORMATTER.containsKey(serenaDateFormat)) {
			DateTimeFormatter dateTimeFormatter = SERENA_TO_DATE_TIME_FORMATTER.get(serenaDateFormat);
			dateTimeFormatter = dateTimeFormatter.withZone(timeZone.toZoneId());
			// Example: the instant 2020-03-07T08:05:00Z with a zone at UTC+1 becomes local
			// 09:05:00 and is written "7-Mar-2020@9:5:0".
			LocalDateTime localDateTime = value.atZone(timeZone.toZoneId()).toLocalDateTime();
			return dateTimeFormatter.format(localDateTime);
		}
		return null;
	}

	/**
	 * Parsing is case-insensitive with US month names, so "07-mar-2020@9:5:0" and
	 * "07-MAR-2020@9:5:0" both parse.
	 */
	private static DateTimeFormatter createDateTimeFormatterFromJavaPattern(String javaDateFormat) {
		// Locale.US on both the pattern and the formatter keeps month abbreviations such as "Mar"
		// in English whatever the default locale is.
		return new DateTimeFormatterBuilder()
				.parseCaseInsensitive()
				.append(DateTimeFormatter.ofPattern(javaDateFormat, Locale.US))
				.toFormatter(Locale.US);
	}

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<Date> field, Date value) {
		// A field without the property, or with a template neither map holds, gives null.
		String serenaDateFormat = field.getProperty(SdrmConstants.PROPERTY_SERENA_DATE_FORMAT);
		if (serenaDateFormat != null) {
			TimeZone timeZone = getTimeZone();
			return parseDate(serenaDateFormat, timeZone, value.toInstant());
		}
		return null;
	}

}
