package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;

/**
 * Defines the fields of an artifact schema scope: the values (such as project and type) that select which artifact
 * schema applies.
 */
public abstract class DefineArtifactSchemaScopeOperation implements Operation {

	/**
	 * The scope fields; by default the public static {@link Field} constants the subclass declares.
	 */
	protected List<Field<?>> defineScope() {
		// Takes no arguments, so the default scope fields are fixed for the operation class.
		return DeclaredFields.declaredBy(getClass(), DefineArtifactSchemaScopeOperation.class);
	}

	/**
	 * Called by the runtime: the schema of the scope built from {@link #defineScope()}.
	 */
	public Schema execute() {
		// A new Schema is built on every call from the fields defineScope answers.
		return new Schema(defineScope());
	}
}
