/*
 * Lists the group's epics by walking paged GET responses ordered by last update, and runs only
 * where GitLabIsEpicType holds. Each page arrives at the anonymous PageVisitor, which forwards its
 * epics one by one to the consumer. Results therefore reach the caller page by page instead of
 * being gathered into one list first.
 */
package com.selvovo.connector.gitlab.issues.search.epics;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;
import com.selvovo.connector.gitlab.issues.model.GitLabEpic;
import com.selvovo.connector.gitlab.issues.search.GitLabAbstractSearchOperation;
import com.selvovo.connector.gitlab.issues.search.GitLabPaginationStrategy;

import java.util.Arrays;
import java.util.function.Consumer;

import javax.inject.Inject;

@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicProjectSearchOperation extends GitLabAbstractSearchOperation<GitLabEpic> {

    @Inject
    private RestClient client;

    @Override
    public void performSearch(SearchDefinition searchDefinition, Consumer<GitLabEpic> results) {
        client.doGetPaged("/groups/{#project_id}/epics?order_by=updated_at&{#pagination}",
                GitLabEpic[].class, new GitLabPaginationStrategy(), new PageVisitor<GitLabEpic[]>() {
                    @Override
                    public void acceptResponse(GitLabEpic[] response) {
                        // Epics keep their order within the page, and an empty page forwards
                        // nothing.
                        Arrays.stream(response).forEach(results::accept);
                    }
                });
    }
}
