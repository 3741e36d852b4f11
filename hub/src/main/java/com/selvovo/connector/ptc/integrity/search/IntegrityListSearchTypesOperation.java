/*
 * Offers two search types, project-specific collection search and formatted-ID search, always
 * returned in that order.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class IntegrityListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	/**
	 * A collection-style search, identified as "project-search", for artifacts of one type within
	 * a project.
	 */
	public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create("project-search", "Project-specific search",
			"Searches for artifacts of a specific type in a project", StandardSearchType.COLLECTION);

	/**
	 * Identified as "formatted-id" and matched to the standard formatted-ID search type.
	 */
	public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formatted-id", "Formatted ID",
			"Searches for an artifact based on the Formatted ID", StandardSearchType.FORMATTED_ID);

	@Override
	protected List<SearchType> listSearchTypes() {
		return ImmutableList.of(SEARCH_TYPE_PROJECT, SEARCH_TYPE_FORMATTED_ID);
	}

}
