/*
 * Pushes an artifact delta to the server in up to three independent steps, in fixed order: a
 * resource update for changed fields other than comments and generated tags, new comments through
 * the comment writer, and changed tags through the tag writer. Each step runs only when its part
 * of the delta has changes.
 */
package com.selvovo.connector.sparxsystems.procloudserver.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.sparxsystems.procloudserver.convert.fields.ProCloudServerFieldPropertyKeys;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResource;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceWrapper;

import javax.inject.Inject;

public class ProCloudServerUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private AuthenticationStateProvider authenticationStateProvider;

	@Inject
	private Conversions conversions;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {

		// The resource request is sent only if some changed field is neither the comments field
		// nor a generated tag field; a delta changing only a tag skips it.
		if (shoudUpdateBasicFields(artifactDelta)) {
			ProCloudServerResourceWrapper payload = new ProCloudServerResourceWrapper();
			// The builder uses a conversion bound to the delta's full artifact together with
			// authentication and repository state to produce the update resource.
			ProCloudServerResource resource = new ProCloudServerResourceBuilder(authenticationStateProvider,
					conversions.forEntity(artifactDelta.toArtifact()), repositoryStateProvider)
							.buildForUpdate(artifactDelta);
			payload.setResource(resource);
			client.createPost("/am/pu/resource/").execute(Void.class, payload);
		}

		if (shouldUpdateComments(artifactDelta)) {
			postComments(artifactDelta);
		}

		if (shouldUpdateTags(artifactDelta)) {
			postTags(artifactDelta);
		}
	}

	private boolean shoudUpdateBasicFields(ArtifactDelta artifactDelta) {
		return artifactDelta.getChangedFields().stream().anyMatch(field -> !isFieldHandledAtSeparateEndpoint(field));
	}

	private boolean isFieldHandledAtSeparateEndpoint(Field<?> field) {
		return isCommentField(field) || isTagField(field);
	}

	private boolean shouldUpdateComments(ArtifactDelta artifactDelta) {
		// Only newly added comments trigger a post; a comment change without new comments sends
		// nothing.
		return !artifactDelta.getCommentsDelta().getNewComments().isEmpty();
	}

	private boolean shouldUpdateTags(ArtifactDelta artifactDelta) {
		return artifactDelta.getChangedFields().stream().anyMatch(f -> isTagField(f));
	}

	private boolean isCommentField(Field<?> field) {
		return ArtifactFields.COMMENTS.getIdentity().equals(field.getIdentity());
	}

	private boolean isTagField(Field<?> field) {
		// Boolean.TRUE.equals makes a missing or null property count as not a tag field.
		return Boolean.TRUE.equals(field.getProperty(ProCloudServerFieldPropertyKeys.IS_GENERATED_TAG_FIELD));
	}

	private void postComments(ArtifactDelta artifactDelta) {
		new ProCloudServerCommentWriter(client, conversions).postComments(artifactDelta);
	}

	private void postTags(ArtifactDelta artifactDelta) {
		new ProCloudServerTagWriter(client, conversions).writeTags(artifactDelta);
	}
}
