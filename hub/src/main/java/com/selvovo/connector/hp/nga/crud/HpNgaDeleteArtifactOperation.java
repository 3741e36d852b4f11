/*
 * Deletes an artifact with a DELETE on its entity URL, built from the handle and the current
 * repository state. If the server reports the artifact as not found, the code checks whether the
 * artifact's type can move between workspaces and whether it has moved. If both hold, it deletes
 * the artifact at its current workspace; otherwise the original not-found exception is rethrown.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.hp.nga.HpNgaWorkspaceHistoryRetriever;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import javax.inject.Inject;

public class HpNgaDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient client;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected void deleteArtifact(ArtifactHandle artifactHandle) {
		try {
			client.createDelete(HpNgaUrlBuilder.buildEntityUrl(artifactHandle, repositoryStateProvider.get()))
					.execute(Void.class);
		} catch (ArtifactNotFoundException e) {
			retryUsingCurrentWorkspaceIfSupported(artifactHandle, e);
		}
	}

	/**
	 * Only one retry is made, and a failure of the second DELETE propagates unchanged.
	 */
	private void retryUsingCurrentWorkspaceIfSupported(ArtifactHandle originalArtifactHandle,
			ArtifactNotFoundException e) {
		HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever = new HpNgaWorkspaceHistoryRetriever(client,
				repositoryStateProvider.get());
		if (!workspaceHistoryRetriever.canMoveArtifactBetweenWorkspaces(originalArtifactHandle)) {
			throw e;
		}

		String currentWorkspaceId = workspaceHistoryRetriever
				.getCurrentWorkspaceIfChanged(originalArtifactHandle)
				.orElseThrow(() -> e);
		client.createDelete(
				HpNgaUrlBuilder.buildEntityUrl(currentWorkspaceId, originalArtifactHandle,
						repositoryStateProvider.get()))
				.execute(Void.class);
	}

}
