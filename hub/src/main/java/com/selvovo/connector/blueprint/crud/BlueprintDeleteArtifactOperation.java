/*
 * Deletes a Blueprint artifact by sending a DELETE to its URL and then publishing, using the
 * injected REST client. A ConnectorException from either the delete or the publish leads to the
 * artifact's pending changes being discarded before it is rethrown.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintStatusResponse;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;

import javax.inject.Inject;

public class BlueprintDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private BlueprintRestClient blueprintRestClient;

	private final BlueprintDiscardChangesOperation discardChangesOperation = new BlueprintDiscardChangesOperation();

	@Override
	@Blocking
	protected void deleteArtifact(ArtifactHandle handle) {
		RestClient client = blueprintRestClient.getRestClient();
		deleteArtifactWithRestClient(handle, client);

	}

	@VisibleForTesting
	void deleteArtifactWithRestClient(ArtifactHandle handle, RestClient client) {
		try {
			deleteArtifactInternal(handle, client);
		} catch (ConnectorException ce) {
			discardChangesOperation.discard(handle, client);
			throw ce;
		}
	}

	private void deleteArtifactInternal(ArtifactHandle handle, RestClient client) {
		String url = new BlueprintArtifactUrlBuilder().forArtifact(handle).toArtifactUrl();
		client.doDelete(url, BlueprintStatusResponse.BlueprintStatusListResponse.class);

		// Publishing runs only after the DELETE has returned without throwing.
		new BlueprintPublishChangesOperation(client).publish(handle);
	}

}
