package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.schema.Schema;

import java.util.List;

/**
 * Defines the schema of the comments held by a comments field of the artifacts in a schema scope.
 */
public abstract class DefineArtifactCommentSchemaOperation implements Operation {

	/**
	 * The fields of the schema; by default the public static {@link Field} constants the subclass declares.
	 */
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope, Field<List<Comment>> commentsField) {
		// By default the fields do not depend on the scope or the comments field; override to vary
		// them per field.
		return DeclaredFields.declaredBy(getClass(), DefineArtifactCommentSchemaOperation.class);
	}

	/**
	 * Called by the runtime: the schema built from {@link #defineSchema}.
	 */
	public Schema execute(ArtifactSchemaScope scope, Field<List<Comment>> commentsField) {
		// Passes both arguments through to defineSchema and builds a new Schema on every call.
		return new Schema(defineSchema(scope, commentsField));
	}
}
