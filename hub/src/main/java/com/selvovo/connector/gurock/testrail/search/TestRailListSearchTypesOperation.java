/*
 * Publishes the two search types this connector offers, a project collection search and a
 * formatted-ID search. The binder uses these same constants to attach definitions and searches to
 * each type.
 */
package com.selvovo.connector.gurock.testrail.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class TestRailListSearchTypesOperation extends ListArtifactSearchTypesOperation {

    public static final SearchType SEARCH_TYPE_COLLECTION = SearchType.create("project-search",
            "Project-specific search", "Searches for artifacts of a specific type in a project",
            StandardSearchType.COLLECTION);

    public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formatted-id", "Formatted ID search",
            "Searches for an artifact based on the ID", StandardSearchType.FORMATTED_ID);

    @Override
    protected List<SearchType> listSearchTypes() {
        // ImmutableList keeps the types in this order. A new search type needs a constant, an
        // entry here and bindings in the binder.
        return ImmutableList.of(SEARCH_TYPE_COLLECTION, SEARCH_TYPE_FORMATTED_ID);
    }

}
