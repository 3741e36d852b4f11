/*
 * Runs a query-language item search through the v3 API using POST rather than GET. The definition
 * is turned into a custom query, wrapped in a request body and posted page by page to
 * /items/query. Each returned item becomes a partial artifact with revision and summary fields,
 * which is passed to the caller's visitor.
 */
package com.selvovo.connector.intland.codebeamer.search.v3;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.search.QueryLanguageArtifactSearchOperation;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3ItemQueryRequest;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFields;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerItemQueryCreator;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerPartialArtifactBuilder;

import javax.inject.Inject;

public class CodeBeamerV3ItemQueryLanguageSearchOperation extends QueryLanguageArtifactSearchOperation {

	@Inject
	private RestClient restClient;
	@Inject
	private Conversions conversions;

	@Override
	protected void performSearch(QueryLanguageSearchDefinition searchDefinition,
			SearchArtifactOperation.SearchResultVisitor visitor) {
		String queryString = CodeBeamerItemQueryCreator.createV3CustomQuery(searchDefinition);
		CodeBeamerV3ItemQueryRequest request = new CodeBeamerV3ItemQueryRequest(queryString);

		// Serves as a template: the page visitor derives an empty builder from it for each item.
		PartialArtifactBuilder partialArtifactBuilder = createBasicPartialArtifactBuilder();

		CodeBeamerV3ItemSearchResponseVisitor pageVisitor = new CodeBeamerV3ItemSearchResponseVisitor(
				partialArtifactBuilder, conversions, visitor);

		// A new handler is made per search, since it changes the page number held in the request
		// it is given while paging.
		CodeBeamerV3ItemSearchPostPaginationHandler paginationHandler = new CodeBeamerV3ItemSearchPostPaginationHandler(
				restClient, request);
		paginationHandler.doPostPaged("/items/query", pageVisitor);
	}

	private PartialArtifactBuilder createBasicPartialArtifactBuilder() {
		return partialArtifactBuilder(CodeBeamerFields.REVISION, CodeBeamerPartialArtifactBuilder.SUMMARY_FIELD);
	}

}
