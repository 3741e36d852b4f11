package com.selvovo.connector.gitlab.issues.crud.epics;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;

import javax.inject.Inject;

/**
 * Implementation for the DeleteArtifactOperation which is used to delete epics in the GitLab use case.
 */
@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicDeleteArtifactOperation extends DeleteArtifactOperation {
	@Inject
	private RestClient client;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		// The group and iid come from the path placeholders, not from the handle argument.
		client.createDelete("/groups/{#project_id}/epics/{#iid}").execute(Void.class);
	}
}
