package com.selvovo.artifacts.spi.worklog;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.DeclaredFields;

import java.util.List;

/**
 * Defines the schema of the worklogs of the artifacts in a schema scope.
 */
public abstract class DefineArtifactWorklogSchemaOperation implements Operation {

	/**
	 * The fields of the schema; by default the public static {@link Field} constants the subclass declares.
	 */
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		return DeclaredFields.declaredBy(getClass(), DefineArtifactWorklogSchemaOperation.class);
	}

	/**
	 * Called by the runtime: the schema built from {@link #defineSchema}.
	 */
	public Schema execute(ArtifactSchemaScope scope) {
		return new Schema(defineSchema(scope));
	}
}
