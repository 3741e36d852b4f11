/*
 * Picks the fields needed to create a comment, based on the comment type configured for the
 * scope's entity. Feed comments take a body and a creator. Case comments take a body and a private
 * flag. Idea comments take only a body.
 */
package com.selvovo.connector.salesforce.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Comment;

import java.util.List;

import javax.inject.Inject;

public class SalesforceCommentCreationSchema extends DefineArtifactCommentCreationSchemaOperation {
	@Inject
	private ArtifactRepository repository;

	@Inject
	private RepositoryStateProvider stateProvider;

	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope, Field<List<Comment>> field) {
		SalesforceCommentType commentType = SalesforceCommentType.getConfiguredTypeForEntity(repository,
				stateProvider.get(), scope);

		// Each case returns an ImmutableList, so callers cannot add fields to the result.
		switch (commentType) {

		case FEED_COMMENT:
			return ImmutableList.of(SalesforceFieldBuilders.commentBodyFeed().create(),
					SalesforceFieldBuilders.commentCreator().create());
		case CASE_COMMENT:
			return ImmutableList.of(SalesforceFieldBuilders.commentBodyCase().create(),
					SalesforceFieldBuilders.commentIsPrivate().create());
		case IDEA_COMMENT:
			return ImmutableList.of(SalesforceFieldBuilders.commentBodyIdea().create());
		// Any other comment type has no creation schema and throws. The message carries the label
		// of the scope's TYPE attribute.
		default:
			throw new UnsupportedOperationException("No comment schema is associated with type: "
					+ scope.getAttributeChecked(ArtifactFields.TYPE).getLabel());
		}
	}
}
