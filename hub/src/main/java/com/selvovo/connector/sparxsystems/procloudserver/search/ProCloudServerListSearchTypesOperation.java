/*
 * Lists the two search types the connector offers, a type-specific collection search and a
 * formatted-ID search, each tied to its StandardSearchType.
 */
package com.selvovo.connector.sparxsystems.procloudserver.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class ProCloudServerListSearchTypesOperation extends ListArtifactSearchTypesOperation {

    public static final SearchType SEARCH_TYPE_COLLECTION = SearchType.create("type-search",
            "Type-specific search", "Searches for artifacts of a specific type", StandardSearchType.COLLECTION);

    public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formatted-id",
            "Formatted ID", "Searches for an artifact based on the Formatted ID", StandardSearchType.FORMATTED_ID);

    @Override
    protected List<SearchType> listSearchTypes() {
        // The collection search comes first, and callers receive the types in this list order.
        return ImmutableList.of(SEARCH_TYPE_COLLECTION, SEARCH_TYPE_FORMATTED_ID);
    }

}
