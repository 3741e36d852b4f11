/*
 * Lists every item of the selected type in a project. For packages, all packages are returned
 * except the first, which is the root. For requirements, every requirement of the type is
 * returned, sorted by version date-time, newest first.
 */
package com.selvovo.connector.ibm.requisitepro.search;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.ibm.requisitepro.RequisiteProClient;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProParentPackage;
import com.selvovo.connector.ibm.requisitepro.model.RequisiteProRequirement;
import com.selvovo.connector.ibm.requisitepro.schema.RequisiteProTypes;

import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

class RequisiteProSearchByTypeOperation extends RequisiteProAbstractSearchOperation {
    @Inject
    protected RestClient client;

    @Override
    @Blocking
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
        // Package and requirement searches use different client calls, and only requirements are
        // sorted.
        if (RequisiteProTypes.isPackage(searchDefinition)) {
            Collection<RequisiteProParentPackage> pkgs = RequisiteProClient.create(client, getProject(searchDefinition))
                    .getAllPackages();
            // Iterables.skip removes only the first element in iteration order; an empty
            // collection gives no results.
            acceptPackages(visitor, Iterables.skip(pkgs, 1), searchDefinition); // Skip the root record
        } else {
            List<RequisiteProRequirement> reqs = RequisiteProClient.create(client, getProject(searchDefinition))
                .getRequirementsByType(getType(searchDefinition));
            sortByVersionDateTime(reqs);
            acceptRequirements(visitor, reqs, searchDefinition);
        }
    }
}
