/*
 * Decides whether a source artifact reached through a joint should get a change event, and builds
 * that event. An artifact is skipped when events for it already exist in the integration. It is
 * also skipped when flagged as not in the integration, unless the caller allows those. Otherwise
 * the artifact is loaded with only its partition fields and matched against the collection's
 * partitions. A change event is then built, with a hub context, for the first matching partition.
 */
package com.selvovo.internal.hub.joint.artifacts;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageService;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.integration.Integration;

import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class JointArtifactEventFactory {

	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;
	private final ArtifactEventStorageService artifactEventStorageService;
	private final ArtifactStorageService artifactStorageService;
	private final HubContextService hubContextService;

	@Inject
	JointArtifactEventFactory(CollectionPartitionService collectionPartitionService,
			CollectionPartitionArtifactService collectionPartitionArtifactService,
			ArtifactEventStorageService artifactEventStorageService,
			ArtifactStorageService artifactStorageService, HubContextService hubContextService) {
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
		this.artifactEventStorageService = artifactEventStorageService;
		this.artifactStorageService = artifactStorageService;
		this.hubContextService = hubContextService;
	}


	Optional<ArtifactEvent> createEventIfApplicable(Integration integration, RepositoryCollection collection,
			ArtifactHandle sourceArtifactHandle, boolean createEventsForArtifactsNotInIntegration) {

		// The storage checks run before the artifact is loaded.
		if (!shouldCreateEvent(integration, sourceArtifactHandle, createEventsForArtifactsNotInIntegration)) {
			return Optional.empty();
		}

		// Requires at least one partition: with an empty list, get(0) throws
		// IndexOutOfBoundsException.
		List<CollectionPartition> partitions = collectionPartitionService.findCollectionPartitions(collection);
		Artifact sourceArtifact = collectionPartitionArtifactService
				.retrieveArtifactOnlyIncludingPartitionFields(sourceArtifactHandle, partitions.get(0));
		// An artifact outside every partition yields empty, so no event is created.
		return resolvePartition(sourceArtifact, partitions)
				.map(cp -> createChangeEvent(integration, collection, cp, sourceArtifact));
	}

	/**
	 * Example: no stored events and flags lacking NOT_IN_INTEGRATION give true. Any stored event
	 * gives false whatever the flags. NOT_IN_INTEGRATION gives false unless the caller's flag is
	 * set, and in that case the flags are not read at all.
	 */
	private boolean shouldCreateEvent(Integration integration, ArtifactHandle sourceArtifactHandle,
			boolean createEventsForArtifactsNotInIntegration) {
		return artifactEventStorageService.list(integration, sourceArtifactHandle).isEmpty() &&
				(
						createEventsForArtifactsNotInIntegration
								|| !artifactStorageService.retrieveProcessFlags(integration, sourceArtifactHandle)
								.contains(ProcessFlag.NOT_IN_INTEGRATION)
				);
	}

	/**
	 * Partition list order decides when the artifact fits more than one partition.
	 */
	private Optional<CollectionPartition> resolvePartition(Artifact artifact, List<CollectionPartition> partitions) {
		return partitions.stream()
				.filter(p -> collectionPartitionArtifactService.inPartition(p, artifact))
				.findFirst();
	}

	/**
	 * The event carries the artifact's handle plus the collection and partition ids, alongside a
	 * context built from the same four values.
	 */
	private ArtifactEvent createChangeEvent(Integration integration, RepositoryCollection collection,
			CollectionPartition partition, Artifact artifact) {
		HubContext context = hubContextService.create(integration, collection, partition, artifact);
		return ArtifactEvent.createChangeEvent(context, artifact.toHandle(), collection.getId(), partition.getId());
	}

}
