package com.selvovo.artifacts.spi.artifact;


import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;

/**
 * Defines the schema of the persons of the repository.
 */
public abstract class DefinePersonSchemaOperation implements Operation {

	/**
	 * The fields of the schema; by default the public static {@link Field} constants the subclass declares.
	 */
	protected List<Field<?>> defineSchema() {
		// Takes no arguments; the default fields are fixed for the operation class.
		return DeclaredFields.declaredBy(getClass(), DefinePersonSchemaOperation.class);
	}

	/**
	 * Called by the runtime: the schema built from {@link #defineSchema}.
	 */
	public Schema execute() {
		// Builds a new Schema on every call from the fields defineSchema answers.
		return new Schema(defineSchema());
	}
}
