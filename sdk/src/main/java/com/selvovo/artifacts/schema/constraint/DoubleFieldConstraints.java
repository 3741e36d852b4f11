package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;

/**
 * Constraints of double fields.
 */
public final class DoubleFieldConstraints {

	/**
	 * Values have at most the given number of fractional digits.
	 */
	public static final FieldConstraint<DoubleMaxFractionalDigits> MAX_FRACTIONAL_DIGITS =
			FieldConstraint.create("double.maxFractionalDigits");

	/**
	 * Not instantiable; MAX_FRACTIONAL_DIGITS is configured by a plain digit count,
	 * DoubleMaxFractionalDigits.
	 */
	private DoubleFieldConstraints() {
		// constants only
	}
}
