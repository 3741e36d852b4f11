/*
 * Deletes a task with a DELETE request whose {#gid} placeholder gets no argument from this call.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;

import javax.inject.Inject;

public class AsanaDeleteTaskArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		// The response body is discarded as Void.
		restClient.createDelete("/tasks/{#gid}").execute(Void.class);
	}
}
