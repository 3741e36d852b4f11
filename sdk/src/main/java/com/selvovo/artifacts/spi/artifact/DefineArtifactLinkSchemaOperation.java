package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;

/**
 * Defines the schema of the artifact links held by a link field of the artifacts in a schema scope.
 */
public abstract class DefineArtifactLinkSchemaOperation implements Operation {

	/**
	 * The fields of the schema; by default the public static {@link Field} constants the subclass declares.
	 */
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope, Field<?> linkField) {
		// By default neither the scope nor the link field changes the result; override to give
		// each link field its own fields.
		return DeclaredFields.declaredBy(getClass(), DefineArtifactLinkSchemaOperation.class);
	}

	/**
	 * Called by the runtime: the schema built from {@link #defineSchema}.
	 */
	public Schema execute(ArtifactSchemaScope scope, Field<?> linkField) {
		// Both arguments go unchanged to defineSchema; a new Schema is built on each call.
		return new Schema(defineSchema(scope, linkField));
	}
}
