/*
 * Advertises exactly one search type, a collection-style project search, which the binder
 * operation uses as the key for the search definition and the search operations.
 */
package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class QaSymphonyListArtifactSearchTypesOperation extends ListArtifactSearchTypesOperation {

	public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create("project-search", "Project Specific Search",
			"Searches for artifacts in a specific project", StandardSearchType.COLLECTION);

	@Override
	protected List<SearchType> listSearchTypes() {
		// Only this one search type is listed, so every search bound in this package is reached
		// through it.
		return ImmutableList.of(SEARCH_TYPE_PROJECT);
	}

}
