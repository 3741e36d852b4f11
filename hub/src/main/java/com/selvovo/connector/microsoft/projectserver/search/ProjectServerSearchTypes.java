/*
 * Holds the search types this connector offers. Each one pairs an internal key, a display name and
 * a description with a standard search category.
 */
package com.selvovo.connector.microsoft.projectserver.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;

import java.util.List;

final class ProjectServerSearchTypes {

	static final SearchType BY_PROJECT = SearchType.create("$ByProject", "By Project",
			"Searches for requirements in the selected project", StandardSearchType.COLLECTION);

	static final SearchType BY_FORMATTED_ID = SearchType.create("$ByFormattedId", "By Formatted ID",
			"Searches for an artifact based on the Formatted ID",
			StandardSearchType.FORMATTED_ID);

	private ProjectServerSearchTypes() {
	}

	/**
	 * Returns an immutable list, so callers cannot add or remove types.
	 */
	static List<SearchType> all() {
		return ImmutableList.of(BY_PROJECT, BY_FORMATTED_ID);
	}

}
