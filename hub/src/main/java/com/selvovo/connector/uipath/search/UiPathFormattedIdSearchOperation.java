/*
 * Looks up one artifact by its key and reports it as a single result; a not-found exception leaves
 * the result empty instead of failing the search.
 */
package com.selvovo.connector.uipath.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.uipath.model.UiPathItem;
import com.selvovo.connector.uipath.options.UiPathTypes;

import javax.inject.Inject;

public class UiPathFormattedIdSearchOperation extends UiPathAbstractSearchOperation {

	@Inject
	private RestClient client;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor result) {
		try {
			UiPathItem item = fetchItem(searchDefinition);
			result.accept(toPartialArtifact(searchDefinition, item));
		} catch (ArtifactNotFoundException e) {
			// no results
		}
	}

	private UiPathItem fetchItem(SearchDefinition searchDefinition) {
		// Test executions and defects are fetched by key directly under the type path, and other
		// types go through an objkey segment. For example, type testexecution gives
		// "/{#projectId}/testexecutions/{#objKey}". The {#...} placeholders are left for the REST
		// client to fill.
		if (UiPathTypes.isTestExecution(searchDefinition) || UiPathTypes.isDefect(searchDefinition)) {
			return client.doGet("/{#projectId}/{#type}s/{#objKey}", UiPathItem.class);
		}
		return client.doGet("/{#projectId}/{#type}s/objkey/{#objKey}", UiPathItem.class);
	}

}
