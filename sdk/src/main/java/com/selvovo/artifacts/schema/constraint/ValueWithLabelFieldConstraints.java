package com.selvovo.artifacts.schema.constraint;

import com.selvovo.artifacts.schema.FieldConstraint;

/**
 * Constraints of single and multi select fields.
 */
public final class ValueWithLabelFieldConstraints {

	/**
	 * Values need not be one of the options; new values are accepted.
	 */
	public static final FieldConstraint<Boolean> ACCEPTS_NEW_VALUE =
			FieldConstraint.create("valueWithLabel.acceptsNewValue");

	/**
	 * Not instantiable. ACCEPTS_NEW_VALUE is a plain Boolean flag, like NOT_EMPTY and
	 * NO_LINE_BREAKS.
	 */
	private ValueWithLabelFieldConstraints() {
		// constants only
	}
}
