package com.selvovo.artifacts.spi.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;

/**
 * Creates {@link Schema schemas}.
 */
public final class Schemas {

	private Schemas() {
	}

	public static Schema schemaWithFields(Field<?>... fields) {
		// Copied into an immutable list, so later changes to the array do not reach the schema;
		// Guava rejects null fields.
		return new Schema(ImmutableList.copyOf(fields));
	}

	public static Schema schemaWithFields(Iterable<? extends Field<?>> fields) {
		return new Schema(ImmutableList.copyOf(fields));
	}
}
