package com.selvovo.artifacts.types.testmanagement;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A parameter of a test, such as a name with the value to run the test with. Equal when schemas and
 * values are equal.
 */
public class TestParameter extends Entity {

	/**
	 * A parameter holding the values of the given source for the fields of the given schema.
	 */
	protected TestParameter(Schema schema, Entity source) {
		super(schema, source);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return valueEquals(obj);
	}

	@Override
	public int hashCode() {
		// Hashes the same schema and values that valueEquals compares, so equal parameters hash
		// alike.
		return valueHashCode();
	}
}
