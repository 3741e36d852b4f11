/*
 * Deletes an item by sending a DELETE to the relative path built from its type and id, expecting
 * no response body.
 */
package com.selvovo.connector.aha.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;

public class AhaDeleteArtifactOperation extends DeleteArtifactOperation {

	private static final String REST_RELATIVE_PATH = "{#$type}s/{#id}";

	@Inject
	private RestClient client;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		client.createDelete(REST_RELATIVE_PATH).execute(Void.class);
	}
}
