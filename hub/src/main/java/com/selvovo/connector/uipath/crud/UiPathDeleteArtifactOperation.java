/*
 * Deletes one artifact with a single DELETE on the same item path that retrieval reads, passing no
 * explicit placeholder arguments.
 */
package com.selvovo.connector.uipath.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;

import javax.inject.Inject;

public class UiPathDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		client.createDelete("/{#projectId}/{#type}s/{#id}").execute(Void.class);
	}
}
