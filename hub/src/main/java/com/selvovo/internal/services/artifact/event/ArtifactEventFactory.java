/*
 * Builds ArtifactEvent objects of the change, new, remove, observe and propagate-all-fields kinds
 * for an integration. Five of the six methods first resolve the partition id to its enclosing
 * RepositoryCollection, then ask the source context provider for a context. They then pass that
 * context, the artifact handle, the collection id and the partition id to the matching static
 * ArtifactEvent method. The collection-taking remove variant skips the lookup and records no
 * partition. The class keeps no state beyond its two injected services.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.integration.Integration;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Helper class to help creating {@link ArtifactEvent}s
 */
@Component
public class ArtifactEventFactory {

	private final RepositoryCollectionService repositoryCollectionService;
	private final ArtifactEventSourceContextProvider sourceContextProvider;

	@Inject
	ArtifactEventFactory(RepositoryCollectionService repositoryCollectionService,
			ArtifactEventSourceContextProvider sourceContextProvider) {
		// Both dependencies are null-checked here, so a missing bean fails at construction rather
		// than on the first event.
		this.sourceContextProvider = Preconditions.checkNotNull(sourceContextProvider);
		this.repositoryCollectionService = Preconditions.checkNotNull(repositoryCollectionService);
	}

	public ArtifactEvent createChangeEvent(Integration integration, PartialArtifact artifact,
			String collectionPartitionId) {
		// The looked-up collection feeds both the source context and the collection id stored on
		// the event, so the two always agree.
		RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(collectionPartitionId);
		return ArtifactEvent.createChangeEvent(
				sourceContextProvider
						.createContext(integration, artifact, collection, collectionPartitionId),
				artifact.toHandle(), collection.getId(), collectionPartitionId);
	}

	/**
	 * Same steps as createChangeEvent; only the ArtifactEvent kind differs.
	 */
	public ArtifactEvent createNewEvent(Integration integration, PartialArtifact artifact,
			String collectionPartitionId) {
		RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(collectionPartitionId);
		return ArtifactEvent.createNewEvent(
				sourceContextProvider
						.createContext(integration, artifact, collection, collectionPartitionId),
				artifact.toHandle(), collection.getId(), collectionPartitionId);
	}

	/**
	 * Takes a handle instead of a PartialArtifact, for artifacts that may no longer exist in full;
	 * the partition is wrapped with Optional.of, which rejects null.
	 */
	public ArtifactEvent createRemoveEvent(Integration integration, ArtifactHandle artifactHandle,
			String collectionPartitionId) {
		RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(collectionPartitionId);
		return ArtifactEvent.createRemoveEvent(
				sourceContextProvider.createContext(integration, artifactHandle, collection,
						collectionPartitionId),
				artifactHandle, collection.getId(), Optional.of(collectionPartitionId));
	}

	/**
	 * For callers that already hold the collection: no lookup is done, the context is built
	 * without a partition id, and the event carries Optional.empty for the partition.
	 */
	public ArtifactEvent createRemoveEventWithRepositoryCollection(Integration integration,
			ArtifactHandle artifactHandle, RepositoryCollection repositoryCollection) {

		return ArtifactEvent.createRemoveEvent(
				sourceContextProvider.createContext(integration, artifactHandle,
						repositoryCollection),
				artifactHandle, repositoryCollection.getId(), Optional.<String> empty());
	}

	/**
	 * Observe events carry the partition as an Optional, and the last argument is always left
	 * empty here.
	 */
	public ArtifactEvent createObserveEvent(Integration integration, PartialArtifact artifact,
			String collectionPartitionId) {
		RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(collectionPartitionId);
		return ArtifactEvent.createObserveEvent(
				sourceContextProvider
						.createContext(integration, artifact, collection, collectionPartitionId),
				artifact.toHandle(), collection.getId(), Optional.of(collectionPartitionId),
				Optional.empty());
	}

	/**
	 * Only a handle is available, so the context is built from integration, collection and
	 * partition alone, without artifact data.
	 */
	public ArtifactEvent createChangeEventWithPropagateAllFields(Integration integration,
			ArtifactHandle artifactHandle, String collectionPartitionId) {
		RepositoryCollection collection = repositoryCollectionService.findEnclosingCollectionChecked(collectionPartitionId);
		return ArtifactEvent.createChangeEventWithPropagateAllFields(
				sourceContextProvider
						.createContext(integration, collection, collectionPartitionId),
				artifactHandle,
				collection.getId(),
				collectionPartitionId);
	}

}
