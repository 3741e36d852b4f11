package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;

/**
 * Constraints of long fields.
 */
public final class LongFieldConstraints {

	/**
	 * Values must not be greater than the given value.
	 */
	public static final FieldConstraint<LongMaxValue> MAX_VALUE = FieldConstraint.create("long.maxValue");

	/**
	 * Not instantiable. MAX_VALUE is inclusive: the given value itself passes.
	 */
	private LongFieldConstraints() {
		// constants only
	}
}
