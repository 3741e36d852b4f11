package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;

/**
 * Defines the schema of the web links held by a web links field of the artifacts in a schema scope.
 */
public abstract class DefineArtifactWebLinkSchemaOperation implements Operation {

	/**
	 * The fields of the schema; by default the public static {@link Field} constants the subclass declares.
	 */
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope, Field<List<WebLink>> webLinksField) {
		// By default the fields do not depend on the scope or the web links field; override to
		// vary them per field.
		return DeclaredFields.declaredBy(getClass(), DefineArtifactWebLinkSchemaOperation.class);
	}

	/**
	 * Called by the runtime: the schema built from {@link #defineSchema}.
	 */
	public Schema execute(ArtifactSchemaScope scope, Field<List<WebLink>> webLinksField) {
		// Passes both arguments to defineSchema unchanged and builds a new Schema on every call.
		return new Schema(defineSchema(scope, webLinksField));
	}
}
