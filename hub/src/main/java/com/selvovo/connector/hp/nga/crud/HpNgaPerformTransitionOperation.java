/*
 * Performs a workflow transition by PUTting an entity whose only attribute is the target phase
 * reference, built by HpNgaPhaseTransitionBuilder. The PUT goes to the artifact's entity URL. If
 * the artifact is not found there and its type can move between workspaces, the same entity is PUT
 * once more to the workspace it has moved to. Otherwise the original exception is rethrown.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.hp.nga.HpNgaWorkspaceHistoryRetriever;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import javax.inject.Inject;

public class HpNgaPerformTransitionOperation extends PerformArtifactTransitionOperation {

	@Inject
	private RestClient client;
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta delta) {
		Transition transition = delta.toTransition();

		// Built before the try block so the retry sends the identical body.
		HpNgaEntity transitionEntity = HpNgaPhaseTransitionBuilder.build(transition);
		try {
			client.doPut(HpNgaUrlBuilder.buildEntityUrl(artifactHandle, repositoryStateProvider.get()),
					HpNgaEntity.class, transitionEntity);
		} catch (ArtifactNotFoundException e) {
			retryUsingCurrentWorkspaceIfSupported(artifactHandle, transitionEntity, e);

		}
	}

	/**
	 * The second PUT is the last attempt, and its failures propagate.
	 */
	private void retryUsingCurrentWorkspaceIfSupported(ArtifactHandle artifactHandle,
			HpNgaEntity transitionEntity, ArtifactNotFoundException e) {
		HpNgaWorkspaceHistoryRetriever workspaceHistoryRetriever = new HpNgaWorkspaceHistoryRetriever(client,
				repositoryStateProvider.get());
		if (!workspaceHistoryRetriever.canMoveArtifactBetweenWorkspaces(artifactHandle)) {
			throw e;
		}

		String currentWorkspaceId = workspaceHistoryRetriever
				.getCurrentWorkspaceIfChanged(artifactHandle)
				.orElseThrow(() -> e);
		client.doPut(HpNgaUrlBuilder.buildEntityUrl(currentWorkspaceId, artifactHandle,
				repositoryStateProvider.get()), HpNgaEntity.class, transitionEntity);
	}
}
