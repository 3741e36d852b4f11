/*
 * Holds the four search types this connector supports and returns them as an immutable list. Each
 * id links a type to its operation and definition in the binder.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;

import java.util.List;

final class RequisiteProSearchTypes {

    /**
     * Tagged as the standard collection search; by_view and by_package have no standard tag.
     */
    static final SearchType BY_TYPE = SearchType.create("by_type", "By Type",
            "Searches for items of the selected type.",
            StandardSearchType.COLLECTION);

    static final SearchType BY_VIEW = SearchType.create("by_view", "By View",
            "Searches for items in the selected view.");

    static final SearchType BY_PACKAGE = SearchType.create("by_package", "By Package",
            "Searches for items in the selected package.");

    /**
     * Tagged as the standard formatted-ID search, which is the single-item lookup by ID.
     */
    static final SearchType BY_FORMATTED_ID = SearchType.create("by_formatted_id",
            "By Formatted ID", "Searches for an item based on the Formatted ID", StandardSearchType.FORMATTED_ID);

    /**
     * The list order is the order the search types are reported in.
     */
    static List<SearchType> all() {
        return ImmutableList.of(RequisiteProSearchTypes.BY_TYPE, RequisiteProSearchTypes.BY_VIEW,
                RequisiteProSearchTypes.BY_PACKAGE, RequisiteProSearchTypes.BY_FORMATTED_ID);
    }

    /**
     * Private, so the class only holds constants and cannot be created.
     */
    private RequisiteProSearchTypes() {
    }
}
