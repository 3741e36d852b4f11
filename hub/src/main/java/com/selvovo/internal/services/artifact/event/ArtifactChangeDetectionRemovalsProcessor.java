/*
 * Finds artifacts an integration tracks that were not seen since a given scan instant, publishes a
 * remove event for each to the channel, and drops the tracking entry. detectRemovals builds an
 * ArtifactHandleVisitor over the given partition IDs and enclosing collections. It then runs the
 * tracking service's visit of handles older than that instant through the hub executor, under a
 * monitor shared by all calls with the same set of partition IDs. A handle with a stored artifact
 * gets events keyed by partition ID. A handle without one gets an event naming the single
 * repository collection that shares its repository. The visitor's accept result turns false once
 * the scheduler is shut down.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.hub.artifact.ArtifactStorageService;
import com.selvovo.hub.artifact.StoredArtifact;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.error.ErrorSource;
import com.selvovo.hub.executor.HubExecutor;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.scheduler.HubScheduler;
import com.selvovo.internal.services.collection.CollectionPartitionContextProvider;
import com.selvovo.services.artifact.ArtifactHandleVisitor;
import com.selvovo.services.artifact.ArtifactTrackingService;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ArtifactChangeDetectionRemovalsProcessor {

	private final ArtifactTrackingService artifactTrackingService;
	private final HubScheduler hubScheduler;
	private final ArtifactEventFactory artifactEventFactory;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;
	private final ArtifactStorageService artifactStorageService;
	private final CollectionPartitionContextProvider collectionPartitionContextProvider;
	private final CollectionPartitionService collectionPartitionService;
	private final HubExecutor executor;
	private final Logger logger;
	private final RepositoryCollectionService repositoryCollectionService;
	/**
	 * Supplies the shared monitor for a set of partition IDs.
	 */
	private final ArtifactChangeDetectionRemovalsTracker artifactChangeDetectionRemovalsTracker;

	/**
	 * Used for injection; it delegates with a logger for this class.
	 */
	@Inject
	ArtifactChangeDetectionRemovalsProcessor(ArtifactTrackingService artifactTrackingService,
			HubScheduler hubScheduler, ArtifactEventFactory artifactEventFactory,
			CollectionPartitionArtifactService collectionPartitionArtifactService,
			ArtifactStorageService artifactStorageService,
			CollectionPartitionContextProvider collectionPartitionContextProvider,
			CollectionPartitionService collectionPartitionService, HubExecutor executor,
			RepositoryCollectionService repositoryCollectionService,
			ArtifactChangeDetectionRemovalsTracker artifactChangeDetectionRemovalsTracker) {
		this(artifactTrackingService, hubScheduler, artifactEventFactory, collectionPartitionArtifactService,
				artifactStorageService, collectionPartitionContextProvider, collectionPartitionService, executor,
				repositoryCollectionService, artifactChangeDetectionRemovalsTracker,
				LoggerFactory.getLogger(ArtifactChangeDetectionRemovalsProcessor.class));
	}

	/**
	 * Takes the logger as an argument. Only the tracking service, scheduler, event factory and
	 * logger are null-checked, each throwing NullPointerException at construction.
	 */
	ArtifactChangeDetectionRemovalsProcessor(ArtifactTrackingService artifactTrackingService,
			HubScheduler hubScheduler, ArtifactEventFactory artifactEventFactory,
			CollectionPartitionArtifactService collectionPartitionArtifactService,
			ArtifactStorageService artifactStorageService,
			CollectionPartitionContextProvider collectionPartitionContextProvider,
			CollectionPartitionService collectionPartitionService, HubExecutor executor,
			RepositoryCollectionService repositoryCollectionService,
			ArtifactChangeDetectionRemovalsTracker artifactChangeDetectionRemovalsTracker, Logger logger) {
		this.artifactTrackingService = Preconditions.checkNotNull(artifactTrackingService);
		this.hubScheduler = Preconditions.checkNotNull(hubScheduler);
		this.artifactEventFactory = Preconditions.checkNotNull(artifactEventFactory);
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
		this.artifactStorageService = artifactStorageService;
		this.collectionPartitionContextProvider = collectionPartitionContextProvider;
		this.collectionPartitionService = collectionPartitionService;
		this.executor = executor;
		this.repositoryCollectionService = repositoryCollectionService;
		this.artifactChangeDetectionRemovalsTracker = artifactChangeDetectionRemovalsTracker;
		this.logger = Preconditions.checkNotNull(logger);
	}

	private boolean isShutdown() {
		return hubScheduler.isShutdown();
	}

	public void detectRemovals(ArtifactEventChannel channel, Instant oldestScanForOneSideOfChannel,
			Set<String> partitionIdsForOneSideOfChannel, Set<String> enclosingCollectionIds) {

		// Collections are resolved before the lock is taken and are captured by the visitor.
		ArtifactHandleVisitor removeVisitor = createRemoveVisitor(channel.getIntegration(), channel,
				partitionIdsForOneSideOfChannel, getRepositoryCollections(enclosingCollectionIds));

		logger.trace("Searching for removed artifacts for integration {} on channel {}", channel.getIntegration()
				.getId(), channel.getId());
		// Calls with equal partition-ID sets, whatever their order, synchronize on the same
		// object, so they never run executor.execute at the same time.
		synchronized (artifactChangeDetectionRemovalsTracker.getLock(partitionIdsForOneSideOfChannel)) {
			// The participant context comes from the partitions looked up by ID. The visit is
			// limited to the integration, handles older than the oldest scan instant, and the
			// enclosing collection IDs.
			executor.execute(
					() -> artifactTrackingService.visitArtifactHandlesBefore(channel.getIntegration(),
							oldestScanForOneSideOfChannel, enclosingCollectionIds, removeVisitor),
					collectionPartitionContextProvider.createParticipantContext(getPartitions(partitionIdsForOneSideOfChannel)),
					x -> x.source(ErrorSource.CHANGE_DETECTION));
		}
	}

	private List<CollectionPartition> getPartitions(Set<String> partitionIds) {
		return partitionIds.stream().map(id -> collectionPartitionService.retrieve(id)).collect(Collectors.toList());

	}

	private List<RepositoryCollection> getRepositoryCollections(Set<String> collectionIds) {
		return collectionIds.stream().map(id -> repositoryCollectionService.retrieve(id)).collect(Collectors.toList());
	}

	ArtifactHandleVisitor createRemoveVisitor(Integration integration, ArtifactEventChannel channel,
			Set<String> partitionIds, List<RepositoryCollection> collections) {
		return new ArtifactHandleVisitor() {
			@Override
			public boolean accept(ArtifactHandle result) {

				// A handle with a stored artifact takes the per-partition path, and any other
				// handle takes the collection-matching path.
				return artifactStorageService.retrieveArtifact(integration, result)
						.map(storedArtifact -> processRemoved(storedArtifact, result))
						.orElseGet(() -> processRemovedNoStoredArtifact(channel, result, collections));
			}

			private boolean processRemoved(StoredArtifact artifact, ArtifactHandle handle) {
				// Only the artifact's partitions whose IDs were passed in get an event, and
				// tracking is removed once per such partition. If none match, nothing is published
				// and the tracking entry is left in place.
				collectionPartitionArtifactService.getPartition(integration, artifact).stream()
						.filter(partition -> partitionIds.contains(partition.getId())).forEach(partition -> {
							processRemoved(Optional.of(partition.getId()), channel, handle, Optional.empty());
						});
				// Returns false once the scheduler reports shutdown.
				return !isShutdown();
			}

			private boolean processRemovedNoStoredArtifact(ArtifactEventChannel channel, ArtifactHandle handle,
					List<RepositoryCollection> collections) {
				// Try to find a matching collection
				// This approach can only work if there's only one matching collection for this repository handle
				List<RepositoryCollection> collectionsWithSameRepositoryHandles = collections.stream()
						.filter(collection -> collection.getRepositoryHandle().equals(handle.getRepositoryHandle()))
						.collect(Collectors.toList());

				// Example: collections A and C sit on repository h1 and B on h2. A handle on h2
				// matches only B and gets an event naming B. A handle on h1 matches two, so only a
				// warning is logged and the tracking entry stays.
				if (collectionsWithSameRepositoryHandles.size() == 1) {
					processRemoved(Optional.empty(), channel, handle,
							Optional.of(Iterables.getOnlyElement(collectionsWithSameRepositoryHandles)));
				} else {
					logger.warn(
							"Failed to create remove event for handle {} without partition ID since the enclosing collection is ambiguous.",
							handle.toString());
				}

				return !isShutdown();
			}

			// Both callers pass exactly one present optional. The partition ID wins if both were
			// given, and with neither present no event is published but tracking is still removed.
			private void processRemoved(Optional<String> collectionPartitionId, ArtifactEventChannel channel,
					ArtifactHandle result, Optional<RepositoryCollection> repositoryCollection) {
				ArtifactEvent event = null;
				if (collectionPartitionId.isPresent()) {
					event = artifactEventFactory.createRemoveEvent(integration, result, collectionPartitionId.get());
				} else if (repositoryCollection.isPresent()) {
					event = artifactEventFactory.createRemoveEventWithRepositoryCollection(integration, result,
							repositoryCollection.get());
				}

				if (event != null) {
					// Publishing comes before removing the tracking entry, so an exception from
					// publish leaves the handle tracked.
					channel.publish(event);
				}
				artifactTrackingService.remove(channel.getIntegration(), result);
			}

		};
	}

}
