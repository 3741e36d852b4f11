package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.schema.constraint.DurationFieldConstraints;
import com.selvovo.artifacts.schema.constraint.DurationPrecision;
import com.selvovo.artifacts.types.Duration;

import java.util.Comparator;
import java.util.concurrent.TimeUnit;

/**
 * Builds fields of amounts of time.
 */
public class DurationFieldBuilder extends FieldBuilder<Duration, DurationFieldBuilder> {

	static final FieldConstraint<ValueRange<Duration>> RANGE = FieldConstraint.create("duration.range");

	/**
	 * Orders durations by milliseconds, so 1 second and 1000 milliseconds compare equal.
	 */
	private static final Comparator<Duration> BY_LENGTH = Comparator.comparingLong(Duration::getAsMilliseconds);

	DurationFieldBuilder() {
		super(Duration.class, null, false);
	}

	/**
	 * Values are multiples of the given amount of the given unit, for example 15 minutes.
	 */
	public DurationFieldBuilder constrainPrecision(long precision, TimeUnit unit) {
		return constraint(DurationFieldConstraints.PRECISION, new DurationPrecision(precision, unit));
	}

	/**
	 * Values are whole multiples of the given unit.
	 */
	public DurationFieldBuilder constrainPrecision(TimeUnit unit) {
		// A precision of one unit, so TimeUnit.MINUTES allows whole minutes only.
		return constrainPrecision(1, unit);
	}

	public DurationFieldBuilder minValue(long minValue, TimeUnit unit) {
		Duration min = Duration.create(minValue, unit);
		// The minimum is recorded on its own and, below, in the range; maxValue records only the
		// range.
		constraint(DurationFieldConstraints.MIN_VALUE, min);
		return constraint(RANGE, ValueRange.withMin(getConstraint(RANGE), Duration.class, BY_LENGTH, min));
	}

	public DurationFieldBuilder maxValue(long maxValue, TimeUnit unit) {
		return constraint(RANGE,
				ValueRange.withMax(getConstraint(RANGE), Duration.class, BY_LENGTH, Duration.create(maxValue, unit)));
	}
}
