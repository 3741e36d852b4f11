/*
 * Publishes the two search types this connector offers: a project-wide collection search and a
 * lookup by key. The binder pairs each with its definition and operations.
 */
package com.selvovo.connector.uipath.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class UiPathListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	/**
	 * The binder refers to these constants, so the ids "collection" and "formattedId" are defined
	 * only here.
	 */
	public static final SearchType SEARCH_PROJECT = SearchType.create("collection", "Project Search",
			"Searches for artifacts of the given type in the given project.", StandardSearchType.COLLECTION);

	public static final SearchType SEARCH_FORMATTED_ID = SearchType.create("formattedId", "Search by Key",
			"Returns the artifact with the specified Key.", StandardSearchType.FORMATTED_ID);

	@Override
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(SEARCH_PROJECT, SEARCH_FORMATTED_ID);
	}

}
