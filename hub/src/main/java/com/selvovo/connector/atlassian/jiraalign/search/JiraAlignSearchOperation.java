/*
 * Base for Jira Align search operations, giving shared helpers for the schema of the searched type
 * and the fields of each partial result. A subclass first resolves the schema with
 * getArtifactSchema, then uses that schema both to build the $select list and to make builders for
 * each returned item.
 */
package com.selvovo.connector.atlassian.jiraalign.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Abstract superclass for search operations.
 * 
 */
public abstract class JiraAlignSearchOperation extends SearchArtifactOperation {
	/**
	 * Only getArtifactSchema uses this injected service.
	 */
	@Inject
	private ArtifactService service;

	/**
	 * Joins the API names of revision, summary and formatted ID with commas for a $select query;
	 * these must be the same three fields the builder supplier below fills, or results lack
	 * values.
	 */
	protected static String getPartialArtifactFieldNames(Schema schema) {
		return ImmutableList.of(revisionField(schema), summaryField(schema), JiraAlignArtifactSchema.FORMATTED_ID).stream()
				.map(JiraAlignFieldProperties::getApiName).collect(Collectors.joining(","));
	}

	/**
	 * Each call to get yields a new builder over the same three fields, so one supplier can serve
	 * every item on every page.
	 */
	protected Supplier<PartialArtifactBuilder> getBuilderSupplier(Schema artifactSchema) {
		return () -> partialArtifactBuilder(revisionField(artifactSchema), summaryField(artifactSchema),
				JiraAlignArtifactSchema.FORMATTED_ID);
	}

	protected static Field<Revision> revisionField(Schema schema) {
		return schema.getFieldChecked(ArtifactFields.REVISION);
	}

	private static Field<String> summaryField(Schema schema) {
		return schema.getFieldChecked(ArtifactFields.SUMMARY);
	}

	/**
	 * Narrows a fresh schema scope to the searched type, so the revision and summary fields
	 * resolve to that type's own schema.
	 */
	protected Schema getArtifactSchema(SearchDefinition searchDefinition) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(ArtifactFields.TYPE, getType(searchDefinition));
		return service.getArtifactSchema(scope);
	}

	/**
	 * The type comes from the search definition, not from the response.
	 */
	protected static ValueWithLabel getType(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
	}
}
