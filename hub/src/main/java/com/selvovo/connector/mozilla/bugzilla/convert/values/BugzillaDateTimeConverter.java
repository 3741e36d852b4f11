/*
 * A one-way, model-side converter. Two shared formatters are built once, and one of them is picked
 * per call from the field's constraints.
 */
package com.selvovo.connector.mozilla.bugzilla.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Dates;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Formats dates for the Bugzilla API: fields constrained to day precision are sent as a date only, all others with
 * one-second precision.
 * 
 */
public class BugzillaDateTimeConverter implements ToModelValueConverter<Date, String> {
	/**
	 * HH uses the 24-hour clock, and seconds are the finest unit sent.
	 */
	private static final Dates DATETIMES = Dates.newDatesBuilder().withFormatPattern("yyyy-MM-dd HH:mm:ss").create();
	private static final Dates DATES = Dates.newDatesBuilder().withFormatPattern("yyyy-MM-dd").create();

	@Override
	@Nullable
	public String toModelValue(final Entity entity, final Field<Date> field, final Date value) {
		final FieldConstraints constraints = field.getConstraints();
		if (isDatePrecisionField(constraints)) {
			return DATES.format(value);
		}
		return DATETIMES.format(value);
	}

	private boolean isDatePrecisionField(final FieldConstraints constraints) {
		// The presence check runs first, so getConfiguration is only called when a precision is
		// configured; any precision other than days, such as hours, still gets the full date-time
		// pattern.
		return constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)
				&& constraints.getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision()
						.equals(TimeUnit.DAYS);
	}
}
