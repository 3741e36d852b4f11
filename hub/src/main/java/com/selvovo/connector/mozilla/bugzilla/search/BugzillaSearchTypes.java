/*
 * Defines the three Bugzilla search types, each with an id, label and description, and returns
 * them as a fixed immutable list.
 */
package com.selvovo.connector.mozilla.bugzilla.search;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;

import java.util.List;

public final class BugzillaSearchTypes {

    public static final SearchType PRODUCT = SearchType.create("product", "Product",
            "Searches for all artifacts within a product.", StandardSearchType.COLLECTION);
    public static final SearchType FORMATTED_ID = SearchType.create("formatted-id", "Formatted ID",
            "Searches for an artifact based on the Formatted ID.", StandardSearchType.FORMATTED_ID);
    /**
     * Unlike the other two, this type is created without a StandardSearchType category.
     */
    public static final SearchType RECENTLY_MODIFIED = SearchType.create("recently-modified", "Recently modified search",
            "Searches for artifacts that were recently modified.");

    public static List<SearchType> getSearchTypes() {
        // The listing operation reports the types in this order.
        return ImmutableList.of(PRODUCT, FORMATTED_ID, RECENTLY_MODIFIED);
    }
}
