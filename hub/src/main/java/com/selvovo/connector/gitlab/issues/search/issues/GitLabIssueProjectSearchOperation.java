/*
 * Lists the project's issues by walking paged GET responses ordered by last update, and runs only
 * where GitLabIsIssueType holds. Each page arrives at the anonymous PageVisitor, which forwards
 * its issues one by one to the consumer. Results therefore reach the caller page by page instead
 * of being gathered into one list first.
 */
package com.selvovo.connector.gitlab.issues.search.issues;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;
import com.selvovo.connector.gitlab.issues.model.GitLabIssue;
import com.selvovo.connector.gitlab.issues.search.GitLabAbstractSearchOperation;
import com.selvovo.connector.gitlab.issues.search.GitLabPaginationStrategy;

import java.util.Arrays;
import java.util.function.Consumer;

import javax.inject.Inject;

@ConditionalOperation(GitLabIsIssueType.class)
public class GitLabIssueProjectSearchOperation extends GitLabAbstractSearchOperation<GitLabIssue> {

    @Inject
    private RestClient client;

    @Override
    public void performSearch(SearchDefinition searchDefinition, Consumer<GitLabIssue> results) {
        client.doGetPaged("/projects/{#project_id}/issues?order_by=updated_at&{#pagination}",
                GitLabIssue[].class, new GitLabPaginationStrategy(), new PageVisitor<GitLabIssue[]>() {
                    @Override
                    public void acceptResponse(GitLabIssue[] response) {
                        // Issues keep their order within the page, and an empty page forwards
                        // nothing.
                        Arrays.stream(response).forEach(results::accept);
                    }
                });
    }
}
