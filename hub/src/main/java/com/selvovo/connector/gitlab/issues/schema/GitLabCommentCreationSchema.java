/*
 * Builds the fields accepted when a GitLab comment is created, reusing the body and creation-time
 * builders from the comment schema.
 */
package com.selvovo.connector.gitlab.issues.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.types.Comment;

import java.util.Arrays;
import java.util.List;

public class GitLabCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {
	/**
	 * Only comment body and createdAt can be set when creating a comment
	 * 
	 * @see com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation#defineSchema(com.selvovo.artifacts.ArtifactSchemaScope,
	 *      com.selvovo.artifacts.schema.Field)
	 */
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope context, Field<List<Comment>> baseField) {
		// Unlike the comment schema, this never calls readOnly on the builders, so both fields
		// stay settable; body keeps the required flag set by its factory.
		return Arrays.asList(GitLabCommentSchema.body().copy(), GitLabCommentSchema.createdAt().copy()).stream()
				.<Field<?>> map(FieldBuilder::create).collect(ImmutableList.toImmutableList());
	}
}
