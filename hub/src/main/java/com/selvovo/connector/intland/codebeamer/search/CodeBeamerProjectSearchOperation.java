/*
 * Runs a tracker item search against the v1 REST API. The search definition is turned into a v1
 * query string, and a pagination strategy built from it supplies the first page URI and the later
 * pages. The REST client's paged GET hands each page to a CodeBeamerItemSearchResponseVisitor,
 * which fills partial artifacts holding the revision and summary fields and passes them on to the
 * caller's SearchResultVisitor.
 */
package com.selvovo.connector.intland.codebeamer.search;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerItemSearchResponse;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFields;

import javax.inject.Inject;

/**
 * Search for CodeBeamer items within a project (tracker).
 * 
 */
public class CodeBeamerProjectSearchOperation extends SearchArtifactOperation {

	@Inject
	private CodeBeamerV1RestClientProvider restClient;
	@Inject
	private Conversions conversions;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		String queryString = CodeBeamerItemQueryCreator.createV1QueryStringForTracker(searchDefinition);
		CodeBeamerItemSearchPaginationStrategy paginationStrategy = getPaginationStrategy(queryString);
		CodeBeamerItemSearchResponseVisitor pageVisitor = new CodeBeamerItemSearchResponseVisitor(
				getPartialArtifactBuilder(), conversions, visitor);

		restClient
		.getRestClient()
		.doGetPaged(paginationStrategy.getUriForFirstPage(), CodeBeamerItemSearchResponse.class, paginationStrategy,
				pageVisitor);
	}

	private PartialArtifactBuilder getPartialArtifactBuilder() {
		return partialArtifactBuilder(CodeBeamerFields.REVISION, CodeBeamerPartialArtifactBuilder.SUMMARY_FIELD);
	}

	/**
	 * Package-visible so tests can replace the strategy, and with it the URIs used, without a live
	 * server.
	 */
	@VisibleForTesting
	CodeBeamerItemSearchPaginationStrategy getPaginationStrategy(String escapedQueryString) {
		return new CodeBeamerItemSearchPaginationStrategy(escapedQueryString);
	}
}
