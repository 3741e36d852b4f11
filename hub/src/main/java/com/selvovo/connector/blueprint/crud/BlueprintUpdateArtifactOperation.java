/*
 * Applies an artifact delta to Blueprint over REST. updateArtifact gets the REST client and hands
 * off to discardChangesAndUpdateArtifact, which first discards pending changes on the artifact. It
 * then patches changed properties, updates traces, updates the comment, and finally publishes. If
 * any of these steps throws ConnectorException, pending changes are discarded again and the
 * exception is rethrown.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintArtifact;
import com.selvovo.connector.blueprint.model.BlueprintStatusResponse;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;

import java.util.Collections;

import javax.inject.Inject;

public class BlueprintUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private BlueprintRestClient blueprintRestClient;

	@Inject
	private Conversions conversions;

	private final BlueprintDiscardChangesOperation discardChangesOperation = new BlueprintDiscardChangesOperation();

	@Override
	@Blocking
	protected void updateArtifact(ArtifactDelta artifactDelta) {
		Artifact artifact = artifactDelta.toArtifact();
		ArtifactHandle handle = artifactDelta.toArtifact().toHandle();

		RestClient client = blueprintRestClient.getRestClient();
		discardChangesAndUpdateArtifact(artifactDelta, artifact, handle, client);
	}

	@VisibleForTesting
	void discardChangesAndUpdateArtifact(ArtifactDelta artifactDelta, Artifact artifact, ArtifactHandle handle,
			RestClient client) {
		// Discard runs once before the update and again after a ConnectorException. Any other
		// exception type skips the second discard.
		discardChangesOperation.discard(handle, client);
		try {
			updateArtifactInternal(artifactDelta, artifact, handle, client);
		} catch (ConnectorException ce) {
			discardChangesOperation.discard(handle, client);
			throw ce;
		}
	}

	/**
	 * The steps run in a fixed order: properties, then traces, then comment, then publish, so
	 * publish comes after every change sent before it.
	 */
	private void updateArtifactInternal(ArtifactDelta artifactDelta, Artifact artifact, ArtifactHandle handle,
			RestClient client) {
		// update artifact properties
		ValueWithLabel project = artifact.getAttributeChecked(ArtifactFields.PROJECT);
		String url = new BlueprintArtifactUrlBuilder().forProject(project).toArtifactListUrl();

		BlueprintArtifact blueprintArtifact = new BlueprintArtifactBuilder(artifactDelta, conversions).build();
		// When the built artifact carries no properties, no PATCH request is sent.
		if (!blueprintArtifact.getProperties().isEmpty()) {
			client.doPatch(url, BlueprintStatusResponse.BlueprintStatusListResponse.class,
					Collections.singletonList(blueprintArtifact));
		}

		// update artifact traces
		new BlueprintTraceUpdater(client, artifactDelta).update();

		// update artifact comment
		new BlueprintCommentUpdater(client, artifactDelta).update();

		// at the end, publish any changes
		new BlueprintPublishChangesOperation(client).publish(handle);
	}
}
