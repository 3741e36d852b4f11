/*
 * Supplies the artifact, comment and person schemas for an artifact model instead of a live
 * collection; each call that needs the model schema creates a fresh working copy.
 */
package com.selvovo.internal.services.rest.controllers;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.LogicalPersonHandleBuilder;
import com.selvovo.hub.artifactmodel.ArtifactModel;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ScriptArtifactModelEntitySchemaProvider {

	Schema getArtifactSchema(ArtifactModel model) {
		return model.createWorkingCopy().getSchema();
	}

	@Nullable
	Schema getCommentSchema(ArtifactModel model) {
		// A comment schema exists only when the model's artifact schema has the standard COMMENTS
		// field; otherwise null is returned, and the caller turns that into a null map.
		Field<?> commentsField = FieldIterable.from(getArtifactSchema(model)).filter(
				FieldPredicates.standardField(StandardFields.COMMENTS)).firstField();
		if (commentsField == null) {
			return null;
		}
		return model.createWorkingCopy().newCommentBuilder().getSchema();
	}

	Schema getPersonSchema() {
		// The person schema comes from a builder made with a fixed argument, so it does not depend
		// on any model.
		return LogicalPersonHandleBuilder.newBuilder("test").getSchema();
	}
}
