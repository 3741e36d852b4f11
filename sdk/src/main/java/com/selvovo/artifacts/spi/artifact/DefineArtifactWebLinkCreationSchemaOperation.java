package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;

/**
 * Defines the fields that can be set when adding a web link to a web links field of an artifact.
 */
public abstract class DefineArtifactWebLinkCreationSchemaOperation implements Operation {

	/**
	 * The fields of the schema; by default the public static {@link Field} constants the subclass declares.
	 */
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope, Field<List<WebLink>> webLinksField) {
		// Neither the scope nor the web links field is used by default, so every such field gets
		// the same declared constants.
		return DeclaredFields.declaredBy(getClass(), DefineArtifactWebLinkCreationSchemaOperation.class);
	}

	/**
	 * Called by the runtime: the schema built from {@link #defineSchema}.
	 */
	public Schema execute(ArtifactSchemaScope scope, Field<List<WebLink>> webLinksField) {
		// Both arguments are passed through to defineSchema; a new Schema is built on every call.
		return new Schema(defineSchema(scope, webLinksField));
	}
}
