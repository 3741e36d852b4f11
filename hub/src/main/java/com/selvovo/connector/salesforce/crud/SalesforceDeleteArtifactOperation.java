/*
 * Deletes the Salesforce record named by an artifact handle after checking that its type allows
 * deletion. The client fills the type and ID placeholders in the delete path from the handle.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;

import javax.inject.Inject;

public class SalesforceDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	RestClient client;
	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		SalesforceArtifactOperationValidator.verifyArtifactSupportsDelete(stateProvider, handle);

		client.createDelete("/sobjects/{#$type}/{#id}").execute(Void.class);
	}
}
