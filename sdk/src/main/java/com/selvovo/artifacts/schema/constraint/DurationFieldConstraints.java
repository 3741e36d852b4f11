package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.types.Duration;

/**
 * Constraints of duration fields.
 */
public final class DurationFieldConstraints {

	/**
	 * Values must not be less than the given duration.
	 */
	public static final FieldConstraint<Duration> MIN_VALUE = FieldConstraint.create("duration.minValue");

	/**
	 * The field keeps values only to the given precision.
	 */
	public static final FieldConstraint<DurationPrecision> PRECISION = FieldConstraint.create("duration.precision");

	/**
	 * Not instantiable. MIN_VALUE uses the Duration type directly as its configuration, while
	 * PRECISION needs DurationPrecision for step and unit.
	 */
	private DurationFieldConstraints() {
		// constants only
	}
}
