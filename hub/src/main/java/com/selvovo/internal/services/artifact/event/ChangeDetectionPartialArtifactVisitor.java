/*
 * Runs change detection for a stream of partial artifacts against one event channel and a fixed
 * list of collection partitions. For each artifact, accept opens a transaction and stops early
 * when the scheduler or gate says so. It then compares the artifact with its stored revision and
 * may record tracking. Next, doAccept feeds the strategy visitor, publishes new, change or observe
 * events per partition and stores the revision. Whether a striped lock keyed on artifact handle
 * and channel id wraps doAccept is decided once in the constructor, from partition and artifact
 * schemas. The aborted flag and the changed-or-new count are per-instance state that callers read
 * back after the search.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifact.ArtifactRevisionStorageService;
import com.selvovo.hub.artifact.ArtifactRevisionStorageService.CompareResult;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.CollectionPartitionArtifactService;
import com.selvovo.hub.collection.artifacts.schema.ArtifactSchemaUnavailableException;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.exceptions.MySqlFourByteCharacterException;
import com.selvovo.hub.joint.artifacts.JointArtifactEventService;
import com.selvovo.hub.scheduler.HubScheduler;
import com.selvovo.hub.transaction.TransactionalExecutor;
import com.selvovo.internal.services.executor.ChangeDetectionStripedLock;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.services.artifact.ArtifactTrackingService;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A visitor for partial artifacts that detects and takes actions based on changes amongst the given artifacts.
 * 
 * Each artifact is compared with its stored revision and handled inside a transaction.
 * 
 * When locking is required, the striped lock associated with the handle and channel of the artifact is acquired
 * before the artifact is processed. This guarantees per artifact:channel change detection.
 */
public class ChangeDetectionPartialArtifactVisitor extends PartialArtifactVisitor {
	private static final Logger log = LoggerFactory.getLogger(ChangeDetectionPartialArtifactVisitor.class);

	/**
	 * Minimum gap between warn-level logs of the all-schemas-failed case; inside this gap the same
	 * message is logged at trace level.
	 */
	private static final Duration NO_SCHEMA_LOG_INTERVAL = Duration.of(5, ChronoUnit.MINUTES);
	/**
	 * Static, so the time of the last warning is shared by every visitor instance; null means no
	 * warning has been logged yet.
	 */
	private static AtomicReference<Instant> noSchemaLastLogged = new AtomicReference<>();

	private final List<CollectionPartition> collectionPartitions;
	private final ArtifactEventChannel channel;
	private final CollectionPartitionChangeDetectionGate changeDetectionServiceGate;
	private final HubScheduler hubScheduler;
	private final ArtifactTrackingService artifactTrackingService;
	private final CollectionPartitionArtifactService collectionPartitionArtifactService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final ObserveEventGenerationPredicate observeEventGenerationPredicate;
	private final ArtifactRevisionStorageService artifactRevisionStorageService;
	private final ArtifactEventFactory artifactEventFactory;
	private final JointArtifactEventService jointArtifactEventService;
	private final ChangeDetectionStripedLock changeDetectionLock;
	private final ChangeDetectionSearchStrategyVisitor searchStrategyVisitor;
	/**
	 * When true, the partial artifact is taken to hold every field needed for partition
	 * membership, so doAccept publishes to all partitions without fetching the artifact.
	 */
	private final boolean partialArtifactContainsAllPartitionFields;

	/**
	 * Overwritten on each accept with the latest canAcceptArtifacts result, so after a search it
	 * tells whether the last call was skipped.
	 */
	private boolean aborted;
	/**
	 * Counts published new and change events once per partition: an artifact that is new in two
	 * partitions adds 2.
	 */
	private int changedOrNewCount;
	private final TransactionalExecutor transactionalExecutor;
	private final HubContext hubContext;
	private final Optional<String> enclosingCollectionId;
	private final MetricsService metricsService;
	/**
	 * When true, the revision is stored even if the artifact matched none of the partitions.
	 */
	private final boolean shouldAlwaysStoreRevision;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;
	/**
	 * Fixed at construction, so the schema lookups behind it are not repeated per artifact.
	 */
	private final boolean shouldUseChangeDetectionLock;
	private final UUID searchIdentifier;

	ChangeDetectionPartialArtifactVisitor(HubScheduler hubScheduler,
			CollectionPartitionChangeDetectionGate changeDetectionServiceGate,
			ArtifactTrackingService artifactTrackingService, ArtifactRevisionStorageService artifactRevisionStorageService,
			ArtifactEventFactory artifactEventFactory, JointArtifactEventService jointArtifactEventService,
			CollectionPartitionArtifactService collectionPartitionArtifactService,
			RepositoryCollectionService repositoryCollectionService,
			ObserveEventGenerationPredicate observeEventGenerationPredicate,
			ChangeDetectionStripedLock changeDetectionLock, TransactionalExecutor transactionalExecutor,
			Set<CollectionPartition> collectionPartitions, ArtifactEventChannel channel,
			ChangeDetectionSearchStrategyVisitor searchStrategyVisitor, boolean partialArtifactContainsAllPartitionFields,
			MetricsService metricsService, boolean shouldAlwaysStoreRevision,
			CollectionPartitionSchemaService collectionPartitionSchemaService, UUID searchIdentifier) {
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
		// The list fixes one iteration order, which decides which partition counts as first for
		// the schema lookup and for the partial retrieval in doAccept.
		this.collectionPartitions = ImmutableList.copyOf(collectionPartitions);
		this.channel = Preconditions.checkNotNull(channel);
		this.searchStrategyVisitor = Preconditions.checkNotNull(searchStrategyVisitor);
		this.partialArtifactContainsAllPartitionFields = partialArtifactContainsAllPartitionFields;
		// Needs channel and collectionPartitions, so it must stay after their assignments.
		this.hubContext = createContext();

		this.enclosingCollectionId = getUniqueEnclosingCollectionId();
		this.metricsService = metricsService;
		this.shouldAlwaysStoreRevision = shouldAlwaysStoreRevision;
		this.collectionPartitionSchemaService = collectionPartitionSchemaService;
		// Reads collectionPartitionSchemaService and collectionPartitions, so it must follow their
		// assignments above.
		this.shouldUseChangeDetectionLock = shouldUseChangeDetectionLock();
		this.searchIdentifier = searchIdentifier;
	}

	/**
	 * Maps each partition to its enclosing collection id and drops partitions that have none. A
	 * value is returned only when exactly one distinct id remains: partitions A and B both in
	 * collection X give X, A in X and B in Y give empty, and no enclosing collections at all give
	 * empty.
	 */
	private Optional<String> getUniqueEnclosingCollectionId() {
		Set<String> ecIds = collectionPartitions.stream()
				.map(partition -> repositoryCollectionService.findEnclosingCollection(partition.getId()))
				.flatMap(Optional::stream)
				.map(Collection::getId)
				.collect(Collectors.toSet());

		if (ecIds.size() == 1) {
			return Optional.of(ecIds.iterator().next());
		}

		return Optional.empty();
	}

	@Override
	public boolean accept(PartialArtifact result) {
		// All steps for one artifact, including tracking, event publication and revision storage,
		// share this one transaction.
		return transactionalExecutor.invokeInTransaction(() -> {
			// When the scheduler is shut down or the gate refuses change detection, the artifact
			// is skipped and false is returned.
			if (setAndGetAborted()) {
				return false;
			}

			// This first comparison decides tracking; when locking is on, the comparison is
			// repeated under the lock.
			CompareResult compareResult = compareArtifactRevision(result);

			if (searchStrategyVisitor.shouldTrackArtifacts() && artifactNeedsTracking(result, compareResult)) {
				trackArtifact(result);
			}

			if (shouldUseChangeDetectionLock) {
				Lock lock = getChangeDetectionLock(result);
				try {
					lock.lock();
					// Compared again while holding the lock, so doAccept sees the stored revision
					// as it stands after waiting, including any revision stored by another holder
					// of the same key.
					return doAccept(result, compareArtifactRevision(result));
				} finally {
					lock.unlock();
				}
			}

			return doAccept(result, compareResult);
		});
	}

	/**
	 * Tracking is needed when the artifact is new, when the search is a full scan, or when the
	 * tracking service has no record for this integration and handle.
	 */
	private boolean artifactNeedsTracking(PartialArtifact result, CompareResult compareResult) {
		return compareResult.equals(CompareResult.NEW) || searchStrategyVisitor.isFullScan()
				|| !artifactTrackingService.isTracked(channel.getIntegration(), result.toHandle());
	}

	/**
	 * Decides in two passes. First, the first partition whose schema is available without fetching
	 * an artifact answers; if that lookup throws, the first pass ends. Otherwise every partition
	 * is tried in order with a full schema lookup, and the first success answers. If all fail, or
	 * the list is empty, locking is assumed and true is returned.
	 */
	private boolean shouldUseChangeDetectionLock() {
		Optional<ArtifactSchemaUnavailableException> exception = Optional.empty();
		try {
			for (CollectionPartition collectionPartition : collectionPartitions) {
				if (collectionPartitionSchemaService.canGetArtifactSchemaWithoutArtifactRetrieval(collectionPartition)) {
					return partitionSchemaValueWithLabelIsPresentAsMultiValueOnArtifact(collectionPartition);
				}
			}
		} catch (ArtifactSchemaUnavailableException ignore) {
		}

		// we couldn't get the artifact schema for _any_ of the partitions without an artifact specific call.
		// try each partition in order and return the status of the first one whose schema can be retrieved.
		for (CollectionPartition collectionPartition : collectionPartitions) {
			try {
				boolean isPresent = partitionSchemaValueWithLabelIsPresentAsMultiValueOnArtifact(collectionPartition);
				// Once some partition succeeds, earlier failures from this pass are logged only at
				// trace level.
				exception.ifPresent(e -> log.trace("Failed to get artifact schema for some partition(s).", e));
				return isPresent;
			} catch (ArtifactSchemaUnavailableException e) {
				exception = Optional.of(e);
			}
		}

		// we failed to get the schema for any of the partitions,
		// assume that we should take the lock
		exception.ifPresent(e -> {
			String message = "Failed to get artifact schema for any partitions. Assuming that "
					+ "change detection locking is required; this may impact performance.";

			// Warns at most once per NO_SCHEMA_LOG_INTERVAL across all instances; for example, a
			// failure 3 minutes after the last warning is logged at trace level only.
			if (noSchemaLastLogged.get() == null
					|| Duration.between(noSchemaLastLogged.get(), Instant.now()).compareTo(NO_SCHEMA_LOG_INTERVAL) > 0) {
				log.warn(message, e);
				noSchemaLastLogged.set(Instant.now());
			} else {
				log.trace(message, e);
			}
		});

		// Also reached with an empty partition list, in which case nothing is logged.
		return true;
	}

	/**
	 * Collects the standard fields of the partition's ValueWithLabel fields, then checks whether
	 * the artifact schema has a field whose component type is ValueWithLabel and whose standard
	 * field is in that set. Fields without a template or standard field are ignored, so an empty
	 * set yields false. The schema lookup can throw ArtifactSchemaUnavailableException, which the
	 * caller handles.
	 */
	private boolean partitionSchemaValueWithLabelIsPresentAsMultiValueOnArtifact(
			CollectionPartition collectionPartition) {
		Set<StandardField> standardFieldsOfPartitionValueWithLabels = FieldIterable.from(collectionPartition)
				.type(ValueWithLabel.class)
				.stream()
				.map(Field::getFieldTemplate)
				.filter(Objects::nonNull)
				.map(FieldTemplate::getStandardField)
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());

		return FieldIterable.from(collectionPartitionSchemaService.getArtifactSchema(collectionPartition))
				.componentType(ValueWithLabel.class)
				.stream()
				.map(Field::getFieldTemplate)
				.filter(Objects::nonNull)
				.map(FieldTemplate::getStandardField)
				.filter(Objects::nonNull)
				.anyMatch(standardFieldsOfPartitionValueWithLabels::contains);
	}

	/**
	 * Returns whether the search should continue. An artifact unchanged from a successful search
	 * may end the search through the strategy visitor, which skips events and revision storage;
	 * every other path returns true.
	 */
	private boolean doAccept(PartialArtifact result, CompareResult compareResult) {
		// The strategy visitor sees every artifact that reaches here, before any short circuit is
		// decided.
		searchStrategyVisitor.visit(result.toHandle(),
									compareResult,
									result.getRevision());

		if (couldTriggerShortCircuit(compareResult)) {
			return searchStrategyVisitor.shouldContinue();
		}
		// Atomic only so the lambdas below can set it; it records whether any partition received
		// this artifact.
		AtomicBoolean artifactBelongsToPartitionsInSearch = new AtomicBoolean();

		try {
			if (partialArtifactContainsAllPartitionFields) {
				artifactBelongsToPartitionsInSearch.set(true);
				collectionPartitions
							.forEach(partition -> publishEvent(result, compareResult, partition));
			} else {

				// Only the fields of the first partition are fetched, and that one artifact is
				// then tested against every partition.
				Artifact fullArtifact = collectionPartitionArtifactService
							.retrieveArtifactOnlyIncludingPartitionFields(result.toHandle(),
																		  collectionPartitions.get(0));
				collectionPartitions.stream()
				// only publish an event if the artifact is in the partition
							.filter(partition -> collectionPartitionArtifactService.inPartition(partition, fullArtifact))
							.forEach(partition -> {
								artifactBelongsToPartitionsInSearch.set(true);
								publishEvent(result, compareResult, partition);
							});
			}
		} catch (MySqlFourByteCharacterException e) {
			log.error(MessageFormat.format("Event could not be created for artifact: {0}",
										   result.toHandle().getDisplayString()),
					  e);
			return true;
		}

		if (shouldAlwaysStoreRevision || artifactBelongsToPartitionsInSearch.get()) {
			storeRevision(result, compareResult);
		}

		return true;
	}

	private CompareResult compareArtifactRevision(PartialArtifact partialArtifact) {
		return artifactRevisionStorageService.compareWithStoredArtifact(channel.getIntegration(),
																		partialArtifact);

	}

	private void trackArtifact(PartialArtifact result) {
		artifactTrackingService.store(channel.getIntegration(), result.toHandle(), Instant.now(), enclosingCollectionId);
	}

	private boolean couldTriggerShortCircuit(CompareResult compareResult) {
		return compareResult == CompareResult.UNCHANGED_FROM_SUCCESSFUL_SEARCH
				&& searchStrategyVisitor.canTriggerShortCircuit();
	}

	private Lock getChangeDetectionLock(PartialArtifact result) {
		return changeDetectionLock.get(ImmutableSet.of(result.toHandle(), channel.getId()));
	}

	/**
	 * An artifact unchanged from a successful search keeps its existing revision; every other
	 * result stores the partial artifact's revision, tagged with this visitor's search identifier.
	 */
	private void storeRevision(PartialArtifact result, CompareResult compareResult) {
		if (compareResult != CompareResult.UNCHANGED_FROM_SUCCESSFUL_SEARCH) {
			artifactRevisionStorageService.storeRevisionFromChangeDetection(channel.getIntegration(),
																			result,
																			searchIdentifier);
		}
	}

	/**
	 * Stores and returns canAcceptArtifacts, so true here means the artifact should be skipped.
	 */
	private boolean setAndGetAborted() {
		aborted = canAcceptArtifacts();
		return aborted;
	}

	/**
	 * Partitions with no enclosing collection go through the joint artifact service; the rest get
	 * an event published directly on the channel.
	 */
	private void publishEvent(PartialArtifact result, CompareResult compareResult,
			CollectionPartition collectionPartition) {
		if (!repositoryCollectionService.findEnclosingCollection(collectionPartition.getId()).isPresent()) {
			publishEventForJointArtifactSources(result, compareResult, collectionPartition);
		} else {
			publishEventForResult(result, compareResult, collectionPartition);
		}
	}

	/**
	 * Change and new results always produce an event, count toward changedOrNewCount and mark a
	 * per-partition meter. The three unchanged results produce an observe event only when the
	 * predicate allows it for this partition's search strategy. Any other value throws
	 * IllegalStateException.
	 */
	private void publishEventForResult(PartialArtifact result, CompareResult compareResult,
			CollectionPartition collectionPartition) {

		ArtifactEvent event = null;

		switch (compareResult) {
		case CHANGED:
			event = artifactEventFactory.createChangeEvent(channel.getIntegration(),
															 result,
															 collectionPartition.getId());
			changedOrNewCount++;
			metricsService
					.meter(MetricsName.name(this.getClass(), "changeEventCount", collectionPartition.getId())).mark();
			break;
		case NEW:
			event = artifactEventFactory.createNewEvent(channel.getIntegration(),
														  result,
														  collectionPartition.getId());
			changedOrNewCount++;
			metricsService
					.meter(MetricsName.name(this.getClass(), "newEventCount", collectionPartition.getId())).mark();
			break;
		case UNCHANGED_FROM_SUCCESSFUL_SEARCH:
		case UNCHANGED_FROM_ABORTED_SEARCH:
		case UNCHANGED_AND_UNVISITED:
			if (observeEventGenerationPredicate.shouldGenerateObserveEvent(channel,
																		   result,
																		   searchStrategyVisitor.getPartitionSearchStrategy(
																													collectionPartition))) {
				event = artifactEventFactory.createObserveEvent(channel.getIntegration(),
																  result,
																  collectionPartition.getId());
			}
			break;
		default:
			throw new IllegalStateException(compareResult.toString());
		}

		// Null when the predicate declined an observe event.
		if (event != null) {
			channel.publish(event);
		}
	}

	private void publishEventForJointArtifactSources(PartialArtifact result, CompareResult compareResult,
			CollectionPartition collectionPartition) {
		// Joint sources are published only for results other than the three unchanged ones, so
		// this path never produces observe events and never touches changedOrNewCount.
		if (!compareResult.equals(CompareResult.UNCHANGED_FROM_SUCCESSFUL_SEARCH)
				&& !compareResult.equals(CompareResult.UNCHANGED_AND_UNVISITED)
				&& !compareResult.equals(CompareResult.UNCHANGED_FROM_ABORTED_SEARCH)) {
			jointArtifactEventService.publishEventsForSourceArtifact(result,
																	 collectionPartition,
																	 channel);
		}
	}

	/**
	 * True when the scheduler is shut down or the gate says changes should not be detected for
	 * this visitor's context; accept then skips the artifact.
	 */
	public boolean canAcceptArtifacts() {
		return isShutdown()
				|| !changeDetectionServiceGate
						.shouldDetectChanges(hubContext);
	}

	public boolean isAborted() {
		return aborted;
	}

	public int getChangedOrNewCount() {
		return changedOrNewCount;
	}

	public UUID getSearchIdentifier() {
		return searchIdentifier;
	}

	private boolean isShutdown() {
		return hubScheduler.isShutdown();
	}

	/**
	 * Called once from the constructor; the resulting context is reused for every gate check.
	 */
	private HubContext createContext() {
		return changeDetectionServiceGate.createContext(channel.getIntegration(),
														collectionPartitions);
	}
}
