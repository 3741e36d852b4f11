/*
 * Abstract base for Clarizen searches whose query each subclass builds in createQuery.
 * performSearch posts that query to "/data/entityQuery" page by page and sends each page to a
 * ClarizenSearchPageVisitor. The visitor receives the definition's TYPE attribute and a supplier
 * of partial-artifact builders. The selected fields and the summary field are resolved the same
 * way as in ClarizenQueryLanguageSearchOperation.
 */
package com.selvovo.connector.clarizen.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.schema.ClarizenArtifactSchema;
import com.selvovo.connector.clarizen.schema.ClarizenFields;

import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;

public abstract class ClarizenSearchArtifactOperation extends SearchArtifactOperation {
	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactService artifactService;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ClarizenQueryRequest request = createQuery(searchDefinition);
		new ClarizenPostRequestPaginationHandler(client, request).doPostPaged("/data/entityQuery",
				createPageVisitor(searchDefinition, visitor));
	}

	/**
	 * Subclasses must include the fields from getPartialArtifactFields in the query, because the
	 * page visitor only converts items that carry an external id.
	 */
	protected abstract ClarizenQueryRequest createQuery(SearchDefinition searchDefinition);

	/**
	 * This is final so that every subclass selects the same fields the page visitor expects.
	 */
	protected final Set<String> getPartialArtifactFields(SearchDefinition searchDefinition) {
		return ImmutableList
				.of(ClarizenFields.EXTERNAL_ID, getSummaryField(searchDefinition),
						ClarizenArtifactSchema.FORMATTED_ID, ClarizenFields.LAST_MODIFIED)
				.stream().map(Field::getIdentity).collect(Collectors.toSet());
	}

	private ClarizenSearchPageVisitor createPageVisitor(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		return new ClarizenSearchPageVisitor(visitor, getType(searchDefinition),
				partialArtifactBuilderSupplier(searchDefinition), conversions);
	}

	private ValueWithLabel getType(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
	}

	private Supplier<PartialArtifactBuilder> partialArtifactBuilderSupplier(SearchDefinition searchDefinition) {
		// The summary field is resolved once per search, when the supplier is built, and reused by
		// each builder it creates.
		Field<String> summaryField = getSummaryField(searchDefinition);
		return () -> partialArtifactBuilder(ClarizenArtifactSchema.REVISION, summaryField,
				ClarizenArtifactSchema.FORMATTED_ID);

	}

	private Field<String> getSummaryField(SearchDefinition searchDefinition) {
		// The definition's attributes are copied into a new scope so that schema lookup matches
		// this search definition.
		ArtifactSchemaScope scope = artifactService.getArtifactSchemaScope();
		EntityAttributeCopier.from(searchDefinition).to(scope).allTargetFields().copy();
		return artifactService.getArtifactSchema(scope).getFieldChecked(ArtifactFields.SUMMARY);
	}

}
