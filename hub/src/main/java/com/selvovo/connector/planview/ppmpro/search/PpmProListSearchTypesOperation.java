/*
 * Advertises four search types, each with an id, label and description. The collection and
 * formatted-ID types are also tagged with standard search kinds, while the filter and project
 * types have none.
 */
package com.selvovo.connector.planview.ppmpro.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

/**
 * List the search types exposed by this operation.
 */
public class PpmProListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	/**
	 * The first argument is the type's id, here "type-search", followed by its label and
	 * description.
	 */
	public static final SearchType SEARCH_TYPE_COLLECTION = SearchType.create("type-search", "Type-specific search",
			"Searches for artifacts of a specific type", StandardSearchType.COLLECTION);

	public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formatted-id", "Formatted ID search",
			"Searches for an artifact based on the Formatted ID", StandardSearchType.FORMATTED_ID);

	public static final SearchType SEARCH_TYPE_FILTER = SearchType.create("filter-search", "Filter search",
			"Searches for an artifact based on type and a predefined filter");

	public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create("project-search", "Project search",
			"Searches for an artifact based on type and project");

	@Override
	protected List<SearchType> listSearchTypes() {
		// Guava's ImmutableList rejects modification, so callers cannot add to the returned list.
		return ImmutableList.of(SEARCH_TYPE_COLLECTION, SEARCH_TYPE_FORMATTED_ID, SEARCH_TYPE_FILTER,
				SEARCH_TYPE_PROJECT);
	}
}
