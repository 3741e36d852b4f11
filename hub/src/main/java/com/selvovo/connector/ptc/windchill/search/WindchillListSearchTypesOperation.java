/*
 * Publishes the two search types this connector offers, collection and formatted ID, each tied to
 * its standard search type.
 */
package com.selvovo.connector.ptc.windchill.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class WindchillListSearchTypesOperation extends ListArtifactSearchTypesOperation {

    /**
     * Shared constants: the binder registers operations against these same instances.
     */
    public static final SearchType SEARCH_TYPE_COLLECTION = SearchType.create("collection-search", "Collection search",
            "Searches for artifacts in a collection", StandardSearchType.COLLECTION);
    public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formatted-id", "Formatted ID",
            "Searches for an artifact based on the Formatted ID", StandardSearchType.FORMATTED_ID);

    @Override
    protected List<SearchType> listSearchTypes() {
        // The list is immutable and always holds both types in this order.
        return ImmutableList.of(SEARCH_TYPE_COLLECTION, SEARCH_TYPE_FORMATTED_ID);
    }
}
