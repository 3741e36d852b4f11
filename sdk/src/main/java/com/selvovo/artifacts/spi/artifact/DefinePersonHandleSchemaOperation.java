package com.selvovo.artifacts.spi.artifact;


import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;

/**
 * Defines the schema of the handles that identify a person of the repository.
 */
public abstract class DefinePersonHandleSchemaOperation implements Operation {

	/**
	 * The fields of the schema; by default the public static {@link Field} constants the subclass declares.
	 */
	protected List<Field<?>> defineSchema() {
		// Takes no arguments, so the default fields are fixed for the operation class.
		return DeclaredFields.declaredBy(getClass(), DefinePersonHandleSchemaOperation.class);
	}

	/**
	 * Called by the runtime: the schema built from {@link #defineSchema}.
	 */
	public Schema execute() {
		// A new Schema is built on every call from the fields defineSchema answers.
		return new Schema(defineSchema());
	}
}
