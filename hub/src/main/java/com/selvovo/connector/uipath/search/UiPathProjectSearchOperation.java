/*
 * Lists the items of the chosen type in a project, page by page, and reports each one as a partial
 * artifact through the shared base method. The annotations limit it to test cases, test sets,
 * requirements, test executions and defects. Test-case logs are bound to a separate search.
 */
package com.selvovo.connector.uipath.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperations;
import com.selvovo.connector.uipath.UiPathIsDefectType;
import com.selvovo.connector.uipath.UiPathIsRequirementType;
import com.selvovo.connector.uipath.UiPathIsTestCaseType;
import com.selvovo.connector.uipath.UiPathIsTestExecutionType;
import com.selvovo.connector.uipath.UiPathIsTestSetType;
import com.selvovo.connector.uipath.model.UiPathData;
import com.selvovo.connector.uipath.rest.UiPathPaginationStrategy;

import javax.inject.Inject;

/**
 * Searches artifacts that are directly retrievable from the project's type endpoint, ordered in descending order by
 * the last update time.
 */
@ConditionalOperations({
		@ConditionalOperation(UiPathIsTestCaseType.class),
		@ConditionalOperation(UiPathIsTestSetType.class),
		@ConditionalOperation(UiPathIsRequirementType.class),
		@ConditionalOperation(UiPathIsTestExecutionType.class),
		@ConditionalOperation(UiPathIsDefectType.class),
})
public class UiPathProjectSearchOperation extends UiPathAbstractSearchOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor result) {
		// Asks for 100 items per page, ordered by update time descending (the %20 is an encoded
		// space). The pagination strategy walks the pages and getData pulls each page's items. For
		// example, type testcase gives "/{#projectId}/testcases".
		client.doGetPaged("/{#projectId}/{#type}s?top=100&orderby=updated%20desc", UiPathData.UiPathItems.class,
				new UiPathPaginationStrategy(), UiPathData.UiPathItems::getData)
				.forEach(item -> result.accept(toPartialArtifact(searchDefinition, item)));
	}

}
