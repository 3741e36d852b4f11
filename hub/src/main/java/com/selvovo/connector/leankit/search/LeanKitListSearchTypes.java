/*
 * Publishes the two search types this connector supports; the same constants are reused by the
 * binder to pair each type with its definition and operation.
 */
package com.selvovo.connector.leankit.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class LeanKitListSearchTypes extends ListArtifactSearchTypesOperation {

	/**
	 * Classed as a collection search, while the formatted-ID type uses the standard formatted-ID
	 * category.
	 */
	public static final SearchType SEARCH_TYPE_BOARD = SearchType.create("board-search", "Board-specific search",
            "Searches for cards in a specific board with specified type.", StandardSearchType.COLLECTION);

    public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("card-id", "Formatted ID",
            "Searches for artifacts by a specific Formatted ID.", StandardSearchType.FORMATTED_ID);


    @Override
    protected List<SearchType> listSearchTypes() {
        // A new mutable list is built on each call.
        return Lists.newArrayList(SEARCH_TYPE_BOARD, SEARCH_TYPE_FORMATTED_ID);
    }

}
