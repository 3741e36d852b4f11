/*
 * Deletes a GitLab issue for the issue type by sending one DELETE request to the issue's project
 * path and ignoring the response body.
 */
package com.selvovo.connector.gitlab.issues.crud.issues;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;

import javax.inject.Inject;

@ConditionalOperation(GitLabIsIssueType.class)
public class GitLabIssueDeleteArtifactOperation extends DeleteArtifactOperation {

    @Inject
    private RestClient client;

    @Override
    protected void deleteArtifact(ArtifactHandle handle) {
        // No values are passed for the project_id and iid placeholders here, so the client fills
        // them in.
        client.createDelete("/projects/{#project_id}/issues/{#iid}").execute(Void.class);
    }
}
