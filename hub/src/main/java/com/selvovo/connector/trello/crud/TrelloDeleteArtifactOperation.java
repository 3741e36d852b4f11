/*
 * Deletes the card addressed by the handle with a single DELETE to the card route, discarding any
 * response body.
 */
package com.selvovo.connector.trello.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;

import javax.inject.Inject;

public class TrelloDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		client.createDelete("/cards/{#id}").execute(Void.class);
	}
}
