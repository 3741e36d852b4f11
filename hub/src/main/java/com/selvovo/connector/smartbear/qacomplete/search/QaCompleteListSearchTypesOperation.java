/*
 * Lists the two search types this connector offers: a collection search over one project and type,
 * and a lookup by formatted ID.
 */
package com.selvovo.connector.smartbear.qacomplete.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

/**
 * Define two search types - search by formatted id, and project-specific search.
 */
public class QaCompleteListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	/**
	 * These constants are the keys the binder operation uses to pair each search type with its
	 * definition class and its search class.
	 */
	public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create("project-search", "Project-specific search",
			"Searches for artifacts of a specific type in a project", StandardSearchType.COLLECTION);

	public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formatted-id", "Formatted ID",
			"Searches for an artifact based on the Formatted ID", StandardSearchType.FORMATTED_ID);

	@Override
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(SEARCH_TYPE_PROJECT, SEARCH_TYPE_FORMATTED_ID);
	}

}
