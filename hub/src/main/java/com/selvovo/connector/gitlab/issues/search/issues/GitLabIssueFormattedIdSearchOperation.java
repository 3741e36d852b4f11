/*
 * Finds a project's issues whose internal id matches the numeric id that a search supplies, and
 * runs only where GitLabIsIssueType holds. isNotAnIssueId screens the id first, so anything that
 * is not a positive number up to the ID field's maximum ends the search with no request. Otherwise
 * one GET filters the project's issue list by that id, and every returned issue goes to the
 * consumer.
 */
package com.selvovo.connector.gitlab.issues.search.issues;

import com.google.common.primitives.Longs;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.constraint.LongFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LongMaxValue;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;
import com.selvovo.connector.gitlab.issues.model.GitLabIssue;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;
import com.selvovo.connector.gitlab.issues.search.GitLabAbstractSearchOperation;

import java.util.Arrays;
import java.util.function.Consumer;

import javax.inject.Inject;

@ConditionalOperation(GitLabIsIssueType.class)
public class GitLabIssueFormattedIdSearchOperation extends GitLabAbstractSearchOperation<GitLabIssue> {
    /**
     * Upper bound for accepted ids, read once from the max-value constraint of the ID field.
     */
    private static final long MAX_ID_VALUE = GitLabFields.ID.getConstraints()
            .getConfiguration(LongFieldConstraints.MAX_VALUE).getValue();

    @Inject
    private RestClient client;

    @Override
    public void performSearch(SearchDefinition searchDefinition, Consumer<GitLabIssue> results) {
        String formattedId = searchDefinition.getAttributeChecked(ArtifactFields.FORMATTED_ID);
        if (isNotAnIssueId(formattedId)) {
            return;
        }
        // The id is sent as an iids[] filter on the list endpoint, so the reply is an array; an
        // empty one yields no result.
        String iidParam = "?iids[]={#formattedId}";
        // Nothing is caught here, so any connector error reaches the caller.
        GitLabIssue[] rawResults = this.client.doGet("/projects/{#project_id}/issues" + iidParam, GitLabIssue[].class);
        Arrays.stream(rawResults).forEach(results::accept);
    }

    private boolean isNotAnIssueId(String formattedId) {
        // For example "42" passes, "0" or "-7" fail the range check, and "4x" gives null.
        Long longValue = Longs.tryParse(formattedId);
        if (longValue == null) {
            return true;
        } else {
            // reject ids outside the valid range
            return longValue <= 0 || longValue > MAX_ID_VALUE;
        }
    }
}
