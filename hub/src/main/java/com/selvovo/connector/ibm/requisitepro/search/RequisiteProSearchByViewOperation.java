/*
 * Returns the requirements shown in a selected view of a given type, sorted newest first. Package
 * searches give no results here.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirement;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

import java.util.List;

import javax.inject.Inject;

class RequisiteProSearchByViewOperation extends RequisiteProAbstractSearchOperation {
    @Inject
    protected RestClient client;

    @Override
    @Blocking
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        // Views are only used for requirements here, so a package search ends with an empty
        // result.
        if (RequisiteProTypes.isPackage(searchDefinition)) {
            return;
        }

        List<RequisiteProRequirement> requirements = RequisiteProClient.create(client, getProject(searchDefinition))
                .getRequirementsByView(getType(searchDefinition),
                        searchDefinition.getAttributeChecked(RequisiteProSearchByViewDefinition.VIEW));
        // Sorting before the visitor sees anything means results arrive newest first, like the
        // other requirement searches.
        sortByVersionDateTime(requirements);
        acceptRequirements(visitor, requirements, searchDefinition);
    }
}
