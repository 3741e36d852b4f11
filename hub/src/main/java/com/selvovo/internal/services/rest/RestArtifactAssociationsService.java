/*
 * Streams artifact associations from an input stream to a consumer, using a streaming reader that
 * reconciles repository handles for the given integration. The reader is opened in
 * try-with-resources, so it is closed whether reading finishes or fails. The whole body runs
 * through CheckedExecutor.run.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.services.rest.model.RestArtifactAssociation;

import java.io.InputStream;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RestArtifactAssociationsService {

	private final ArtifactRepositoryHandleReconciler repositoryHandleReconciler;

	@Inject
	public RestArtifactAssociationsService(ArtifactRepositoryHandleReconciler repositoryHandleReconciler) {
		this.repositoryHandleReconciler = Preconditions.checkNotNull(repositoryHandleReconciler);
	}

	public void readAssociations(InputStream associationsInputStream,
			Consumer<RestArtifactAssociation> associationConsumer, Integration integration) {
		CheckedExecutor.run(() -> {
			try (StreamingRestArtifactAssociationsReader reader = new StreamingRestArtifactAssociationsReader(
					associationsInputStream, repositoryHandleReconciler, integration)) {
				reader.readAssociations(associationConsumer);
			}
		});
	}
}
