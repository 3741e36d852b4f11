package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.schema.constraint.DoubleFieldConstraints;
import com.selvovo.artifacts.schema.constraint.DoubleMaxFractionalDigits;

import java.util.Comparator;

/**
 * Builds fields of decimal numbers.
 */
public class DoubleFieldBuilder extends FieldBuilder<Double, DoubleFieldBuilder> {

	static final FieldConstraint<ValueRange<Double>> RANGE = FieldConstraint.create("double.range");

	/**
	 * Package-private constraints, unlike the fractional-digit constraint from
	 * DoubleFieldConstraints.
	 */
	static final FieldConstraint<Integer> MAX_INTEGRAL_DIGITS = FieldConstraint.create("double.maxIntegralDigits");

	static final FieldConstraint<Integer> MAX_TOTAL_DIGITS = FieldConstraint.create("double.maxTotalDigits");

	DoubleFieldBuilder() {
		super(Double.class, null, false);
	}

	public DoubleFieldBuilder minValue(double minValue) {
		// The current range, or null when unset, is handed over along with the new minimum.
		return constraint(RANGE,
				ValueRange.withMin(getConstraint(RANGE), Double.class, Comparator.naturalOrder(), minValue));
	}

	public DoubleFieldBuilder maxValue(double maxValue) {
		return constraint(RANGE,
				ValueRange.withMax(getConstraint(RANGE), Double.class, Comparator.naturalOrder(), maxValue));
	}

	/**
	 * The maximum number of digits after the decimal point.
	 */
	public DoubleFieldBuilder maxFractionalDigits(int digits) {
		return constraint(DoubleFieldConstraints.MAX_FRACTIONAL_DIGITS, new DoubleMaxFractionalDigits(digits));
	}

	/**
	 * The maximum number of digits before the decimal point.
	 */
	public DoubleFieldBuilder maxIntegralDigits(int digits) {
		// For 123.45 the integral digits are 3, the fractional digits 2 and the total 5.
		return constraint(MAX_INTEGRAL_DIGITS, digits);
	}

	/**
	 * The maximum number of digits in all.
	 */
	public DoubleFieldBuilder maxTotalDigits(int digits) {
		return constraint(MAX_TOTAL_DIGITS, digits);
	}
}
