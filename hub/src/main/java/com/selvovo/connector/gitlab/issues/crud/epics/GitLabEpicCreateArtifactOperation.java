/*
 * Creates a GitLab epic from an artifact delta. Only the changed fields become payload entries,
 * and a set due date is moved to the fixed-due-date keys. The map is POSTed to the group epics
 * endpoint, and the handle is built from the artifact and the new epic's iid. This operation
 * applies only where GitLabIsEpicType holds.
 */
package com.selvovo.connector.gitlab.issues.crud.epics;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;
import com.selvovo.connector.gitlab.issues.convert.GitLabArtifactHandleBuilder;
import com.selvovo.connector.gitlab.issues.convert.GitLabToPayloadValueConverter;
import com.selvovo.connector.gitlab.issues.model.GitLabEpic;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Implementation for creating a {@link GitLabEpic}.
 */
@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected @NonNull ArtifactHandle createArtifact(@NonNull ArtifactDelta artifactDelta) {
		Artifact artifact = artifactDelta.toArtifact();
		GitLabToPayloadValueConverter conv = new GitLabToPayloadValueConverter(conversions.forEntity(artifactDelta),
				artifactDelta.getChangedFields());

		// For example, a payload of {title, due_date} becomes {title, due_date_fixed,
		// due_date_is_fixed: "true"}, and a payload without due_date is left as is.
		Map<String, Object> payload = GitLabEpicDueDatePayloadUpdater.setFixedDueDate(conv.createPayloadMap());

		GitLabEpic createdIssue = client.doPost("/groups/{#project_id}/epics/", GitLabEpic.class, payload);

		// The id comes from the epic returned by the POST, because the delta carries no id for a
		// new epic.
		return new GitLabArtifactHandleBuilder(newHandleBuilder()).withArtifact(artifact).withId(createdIssue.getIid())
				.build();
	}

}
