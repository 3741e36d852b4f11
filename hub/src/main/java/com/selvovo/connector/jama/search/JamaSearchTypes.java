/*
 * Holds the three search type constants shared by the search-type listing and the operation
 * binder; each is built from an identifier, a label and a description.
 */
package com.selvovo.connector.jama.search;

import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;

public class JamaSearchTypes {

	private JamaSearchTypes() {
		// prevent instantiation
	}

	/**
	 * Only the filter type is created without a StandardSearchType category.
	 */
	public static final SearchType SEARCH_TYPE_FILTER = SearchType.create(
			"filter",
			"Filter",
			"Searches for artifacts based on a project's filter.");

	public static final SearchType SEARCH_TYPE_PROJECT = SearchType.create(
			"project-search",
			"Project-specific search",
			"Searches for artifacts in a specific project with specified type.",
			StandardSearchType.COLLECTION);

	public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("FORMATTED_ID", "Formatted ID",
			"Searches for artifacts by a specific Formatted ID.", StandardSearchType.FORMATTED_ID);

}
