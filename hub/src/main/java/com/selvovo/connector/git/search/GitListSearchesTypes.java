/*
 * Advertises the one search type this connector offers, a collection-style search over commits.
 */
package com.selvovo.connector.git.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class GitListSearchesTypes extends ListArtifactSearchTypesOperation {
	public static final SearchType REPOSITORY = SearchType.create("all-commits", "All Commits",
			"Searches for all commits in the repository", StandardSearchType.COLLECTION);

	@Override
	protected List<SearchType> listSearchTypes() {
		// Builds a new single-element list on each call, so callers get their own list.
		return Lists.newArrayList(REPOSITORY);
	}
}
