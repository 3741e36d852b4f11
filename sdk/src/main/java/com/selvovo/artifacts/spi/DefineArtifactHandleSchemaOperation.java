package com.selvovo.artifacts.spi;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.DeclaredFields;
import com.selvovo.artifacts.spi.schema.Schemas;

import java.util.List;

/**
 * Defines the fields that identify an artifact of the connector: by default the public static {@link Field} constants
 * the subclass declares.
 */
public abstract class DefineArtifactHandleSchemaOperation {

	protected List<Field<?>> defineSchema() {
		// getClass() is the concrete subclass, so the constants it declares are found rather than
		// this base class's.
		return DeclaredFields.declaredBy(getClass(), DefineArtifactHandleSchemaOperation.class);
	}

	/**
	 * Called by the runtime.
	 */
	public Schema execute() {
		return Schemas.schemaWithFields(defineSchema());
	}
}
