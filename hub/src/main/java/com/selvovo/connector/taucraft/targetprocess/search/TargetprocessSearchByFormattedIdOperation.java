/*
 * Finds items of the chosen type by numeric ID, filtering on Id equal to the entered formatted ID.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.SearchDefinition;

public class TargetprocessSearchByFormattedIdOperation extends TargetprocessSearchOperation {

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        String formattedId = searchDefinition.getAttributeChecked(TargetprocessSearchFields.SEARCH_FORMATTED_ID);
        // Text that does not parse as a long, such as "12a", returns without a query, so the
        // visitor gets nothing and only digits reach the filter.
        if (Longs.tryParse(formattedId) == null) {
            return;
        }
        // For "42" the filter is "Id eq 42".
        String where = "Id eq " + formattedId;
        runQuery(getType(searchDefinition), where, visitor);
    }

}
