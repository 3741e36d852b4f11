/*
 * Finds items of one type that are assigned to a given team within a project. It queries team
 * assignments rather than the items themselves, and unwraps each assignment to its assigned item.
 * performSearch returns early for types that cannot belong to a team. Otherwise it builds a filter
 * from team, project, type and an optional release, and pages through the results with the most
 * recently modified item first. Each item goes through the builder inherited from
 * TargetprocessSearchOperation, so results carry the same attributes as a project search.
 */
package com.selvovo.connector.taucraft.targetprocess.search;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessTeamAssignmentItems;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessType;

import java.util.Set;

public class TargetprocessSearchByTeamOperation extends TargetprocessSearchOperation {

    /**
     * A team search for any of these types yields nothing, and no request is sent.
     */
    private static final Set<TargetprocessType> TYPES_NOT_LINKED_TO_TEAMS = ImmutableSet
            .of(TargetprocessType.RELEASE);

    /**
     * Items of these types have no release, so a chosen release is dropped from the filter for
     * them, as the field description tells the user.
     */
    private static final Set<TargetprocessType> TYPES_MISSING_RELEASE_FIELD = ImmutableSet.of(
            TargetprocessType.TASK, TargetprocessType.TEST_PLAN, TargetprocessType.REQUEST);

    @Override
    protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {

        // Checked before the URL is built, so a search for a release type never reaches the
        // server.
        if (isNotLinkedToTeam(searchDefinition)) {
            // no results for this search
            return;
        }

        // Includes are nested under Assignable because each row is an assignment, and the sort
        // uses the assigned item's modify date.
        String url = "/TeamAssignments?include=[Assignable[{include}]]&format=json&orderbydesc=Assignable.ModifyDate&where={where}";
        url = UriUtil.replaceUriVariables(url, createIncludeClause(), createWhereClause(searchDefinition));

        // Uses the inherited client and the next-link paging strategy.
        client.doGetPaged(url, TargetprocessTeamAssignmentItems.class, new TargetprocessPaginationStrategy(),
                createPageVisitor(visitor));

    }

    private PageVisitor<TargetprocessTeamAssignmentItems> createPageVisitor(final SearchResultVisitor visitor) {

        return new PageVisitor<TargetprocessTeamAssignmentItems>() {
            @Override
            public void acceptResponse(TargetprocessTeamAssignmentItems response) {
                // Each assignment on a page yields one artifact, built from its assigned item.
                response.getItems().stream().map(i -> i.getAssignable()).map(e -> createBuilderFromEntity(e))
                        .forEach(b -> visitor.accept(b));
            }
        };
    }

    private boolean isNotLinkedToTeam(SearchDefinition searchDefinition) {
        return TYPES_NOT_LINKED_TO_TEAMS.contains(fromSearchDefinition(searchDefinition));
    }

    private static String createWhereClause(SearchDefinition searchDefinition) {
        String projectId = searchDefinition
                .getAttributeChecked(TargetprocessSearchFields.SEARCH_PROJECT).getId();
        String teamId = searchDefinition.getAttributeChecked(TargetprocessSearchFields.SEARCH_TEAM)
                .getId();
        // Read with getAttribute instead of the checked form because release may be unset, in
        // which case it is null.
        ValueWithLabel release = searchDefinition
                .getAttribute(TargetprocessSearchFields.SEARCH_RELEASE);

        TargetprocessType type = fromSearchDefinition(searchDefinition);

        // With team 3, project 7 and a type named X, this gives (Team.Id eq 3) and
        // (Assignable.Project.Id eq 7) and (Assignable.EntityType.Name eq 'X').
        String where = "(" + "Team.Id eq " + teamId + ")" + " and " + "(" + "Assignable.Project.Id eq " + projectId
                + ")" + " and " + "(Assignable.EntityType.Name eq '" + type.getName() + "')";

        // With release 9 chosen for a type that has releases, " and (Assignable.Release.Id eq 9)"
        // is appended; otherwise the filter is left as it is.
        if (!TYPES_MISSING_RELEASE_FIELD.contains(type) && release != null) {
            where += " and " + "(Assignable.Release.Id eq " + release.getId() + ")";
        }

        return where;
    }

    /**
     * The type is found by the label of the chosen type value, so that label has to match a type
     * name getTypeByName knows.
     */
    private static TargetprocessType fromSearchDefinition(SearchDefinition searchDefinition) {
        return TargetprocessType.getTypeByName(searchDefinition
                .getAttributeChecked(TargetprocessSearchFields.SEARCH_TYPE).getLabel());
    }

}
