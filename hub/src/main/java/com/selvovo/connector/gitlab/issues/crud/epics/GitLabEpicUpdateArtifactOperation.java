package com.selvovo.connector.gitlab.issues.crud.epics;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;
import com.selvovo.connector.gitlab.issues.convert.GitLabToPayloadValueConverter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Implementation for the {@link GitLabEpicUpdateArtifactOperation} which is used to update epic metadata in the GitLab
 * use case.
 * <p>
 * Changed values are sent via PUT method to the Epics endpoint.
 * <p>
 * No payload will be sent if the payload map is empty.
 */
@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicUpdateArtifactOperation extends UpdateArtifactOperation {
	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
		// A copy of the changed fields is passed to the converter.
		Set<Field<?>> fieldsToUpdate = new HashSet<>(artifactDelta.getChangedFields());
		GitLabToPayloadValueConverter conv = new GitLabToPayloadValueConverter(conversions.forEntity(artifactDelta),
				fieldsToUpdate);

		// Links are updated through their own endpoints before the field PUT, and they are updated
		// even when no other field changed.
		if (GitLabEpicIssueLinkUpdater.shouldUpdate(fieldsToUpdate)) {
			new GitLabEpicIssueLinkUpdater(client).updateEpicLinks(artifactDelta);
		}

		// The fixed due date rule from create also applies to updates.
		Map<String, Object> payload = GitLabEpicDueDatePayloadUpdater.setFixedDueDate(conv.createPayloadMap());
		// Skips the request when only links changed or nothing remains to send.
		if (!payload.isEmpty()) {
			client.createPut("/groups/{#project_id}/epics/{#iid}").execute(Void.class, payload);
		}
	}
}
