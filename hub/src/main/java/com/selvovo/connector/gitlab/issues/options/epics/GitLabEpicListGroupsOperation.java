/*
 * Lists groups as options for an epic's project field and applies only under the epic-type
 * condition. listOptions reads the on-demand flag from the repository state. getGroups then
 * fetches every page of groups, filtering by access level for on-demand repositories. Each group
 * becomes a value-label pair, and the pairs are ordered by id.
 */
package com.selvovo.connector.gitlab.issues.options.epics;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;
import com.selvovo.connector.gitlab.issues.model.GitLabGroup;
import com.selvovo.connector.gitlab.issues.repository.GitLabRetrieveRepositoryStateOperation;
import com.selvovo.connector.gitlab.issues.search.GitLabPaginationStrategy;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicListGroupsOperation extends ListFieldOptionsOperation {

    @Inject
    private RestClient client;

    @Inject
    private RepositoryStateProvider provider;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        return getGroups(repositoryIsOnDemand());
    }

    protected boolean repositoryIsOnDemand() {
        // Reads IS_ON_DEMAND from the current repository state on each call, so a change in state
        // shows up on the next listing.
        return provider.get().get(GitLabRetrieveRepositoryStateOperation.IS_ON_DEMAND);
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byId();
    }

    /**
     * Takes the flag as an argument instead of reading it, so one method serves both kinds of
     * repository.
     */
    protected List<ValueWithLabel> getGroups(boolean isOnDemandRepository) {
        List<GitLabGroup[]> groups;

        if (isOnDemandRepository) {
            // only groups with an access level of 30 or higher
            groups = client.doGetPaged("/groups?{#pagination}&min_access_level=30", //
                    GitLabGroup[].class, //
                    new GitLabPaginationStrategy<GitLabGroup>());
        } else {
            // Without min_access_level, this request lists groups with no access-level filter.
            groups = client.doGetPaged("/groups?{#pagination}", //
                    GitLabGroup[].class, //
                    new GitLabPaginationStrategy<GitLabGroup>());
        }

        // Both branches yield one array per page. Flattening keeps page order, and the byId
        // sorting is applied afterwards.
        return groups //
                .stream() //
                .flatMap(Arrays::stream) //
                .map(group -> group.toValueWithLabel()) //
                .collect(Collectors.toList());
    }

}
