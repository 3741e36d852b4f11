/*
 * Records what a synchronization update did: an artifact change entry for the updated target and
 * person tracking for both the source and the target. The collections are looked up by the ids
 * held in the context's pair, and each one yields an optional model mapping and partition. When a
 * collection id matches nothing, person tracking still runs, but with empty mapping and partition.
 * All six collaborators are required and are checked at construction.
 */
package com.selvovo.internal.hub.sync.services;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionArtifactAndModelMappingService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionArtifactService;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.person.PersonTrackingService;
import com.selvovo.services.artifact.event.ArtifactChangeService;
import com.selvovo.services.artifact.event.ArtifactChangeTrackingService;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ChangePropagationTrackingService {

	private final ArtifactChangeTrackingService artifactChangeTrackingService;
	private final PersonTrackingService personTrackingService;
	private final ArtifactChangeService artifactChangeService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionArtifactAndModelMappingService mappingModelService;
	private final RepositoryCollectionArtifactService repositoryCollectionArtifactService;

	@Inject
	ChangePropagationTrackingService(ArtifactChangeTrackingService artifactChangeTrackingService,
			PersonTrackingService personTrackingService, ArtifactChangeService artifactChangeService,
			RepositoryCollectionService repositoryCollectionService,
			RepositoryCollectionArtifactService repositoryCollectionArtifactService,
			RepositoryCollectionArtifactAndModelMappingService mappingModelService) {
		super();
		// checkNotNull throws NullPointerException here, so a missing dependency fails when the
		// bean is created instead of on first use.
		this.artifactChangeTrackingService = Preconditions.checkNotNull(artifactChangeTrackingService);
		this.personTrackingService = Preconditions.checkNotNull(personTrackingService);
		this.artifactChangeService = Preconditions.checkNotNull(artifactChangeService);
		this.repositoryCollectionService = Preconditions.checkNotNull(repositoryCollectionService);
		this.repositoryCollectionArtifactService = Preconditions.checkNotNull(repositoryCollectionArtifactService);
		this.mappingModelService = Preconditions.checkNotNull(mappingModelService);
	}

	public void trackArtifactChangeAfterUpdate(ArtifactEvent event, Artifact updatedTarget,
			SynchronizationContext synchronizationContext, ArtifactDelta updateDelta) {
		// An empty delta records nothing, so only updates that changed at least one field produce
		// a change entry.
		if (!updateDelta.isEmpty()) {
			artifactChangeTrackingService.addArtifactChange(synchronizationContext.getIntegration(), event,
					artifactChangeService.createUpdateChange(Optional.of(synchronizationContext.getArtifact()
							.getSourceArtifact()), updatedTarget, updateDelta));
		}
	}

	public void trackPersonsAfterUpdate(Integration integration, Artifact sourceArtifact, Artifact updatedTarget,
			SynchronizationContext synchronizationContext) {
		// Both lookups scan the full collection list, so each call lists the collections twice.
		Optional<RepositoryCollection> sourceCollection = findCollection(synchronizationContext.getPair()
				.getSourceCollectionId());
		Optional<RepositoryCollection> targetCollection = findCollection(synchronizationContext.getPair()
				.getTargetCollectionId());
		// Source persons are added before target persons. A collection that is not found yields an
		// empty mapping and an empty partition rather than skipping the call, and the partition is
		// resolved against the artifact being tracked on that side.
		personTrackingService.addAllPersons(
				sourceArtifact,
				integration,
				sourceCollection.flatMap(mappingModelService::getMappingToModel),
				sourceCollection.map(c -> repositoryCollectionArtifactService.resolvePartition(c, sourceArtifact)));
		personTrackingService.addAllPersons(
				updatedTarget,
				integration,
				targetCollection.flatMap(mappingModelService::getMappingToModel),
				targetCollection.map(c -> repositoryCollectionArtifactService.resolvePartition(c, updatedTarget)));
	}

	private Optional<RepositoryCollection> findCollection(String collectionId) {
		// This is a linear scan with exact id equality. If several collections share an id,
		// findAny may return any one of them, and an id that matches nothing gives an empty
		// result.
		return repositoryCollectionService.list().stream().filter(c -> c.getId().equals(collectionId)).findAny();
	}
}
