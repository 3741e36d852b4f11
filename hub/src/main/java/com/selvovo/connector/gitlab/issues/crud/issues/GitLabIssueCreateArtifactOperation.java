/*
 * Creates a GitLab issue from an artifact delta, and only when the GitLabIsIssueType condition
 * holds. The delta's changed fields become a request payload, which is posted to the project's
 * issues path. The issue the server returns supplies the id for the new handle.
 */
package com.selvovo.connector.gitlab.issues.crud.issues;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;
import com.selvovo.connector.gitlab.issues.convert.GitLabArtifactHandleBuilder;
import com.selvovo.connector.gitlab.issues.convert.GitLabToPayloadValueConverter;
import com.selvovo.connector.gitlab.issues.model.GitLabIssue;

import javax.inject.Inject;

@ConditionalOperation(GitLabIsIssueType.class)
public class GitLabIssueCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		Artifact artifact = delta.toArtifact();
		// The converter gets only the delta's changed fields, so fields left untouched are not
		// sent in the create request.
		GitLabToPayloadValueConverter converter = new GitLabToPayloadValueConverter(conversions.forEntity(delta),
				delta.getChangedFields());

		GitLabIssue createdIssue = client.doPost("/projects/{#project_id}/issues/", GitLabIssue.class,
				converter.createPayloadMap());

		// The handle is keyed on the issue's iid taken from the server response, combined with the
		// artifact captured before the post.
		return new GitLabArtifactHandleBuilder(newHandleBuilder()).withArtifact(artifact)
				.withId(createdIssue.getIid()).build();
	}

}
