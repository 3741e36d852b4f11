/*
 * Searches the items of one tracker through the v3 API with paged GET requests. The search
 * definition becomes a v3 query string, and the pagination strategy made from it supplies the
 * first page URI, decides whether more pages follow and forms each next URI. Each page goes to a
 * CodeBeamerV3ItemSearchResponseVisitor, which fills one partial artifact per item from the
 * revision and summary template and passes it to the caller's visitor.
 */
package com.selvovo.connector.intland.codebeamer.search.v3;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3ItemSearchResponse;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFields;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerItemQueryCreator;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerPartialArtifactBuilder;

import javax.inject.Inject;

/**
 * Search for CodeBeamer items within a project (tracker).
 * 
 */
public class CodeBeamerV3ProjectSearchOperation extends SearchArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient restClient;
	
	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		String queryString = CodeBeamerItemQueryCreator.createV3QueryStringForTracker(searchDefinition);
		CodeBeamerV3ItemSearchPaginationStrategy paginationStrategy = getPaginationStrategy(queryString);
		
		PartialArtifactBuilder partialArtifactBuilder = createBasicPartialArtifactBuilder();
		
		CodeBeamerV3ItemSearchResponseVisitor pageVisitor = new CodeBeamerV3ItemSearchResponseVisitor(
				partialArtifactBuilder, conversions, visitor);

		// The same strategy object is used twice: once for the first URI, and once so the client
		// can ask it for every later page.
		restClient
				.doGetPaged(paginationStrategy.getUriForFirstPage(), CodeBeamerV3ItemSearchResponse.class, paginationStrategy,
						pageVisitor);
	}

	private CodeBeamerV3ItemSearchPaginationStrategy getPaginationStrategy(String escapedQueryString) {
		return new CodeBeamerV3ItemSearchPaginationStrategy(escapedQueryString);
	}

	/**
	 * Create the basic partial artifact with default fields.
	 */
	private PartialArtifactBuilder createBasicPartialArtifactBuilder() {
		return partialArtifactBuilder(CodeBeamerFields.REVISION, CodeBeamerPartialArtifactBuilder.SUMMARY_FIELD);
	}

}
