/*
 * Lists the search types this connector exposes: collection search and formatted-id search, each
 * with an id, a display name, a description and a standard kind.
 */
package com.selvovo.connector.xebialabs.xlrelease.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class XlReleaseListSearchTypesOperation extends ListArtifactSearchTypesOperation {

	/**
	 * The id "collection" and the standard COLLECTION kind identify this entry.
	 */
	public static final SearchType COLLECTION_SEARCH = SearchType.create("collection", "Collection Search",
			"Retrieves all artifacts of a specific type", StandardSearchType.COLLECTION);

	public static final SearchType FORMATTED_ID_SEARCH = SearchType.create("formattedId", "Formatted Id Search",
			"Retrieves an artifact with a specific formatted id.", StandardSearchType.FORMATTED_ID);

	@Override
	protected List<SearchType> listSearchTypes() {
		// Returns a new list in each call, collection first and formatted id second.
		return Lists.newArrayList(COLLECTION_SEARCH, FORMATTED_ID_SEARCH);
	}
}
