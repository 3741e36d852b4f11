/*
 * Declares the four search types this connector offers and lists them in the order collection,
 * class, recently modified, formatted ID. Each constant is the key that the binder uses to pair a
 * search definition with a search operation, so the same instances must be used in both places.
 */
package com.selvovo.connector.serena.dimensionsrm.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

/**
 * Provides search type options
 */
public class SdrmListSearchTypesOperation extends ListArtifactSearchTypesOperation {

    public static final SearchType SEARCH_TYPE_BY_COLLECTION = SearchType.create("collection", "Collection",
            "This will perform a search for members within a collection");

    /**
     * Tied to the standard COLLECTION search type, while it searches by class.
     */
    public static final SearchType SEARCH_TYPE_BY_CLASS = SearchType.create("class", "Class",
            "This will perform a search for members of a class", StandardSearchType.COLLECTION);

    /**
     * The only search type here created without a standard search type.
     */
    public static final SearchType RECENT = SearchType.create("recent", "Recently modified",
            "This will perform a search for members of a class that have been modified within a specified time span");

    public static final SearchType SEARCH_TYPE_FORMATTED_ID = SearchType.create("formattedId", "Formatted ID",
            "This will perform a search for the specified Formatted ID", StandardSearchType.FORMATTED_ID);

    @Override
    protected List<SearchType> listSearchTypes() {
        return ImmutableList.of(SEARCH_TYPE_BY_COLLECTION, SEARCH_TYPE_BY_CLASS, RECENT, SEARCH_TYPE_FORMATTED_ID);
    }
}
