/*
 * Converts between the repository's month/day/year 12-hour text dates and java.util.Date in both
 * directions. Fields whose precision constraint is days are read and written in UTC. All other
 * fields use the repository time zone offset supplied through the injected state provider.
 * convertDateToEntity is public and is also called by the revision converter.
 */
package com.selvovo.connector.cherwell.servicemanagement.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.cherwell.servicemanagement.repository.ServiceManagementRetrieveRepositoryStateOperation;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts fields between String and Date.
 */
public class ServiceManagementDateValueConverter
		implements ToEntityValueConverter<String, Date>, ToModelValueConverter<Date, String> {
	/**
	 * Month, day, hour and minute may have one or two digits, and seconds are optional. For
	 * example, both "3/7/2021 4:30 PM" and "3/7/2021 4:30:15 PM" parse.
	 */
	private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("M/d/yyyy h:m[:s] a");
	@Inject
	private RepositoryStateProvider provider;

	@Override
	@Nullable
	public Date toEntityValue(Entity entity, Field<Date> field, String value) {
		return convertDateToEntity(field, value);
	}

	@Nullable
	public Date convertDateToEntity(Field<?> field, String value) {
		// Null or empty text means no date, so null is returned before any parsing is attempted.
		if (Strings.isNullOrEmpty(value)) {
			return null;
		}

		try {
			// If the text cannot be parsed, the caller gets null rather than an exception.
			if (isDatePrecisionField(field.getConstraints())) {
				return convertDate(value);
			} else {
				return convertDateTime(value);
			}
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	private Date convertDate(String value) {
		// A time part is still required. For example, "3/7/2021 12:00 AM" becomes midnight UTC on
		// 7 March 2021.
		return Date.from(LocalDateTime.parse(value, DATETIME_FORMATTER).toInstant(ZoneOffset.UTC));
	}

	private Date convertDateTime(String value) {
		// The parsed wall-clock time is read in the repository's offset. With an offset of +02:00,
		// "3/7/2021 4:30 PM" becomes 14:30 UTC.
		OffsetDateTime offsetDateTime = OffsetDateTime.of(LocalDateTime.from(DATETIME_FORMATTER.parse(value)),
				ServiceManagementRetrieveRepositoryStateOperation.getTimezoneOffset(provider));
		return Date.from(offsetDateTime.toInstant());
	}

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<Date> field, Date value) {
		if (isDatePrecisionField(field.getConstraints())) {
			// Formats in UTC, so it mirrors convertDate for day-precision fields.
			return DATETIME_FORMATTER.withZone(ZoneId.of("UTC")).format(value.toInstant());
		} else {
			// Wraps the repository offset in a zone, so written text matches what convertDateTime
			// reads back.
			DateTimeFormatter formatter = DATETIME_FORMATTER.withZone(ZoneId.ofOffset("UTC",
					ServiceManagementRetrieveRepositoryStateOperation.getTimezoneOffset(provider)));
			return formatter.format(value.toInstant());
		}
	}

	private boolean isDatePrecisionField(FieldConstraints constraints) {
		// This is true only when a precision constraint exists and its unit is days. Any other
		// unit, or no constraint at all, leads to the offset-based path.
		return constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)
				&& constraints.getConfiguration(DateTimeFieldConstraints.PRECISION)
						.getPrecision().equals(TimeUnit.DAYS);
	}

}
