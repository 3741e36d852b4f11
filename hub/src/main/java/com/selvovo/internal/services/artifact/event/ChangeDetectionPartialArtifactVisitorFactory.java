/*
 * Spring component that holds the services a change-detection visitor needs and builds one visitor
 * per call. Callers supply only the per-search values: the partitions, the event channel, the
 * strategy visitor and two flags; everything else is injected once. Each visitor receives a fresh
 * search identifier from the identifier manager, and its revision storage passes that identifier
 * along.
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.hub.artifact.ArtifactRevisionStorageService;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.joint.artifacts.JointArtifactEventService;
import com.selvovo.hub.scheduler.HubScheduler;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.internal.services.executor.ChangeDetectionStripedLock;
import com.selvovo.metrics.MetricsService;
import com.selvovo.services.artifact.ArtifactTrackingService;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ChangeDetectionPartialArtifactVisitorFactory {
	private final HubScheduler hubScheduler;
	private final CollectionPartitionChangeDetectionGate changeDetectionServiceGate;
	private final ArtifactTrackingService artifactTrackingService;
	private final ArtifactRevisionStorageService artifactRevisionStorageService;
	private final ArtifactEventFactory artifactEventFactory;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;
	private final ObserveEventGenerationPredicate observeEventGenerationPredicate;
	private final ChangeDetectionStripedLock changeDetectionLock;
	private final TransactionalExecutor transactionalExecutor;
	private final JointArtifactEventService jointArtifactEventService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final MetricsService metricsService;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;
	private final ChangeDetectionSearchIdentifierManager searchIdentifierManager;

	/**
	 * Injected once; the factory keeps no state beyond these references, so one instance can build
	 * visitors for any number of searches.
	 */
	@Inject
	public ChangeDetectionPartialArtifactVisitorFactory(HubScheduler hubScheduler,
			CollectionPartitionChangeDetectionGate changeDetectionServiceGate,
			ArtifactTrackingService artifactTrackingService, ArtifactRevisionStorageService artifactRevisionStorageService,
			ArtifactEventFactory artifactEventFactory, JointArtifactEventService jointArtifactEventService,
			CollectionPartitionArtifactService collectionPartitionArtifactService,
			RepositoryCollectionService repositoryCollectionService,
			ObserveEventGenerationPredicate observeEventGenerationPredicate,
			ChangeDetectionStripedLock changeDetectionLock,
			TransactionalExecutor transactionalExecutor,
			MetricsService metricsService,
			CollectionPartitionSchemaService collectionPartitionSchemaService,
			ChangeDetectionSearchIdentifierManager searchIdentifierManager) {
		super();
		this.hubScheduler = hubScheduler;
		this.changeDetectionServiceGate = changeDetectionServiceGate;
		this.artifactTrackingService = artifactTrackingService;
		this.artifactRevisionStorageService = artifactRevisionStorageService;
		this.artifactEventFactory = artifactEventFactory;
		this.jointArtifactEventService = jointArtifactEventService;
		this.collectionPartitionArtifactService = collectionPartitionArtifactService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.observeEventGenerationPredicate = observeEventGenerationPredicate;
		this.changeDetectionLock = changeDetectionLock;
		this.transactionalExecutor = transactionalExecutor;
		this.metricsService = metricsService;
		this.collectionPartitionSchemaService = collectionPartitionSchemaService;
		this.searchIdentifierManager = searchIdentifierManager;
	}

	/**
	 * Each call yields an independent visitor with its own aborted flag, count and random search
	 * identifier. Construction is not cheap: the visitor resolves enclosing collections, creates
	 * the gate context and may fetch partition and artifact schemas to decide on locking. Passing
	 * partialArtifactContainsAllPartitionFields as true skips the per-artifact retrieval and
	 * membership test. Passing shouldAlwaysStoreRevision as true stores revisions even for
	 * artifacts outside every partition.
	 */
	public ChangeDetectionPartialArtifactVisitor create(Set<CollectionPartition> collectionPartitions,
			ArtifactEventChannel channel, ChangeDetectionSearchStrategyVisitor searchStrategyVisitor,
			boolean partialArtifactContainsAllPartitionFields, boolean shouldAlwaysStoreRevision) {

		// Argument order must match the visitor constructor, which takes the partitions and
		// channel after the shared services and takes the search identifier last.
		return new ChangeDetectionPartialArtifactVisitor(hubScheduler, changeDetectionServiceGate,
				artifactTrackingService, artifactRevisionStorageService, artifactEventFactory, jointArtifactEventService,
				collectionPartitionArtifactService, repositoryCollectionService, observeEventGenerationPredicate,
				changeDetectionLock, transactionalExecutor, collectionPartitions, channel, searchStrategyVisitor,
				partialArtifactContainsAllPartitionFields, metricsService, shouldAlwaysStoreRevision,
				collectionPartitionSchemaService, searchIdentifierManager.generateIdentifier());
	}
}
