/*
 * Deletes a TestRail item with a POST to the delete endpoint; the type and id come from path
 * placeholders, and no body is sent or read.
 */
package com.selvovo.connector.gurock.testrail.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;

public class TestRailDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	public RestClient restClient;

	protected void deleteArtifact(ArtifactHandle handle) {
		restClient.createPost("delete_{#$type}/{#id}").execute(Void.class);
	}
}
