/*
 * Builds the read-only field list that describes comments on a Salesforce-backed artifact.
 * defineSchema asks SalesforceCommentType which comment object applies to the scope, using the
 * injected repository and the state from stateProvider, then picks the matching set of
 * SalesforceFieldBuilders. buildFieldsFrom marks each builder read-only and creates the fields
 * into an immutable list.
 */
package com.selvovo.connector.salesforce.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCommentSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.types.Comment;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class SalesforceCommentSchema extends DefineArtifactCommentSchemaOperation {
	public static final String RICH_TEXT_FLAG = "IsRichText";
	@Inject
	private ArtifactRepository repository;
	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope, Field<List<Comment>> field) {
		SalesforceCommentType commentType = SalesforceCommentType.getConfiguredTypeForEntity(repository,
				stateProvider.get(), scope);
		// Case comments get one field more than the other kinds, the private flag. Scopes that
		// resolve to NO_COMMENTS reach default and throw, so a comment schema can only be built
		// for the three comment kinds.
		switch (commentType) {
		case FEED_COMMENT:
			return buildFieldsFrom(SalesforceFieldBuilders.commentId().label("Feed Item ID"),
					SalesforceFieldBuilders.commentBodyFeed(), SalesforceFieldBuilders.commentCreatedDate(),
					SalesforceFieldBuilders.commentCreator());
		case CASE_COMMENT:
			return buildFieldsFrom(SalesforceFieldBuilders.commentId().label("Case Comment ID"),
					SalesforceFieldBuilders.commentBodyCase(), SalesforceFieldBuilders.commentCreatedDate(),
					SalesforceFieldBuilders.commentCreator(), SalesforceFieldBuilders.commentIsPrivate());
		case IDEA_COMMENT:
			return buildFieldsFrom(SalesforceFieldBuilders.commentId().label("Idea Comment ID"),
					SalesforceFieldBuilders.commentBodyIdea(), SalesforceFieldBuilders.commentCreatedDate(),
					SalesforceFieldBuilders.commentCreator());
		default:
			throw new UnsupportedOperationException("No comment schema is associated with type: "
					+ scope.getAttributeChecked(ArtifactFields.TYPE).getLabel());
		}
	}

	/**
	 * The result keeps the argument order, so the ID field is first in every list built above.
	 * readOnly is applied on top of each builder's existing settings before create.
	 */
	private List<Field<?>> buildFieldsFrom(final FieldBuilder<?, ?>... builders) {
		return Arrays
				.stream(builders)
				.map(FieldBuilder::readOnly)
				.map(FieldBuilder::create)
				.collect(ImmutableList.toImmutableList());
	}
}
