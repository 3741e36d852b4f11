package com.selvovo.artifacts.spi.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimePrecision;

import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Builds fields of days: points in time with a precision of {@code TimeUnit.DAYS}.
 */
public class DateFieldBuilder extends FieldBuilder<Date, DateFieldBuilder> {

	DateFieldBuilder() {
		super(Date.class, null, false);
		// Fields.newBuilder tells date fields from date-time fields by this DAYS precision, so a
		// copy stays a date field only while the constraint stays.
		constraint(DateTimeFieldConstraints.PRECISION, new DateTimePrecision(TimeUnit.DAYS));
	}

	public DateFieldBuilder minValue(Date minValue) {
		// Uses the date-time range constraint, so limits survive a copy through either builder.
		// The current range, or null when unset, is handed over.
		return constraint(DateTimeFieldBuilder.RANGE,
				ValueRange.withMin(getConstraint(DateTimeFieldBuilder.RANGE), Date.class, Comparator.naturalOrder(),
						Preconditions.checkNotNull(minValue, "Must provide a minimum")));
	}

	public DateFieldBuilder maxValue(Date maxValue) {
		return constraint(DateTimeFieldBuilder.RANGE,
				ValueRange.withMax(getConstraint(DateTimeFieldBuilder.RANGE), Date.class, Comparator.naturalOrder(),
						Preconditions.checkNotNull(maxValue, "Must provide a maximum")));
	}

	/**
	 * Values are later than the value of the field of the given template, for example an end after a start.
	 */
	public DateFieldBuilder after(FieldTemplate<Date> fieldTemplate) {
		// Uses the date-time constraints, so after and before survive a copy through either
		// builder.
		return constraint(DateTimeFieldBuilder.AFTER, fieldTemplate);
	}

	/**
	 * Values are earlier than the value of the field of the given template.
	 */
	public DateFieldBuilder before(FieldTemplate<Date> fieldTemplate) {
		return constraint(DateTimeFieldBuilder.BEFORE, fieldTemplate);
	}

	/**
	 * Parses an ISO 8601 date, such as {@code 2000-01-31}, as the start of that day in UTC.
	 *
	 * @throws IllegalArgumentException
	 *             if the text is not such a date
	 */
	public static Date newIso8601Date(String date) {
		// Without a time part the result is midnight UTC, so 2000-01-31 gives
		// 2000-01-31T00:00:00Z.
		return DateTimeFieldBuilder.newIso8601DateTime(date);
	}
}
