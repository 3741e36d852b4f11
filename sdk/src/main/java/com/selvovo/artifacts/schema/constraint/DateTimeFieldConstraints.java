package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;

/**
 * Constraints of date-time fields.
 */
public final class DateTimeFieldConstraints {

	/**
	 * The field keeps values only to the given precision (e.g. days).
	 */
	public static final FieldConstraint<DateTimePrecision> PRECISION = FieldConstraint.create("dateTime.precision");

	/**
	 * Not instantiable; the one constraint is configured by a DateTimePrecision holding a
	 * TimeUnit.
	 */
	private DateTimeFieldConstraints() {
		// constants only
	}
}
