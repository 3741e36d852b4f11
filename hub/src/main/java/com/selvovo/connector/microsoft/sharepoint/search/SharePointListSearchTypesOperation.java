/*
 * Publishes the three search types this connector offers, in the order list, query, formatted id.
 * The list and formatted-id types are tied to the standard collection and formatted-id kinds,
 * while the query type has no standard kind.
 */
package com.selvovo.connector.microsoft.sharepoint.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class SharePointListSearchTypesOperation extends ListArtifactSearchTypesOperation {
	/**
	 * Package-private so the binder in this package can pair each type with its definition and
	 * search classes.
	 */
	static final SearchType SEARCH_TYPE_LIST = SearchType.create("list-search", "List-specific search", "Searches for artifacts in a specific list",
			StandardSearchType.COLLECTION);

	static final SearchType SEARCH_TYPE_QUERY = SearchType.create("query-search", "String-based query search", "Searches for artifacts based on the query string");

	static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formatted-id-search", "Formatted Id Search",
			"Searches for artifacts with a specific formatted id.", StandardSearchType.FORMATTED_ID);

	@Override
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(SEARCH_TYPE_LIST, SEARCH_TYPE_QUERY, SEARCH_TYPE_FORMATTED_ID);
	}

}
