/*
 * Finds items of the chosen type in one project by filtering on the project's ID and passing that
 * filter to the shared runQuery.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.types.ValueWithLabel;

public class TargetprocessSearchByProjectOperation extends TargetprocessSearchOperation {

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        String where = createWhereClause(searchDefinition);
        runQuery(getType(searchDefinition), where, visitor);
    }

    private static String createWhereClause(SearchDefinition searchDefinition) {
        ValueWithLabel project = searchDefinition
                .getAttributeChecked(TargetprocessSearchFields.SEARCH_PROJECT);
        // For a project whose ID is 7 the filter is "Project.Id eq 7".
        String where = "Project.Id eq " + project.getId();
        return where;
    }

}
