/*
 * Lists the three search types the connector offers: all tickets, lookup by formatted ID and a
 * view-based query. The same constants are used by the binder and by the legacy definition
 * operation to recognise each type.
 */
package com.selvovo.connector.zendesk.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.spi.artifact.ListArtifactSearchTypesOperation;

import java.util.List;

public class ZendeskListArtifactSearchTypesOperation extends ListArtifactSearchTypesOperation {

    /**
     * Tagged as a collection search. The legacy definition operation gives this type no fields.
     */
    public static final SearchType SEARCH_TYPE_ALL = SearchType.create(
            "all",
            "All tickets",
            "Return all tickets",
            StandardSearchType.COLLECTION);

    /**
     * Tagged with the standard formatted ID kind.
     */
    public static final SearchType SEARCH_FORMATTED_ID = SearchType.create("formattedid",
            "By formatted ID",
            "Searches for artifacts of a specified Formatted ID.",
            StandardSearchType.FORMATTED_ID);

    /**
     * Created without a standard search kind, unlike the other two types.
     */
    public static final SearchType SEARCH_TYPE_VIEW = SearchType.create("view",
            "View-based query",
            "Return all tickets in the selected view");

    @Override
    protected List<SearchType> listSearchTypes() {
        // An immutable list, returned in this order.
        return ImmutableList.of(
                SEARCH_TYPE_ALL,
                SEARCH_FORMATTED_ID,
                SEARCH_TYPE_VIEW);
    }

}
