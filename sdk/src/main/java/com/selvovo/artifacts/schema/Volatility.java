package com.selvovo.artifacts.schema;

/**
 * How a field's value may change without the entity's revision changing.
 */
public enum Volatility {
	/** The value changes only together with the revision. */
	STABLE,
	/** The value may change at any time. */
	VOLATILE,
	/** The value may change at any time while it is empty. */
	VOLATILE_WHEN_EMPTY
}
